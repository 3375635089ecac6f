/*
 * Runs each request of a servlet context through checks before its servlet and error handling
 * after it. service strips the context path, refuses insecure requests to secure patterns, and
 * calls authorize when any guard exists. It then finds the servlet with matchConfig and maps a
 * thrown exception, or the resulting status, to a configured error page by forwarding. Sessions
 * live in idToSession, which is shared with a SessionReaper task registered when the context is
 * built, and getSession also rejects expired sessions itself.
 */
package electric.net.http;

import electric.net.servlet.Config;
import electric.net.servlet.Context;
import electric.security.IGuard;
import electric.security.IRealm;
import electric.security.IsAuthenticated;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * HTTPContext is a servlet context served over HTTP. Before a request reaches its servlet, a path
 * that asks for a secure connection refuses any other with 403, and the guards of the request's
 * path are checked against the user named by the request's Basic credentials, which must be
 * valid in the realm of the context. It keeps the sessions of the context, swept by a
 * SessionReaper, and maps exceptions and status codes to error pages.
 * Requests that match no other servlet are served from the docBase by an HTTPGet.
 */

public class HTTPContext extends Context
{
  /**
   * Counts the contexts built so far to give each reaper task a distinct name; it is guarded by
   * the class lock.
   */
  static int reapers;

  String authMethod;
  IRealm realm;
  IGuards guards;
  IGuards secure = new Guards(); // the patterns of resources that only a secure connection reaches
  HTTPGet httpGet = new HTTPGet();
  Hashtable idToSession = new Hashtable();
  Hashtable errorPages = new Hashtable(); // exception class name or Integer status -> location


  public HTTPContext( String docBase )
  {
    this( docBase, new Guards() );
  }


  public HTTPContext( String docBase, IGuards guards )
  {
    super( docBase );

    this.guards = guards;
    addConfig( "/", new Config( "default", httpGet ) );

    synchronized( HTTPContext.class )
    {
      WebServer.addTask( "session reaper " + (++reapers), new SessionReaper( idToSession ) );
    }
  }


  public void setPath( String path )
  {
    super.setPath( path );
    // Kept in step with the context path so that httpGet sees the same path.
    httpGet.setContextPath( path );
  }


  public String getAuthMethod()
  {
    return authMethod;
  }


  public void setRealm( IRealm realm )
  {
    this.realm = realm;
  }


  public IRealm getRealm()
  {
    return realm;
  }


  /**
   * only authenticated users may reach the resources matching pattern.
   */

  public void addGuard( String pattern )
  {
    addGuard( pattern, new IsAuthenticated() );
  }


  public void addGuard( String pattern, IGuard guard )
  {
    guards.addGuard( pattern, guard );
  }


  public void addWelcomeFile( String fileName )
  {
    httpGet.addWelcomeFile( fileName );
  }


  public void removeWelcomeFile( String fileName )
  {
    httpGet.removeWelcomeFile( fileName );
  }


  public void addErrorPage( String exceptionClassName, String location )
  {
    errorPages.put( exceptionClassName, location );
  }


  public void addErrorPage( int statusCode, String location )
  {
    errorPages.put( new Integer( statusCode ), location );
  }


  /**
   * returns the session with the id, or null if there is none or it has expired.
   */

  public HTTPSession getSession( String id )
  {
    HTTPSession session = (HTTPSession) idToSession.get( id );

    // A live session, or no session at all, is returned as found.
    if ( session == null || !session.expired() )
      return session;

    try
    {
      // An expired session is invalidated here rather than waiting for the reaper; an
      // IllegalStateException means it was already invalidated.
      session.invalidate();
    }
    catch( IllegalStateException e )
    {
    }

    return null;
  }


  public HTTPSession newSession()
  {
    HTTPSession session = new HTTPSession( this );
    // Registered by id so that getSession and the reaper can find it.
    idToSession.put( session.getId(), session );
    return session;
  }


  public void removeSession( String id )
  {
    idToSession.remove( id );
  }


