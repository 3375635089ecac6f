package electric.net.http;

import electric.net.socket.SocketChannel;
import electric.util.HTTPUtil;
import electric.util.Streams;
import electric.util.XURL;
import electric.util.log.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <p>
 * The HTTPRouter is responsible for forwarding HTTP requests to other HTTP
 * servers for processing. A route is specified in terms of a source pattern and
 * a target URL. For example, to route all requests sent to /source on port 80
 * to /target on port 81 of the same server:
 * 
 * <pre>
 * WebServer server = new WebServer(&quot;http://:80&quot;);
 * server.addRoute(&quot;/source&quot;, &quot;http://:81/target&quot;);
 * </pre>
 * 
 * <p>
 * Then any request above source will be forwarded to the corresponding location:
 * 
 * <pre>
 *      http://localhost/source/file      -&gt;  http://localhost:81/target/file
 *      http://localhost/source/dir/file  -&gt;  http://localhost:81/target/dir/file
 *      http://localhost/source           -&gt;  http://localhost:81/target
 * </pre>
 * 
 * <p>
 * <b>Sample: </b> Here is how to forward all requests to the directory /lotus
 * to server foo on port 81:
 * 
 * <pre class="code">
 * HTTPRouter router = new HTTPRouter();
 * router.addRoute(&quot;/lotus&quot;, &quot;http://foo:81/&quot;);
 * </pre>
 * 
 * @see electric.net.http.WebServer
 * 
 */

public final class HTTPRouter implements IHTTPConstants
{
  /**
   * Log code for routing messages; the message string is only built when this code is enabled.
   */
  final static long ROUTE_EVENT = Log.getCode( "ROUTE" );
  /**
   * Copy buffer size in bytes (16384). A forwarded request body is sent in chunks of at most this
   * size.
   */
  final static int BUFFER_SIZE = 16 * 1024;
  
  /**
   * Maps a source pattern string to its parsed target XURL. getPattern matches request URIs
   * against these keys.
   */
  final Hashtable routes = new Hashtable();
  
  /**
   * configure a route from the specified source URI to the target URI.
   */
  
  public void addRoute( String source, String target ) throws MalformedURLException
  {
    // The target is parsed here, so a malformed URL fails when the route is configured rather than
    // on each request.
    routes.put( source, new XURL( target ) );
  }
  
  
  /**
   * remove the named route.
   */
  
  public void removeRoute( String source )
  {
    routes.remove( source );
  }
  
  
  /**
   * return the configured routes.
   */
  
  public Hashtable getRoutes()
  {
    // Returns the live table, so changes made through it alter routing.
    return routes;
  }
  
  
  /**
   * return true if any routes have be added.
   */
  
  public boolean isRouting()
  {
    return routes.size() > 0;
  }
  

  /**
   * forward the request and process the response.
   */
  
  public boolean routes( HttpServletRequest request, HttpServletResponse response ) throws IOException
  {
    // Returns false when no route matches, which leaves the request to the caller.
    String pattern = getPattern( request.getRequestURI() );

    if ( pattern == null )
      return false;
    
    XURL target = (XURL) routes.get( pattern );
    String uri = null;
    
    if ( target.getFile() == null )
      uri = request.getRequestURI();
    else
      uri = target.getFile()+request.getRequestURI().substring( pattern.length() );
    
    target = HTTPUtil.getTCPXURL( target );

    if ( Log.isLogging( ROUTE_EVENT ) )
      Log.log( ROUTE_EVENT, "route request from "+request.getRequestURI()+" to "+target+uri );
    
    HTTPRequest connectorRequest = new HTTPRequest();
    connectorRequest.setVersion( "HTTP/1.1" );
    connectorRequest.setMethod( request.getMethod() );
    connectorRequest.setRequestURI( uri );
    connectorRequest.setQueryString( request.getQueryString() );

    // A chunked body is read whole here and goes on with the Content-Length that reading it sets.
    byte[] chunked = null;

    if ( request.getContentLength() == -1 && request.getHeader( "Transfer-Encoding" ) != null )
      chunked = HTTPRequest.readContent( request );

    Enumeration names = request.getHeaderNames();

    while ( names.hasMoreElements() )
    {
      String name = (String) names.nextElement();
      Enumeration values = request.getHeaders( name );

      if ( chunked != null && name.equalsIgnoreCase( "Transfer-Encoding" ) )
        continue;

      while ( values.hasMoreElements() )
        connectorRequest.addHeader( name, (String) values.nextElement() );
    }

    // Replaces the Host header copied from the client with the target's host and port.
    connectorRequest.setHeader( "Host", target.getHost()+":"+target.getPort() );

    int contentLength = request.getContentLength();
    byte[] b = new byte[ BUFFER_SIZE ];
    InputStream in = chunked == null ? request.getInputStream() : new ByteArrayInputStream( chunked );

    // The first chunk is read before the retry loop, so a second attempt can resend it from the
    // buffer without rereading the consumed input stream.
    Streams.readFully( in, b, 0, Math.min( BUFFER_SIZE, contentLength ) );
    
    SocketChannel channel = Channels.getChannel( target );
    HTTPResponse connectorResponse = null;
    int index=0, attempts = 0;
    
    while ( true )
    {
      try
      {
        connectorRequest.writeHeader( channel.getOutputStream() );
      
        // Sends the body in chunks; for example, 40000 bytes go as 16384, 16384 and 7232. Only
        // chunks after the first are read inside this loop.
        while ( index < contentLength )
        {
          int count = Math.min( BUFFER_SIZE, contentLength - index );
          
          if ( index > 0 )
            Streams.readFully( in, b, 0, count );
          
          channel.getOutputStream().write( b, 0, count );
          index += count;
        }
        
        channel.getOutputStream().flush();
        
        connectorResponse = new HTTPResponse();
        connectorResponse.readHeader( channel.getInputStream() );
        
        break;
      }
      catch ( IOException e )
      {
        channel.close();
        
        // retry once on a fresh channel if no body has been sent yet
        if ( (index > 0) || attempts == 1 )
          throw e;
        
        channel = Channels.getChannel( target );
        attempts++;
      }
    }
    
    // Status and every header value from the target are copied to the client first. The body is
    // then copied for the content length the target declared.
    response.setStatus( connectorResponse.getStatus() );
    
    names = connectorResponse.getHeaderNames();

    while ( names.hasMoreElements() )
    {
      String name = (String) names.nextElement();
      Enumeration values = connectorResponse.getHeaders( name );

      while ( values.hasMoreElements() )
        response.addHeader( name, (String) values.nextElement() );
    }
    
    // the channel to the target is closed even when copying to the client fails
    try
    {
      Streams.copy( channel.getInputStream(), response.getOutputStream(), connectorResponse.getContentLength(), BUFFER_SIZE );
      response.flushBuffer();
    }
    finally
    {
      channel.setKeepAlive( false );
      Channels.putChannel( target, (String) null, channel );
    }
    
    return true;
  }
  
  
  /**
   * return the pattern that the specified uri matches.
   */
  
  public String getPattern( String uri )
  {
    // Patterns are tried from most to least specific: the exact URI, then each prefix ending
    // before a '/', and finally "/". For /source/dir/file the order is /source/dir/file,
    // /source/dir, /source, /.
    if ( routes.size() == 0 )
      return null;

    if ( routes.get( uri ) != null )
      return uri;

    int index = uri.lastIndexOf( '/' );
    
    while ( index >= 0 )
    {
      // A slash at index 0 would leave an empty prefix, so the root pattern "/" is tried instead.
      String pattern = index == 0 ? "/" : uri.substring( 0, index );
      
      if ( routes.get( pattern ) != null )
        return pattern;
      
      index = uri.lastIndexOf( '/', index-1 );
    }
    
    return null;
  }
}