  public Config service( String uri, ServletRequest request, ServletResponse response ) throws IOException, ServletException
  {
    // The uri must start with the context path; for path /app and uri /app the remainder is empty
    // and is checked as /.
    String path = uri.substring( getPath().length() );
    HttpServletResponse httpResponse = (HttpServletResponse) response;

    if ( secure.getGuards( path.length() == 0 ? "/" : path ).hasMoreElements() && !request.isSecure() )
    {
      // The body is read and discarded before the 403, for the same keep-alive reason as in
      // authorize.
      HTTPRequest.readContent( (HttpServletRequest) request );
      sendError( httpResponse, 403, "secure connection required" );
      return null;
    }

    // With no guards at all, the credential check is skipped entirely.
    if ( !guards.isEmpty() && !authorize( path.length() == 0 ? "/" : path, (HttpServletRequest) request, httpResponse ) )
      return null;

    Config config = matchConfig( path );

    // With no matching servlet, nothing is written and the caller gets null.
    if ( config == null )
      return null;

    if ( request instanceof HTTPRequest )
      ((HTTPRequest) request).setConfig( config );

    try
    {
      config.service( request, response );
    }
    catch( Exception exception )
    {
      Throwable throwable = exception;

      // Error pages are matched against a wrapped cause, and only by its exact class name, so an
      // entry for a superclass does not match.
      if ( exception instanceof ServletException && ((ServletException) exception).getRootCause() != null )
        throwable = ((ServletException) exception).getRootCause();

      String location = (String) errorPages.get( throwable.getClass().getName() );
      request.setAttribute( "javax.servlet.error.exception", throwable );

      // With no error page, a 500 is sent if the response can still change. Once the response is
      // committed, the exception is rethrown: an IOException as itself, and anything else as a
      // ServletException.
      if ( location != null )
        forward( location, request, response );
      else if ( !response.isCommitted() )
        sendError( httpResponse, 500, throwable.toString() );
      else if ( exception instanceof IOException )
        throw (IOException) exception;
      else
        throw new ServletException( exception.toString() );

      return config;
    }

    // a status with an error page of its own
    if ( response instanceof HTTPResponse && !response.isCommitted() )
    {
      // After a normal return, a status such as 404 that the servlet set but has not committed is
      // forwarded to the location given by addErrorPage(404, ...).
      String location = (String) errorPages.get( new Integer( ((HTTPResponse) response).getStatus() ) );

      if ( location != null )
        forward( location, request, response );
    }

    return config;
  }


  /**
   * returns true if the request passes the guards of path. otherwise the response is 401 with the
   * realm to authenticate against, or 403 if a guard refuses the authenticated user.
   */

  boolean authorize( String path, HttpServletRequest request, HttpServletResponse response ) throws IOException
  {
    Enumeration enumeration = guards.getGuards( path );

    // A path with no guards passes without credentials.
    if ( !enumeration.hasMoreElements() )
      return true;

    String[] credentials = Authentication.getCredentials( request.getHeader( "Authorization" ) );

    // Any missing piece, whether no Basic header, no realm or a wrong password, gives a 401;
    // without a realm the challenge names the context path.
    if ( credentials == null || realm == null || !realm.authenticate( credentials[ 0 ], credentials[ 1 ] ) )
    {
      HTTPRequest.readContent( request ); // else a kept-alive connection reads the body as the next request
      response.setHeader( "WWW-Authenticate", "Basic realm=\"" + (realm == null ? getPath() : realm.getName()) + "\"" );
      sendError( response, 401, "authentication required" );
      return false;
    }

    try
    {
      // Every guard must pass; the first SecurityException stops the loop and its message becomes
      // the 403 text.
      while ( enumeration.hasMoreElements() )
        ((IGuard) enumeration.nextElement()).check( realm, credentials[ 0 ] );
    }
    catch( SecurityException exception )
    {
      HTTPRequest.readContent( request );
      sendError( response, 403, exception.getMessage() );
      return false;
    }

    // The authenticated user name is recorded only on this server's own request type.
    if ( request instanceof HTTPRequest )
      ((HTTPRequest) request).user = credentials[ 0 ];

    return true;
  }


  void forward( String location, ServletRequest request, ServletResponse response ) throws IOException, ServletException
  {
    RequestDispatcher dispatcher = getRequestDispatcher( location );

    if ( dispatcher == null )
      throw new ServletException( "cannot find error page " + location );

    dispatcher.forward( request, response );
  }


  /**
   * sends the status with a short page, whose length lets the connection stay alive.
   */

  static void sendError( HttpServletResponse response, int status, String message ) throws IOException
  {
    // For 403 and secure connection required the body is <html><body><h1>403 secure connection
    // required</h1></body></html>.
    byte[] bytes = ("<html><body><h1>" + status + " " + message + "</h1></body></html>").getBytes();

    response.setStatus( status );
    response.setContentType( "text/html" );
    response.setContentLength( bytes.length );
    response.getOutputStream().write( bytes );
  }
}
