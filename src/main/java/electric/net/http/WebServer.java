package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.channel.IChannelSink;
import electric.net.servlet.Context;
import electric.net.servlet.IServletEnvironment;
import electric.net.servlet.ServletContainer;
import electric.net.socket.SocketChannel;
import electric.net.socket.SocketServer;
import electric.security.IGuard;
import electric.util.HTTPUtil;
import electric.util.XURL;
import electric.util.thread.Scheduler;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletException;

/**
 * <p>
 * WebServer is implementation of a simple Servlet enabled HTTP Server that
 * serves requests from a local file system and as well as filling requests
 * itself by servlets. This can be used the server resources in the way one
 * would expect a HTTP server to behavior. In addition, servlets can be used to
 * respond dynamically to requests. By associating various Servlets with
 * corresponding URI patterns, one can segment and delegate the processing
 * required to respond to requests.
 * 
 * <br>
 * <br>
 * 
 * This is a minimal configuration:
 * 
 * <pre class="code">
 *    // create a low maintenance web server
 * 
 *    WebServer server = new WebServer( &quot;http://:8000&quot; );
 *    
 *    
 *    // 1) serve resources from c:\webdir (forward slashes can be used on all OSes)
 * 
 *    server.setDocBase( &quot;c:/webdir&quot; ); 
 * 
 * 
 *    // 2) access is moderated by the guard instance 
 * 
 *    server.addGuard( &quot;/secure/*&quot;, new HasRole( new String[]{ &quot;role1&quot; } ) );
 * 
 *    
 *    // 3) startup the server
 * 
 *    server.startup();
 * </pre>
 * 
 * <p>
 * <b>Servlet Matching: </b>
 * 
 * According to the Servlet spec, any request that does not match a specified
 * servlet is passed to the 'default' servlet. In general, the default servlet
 * serves resources from the file systems. The servlet does this by matching
 * a default pattern - "/". Hence in our example above, any request that does
 * not match was passed to the default servlet.
 * <p>
 * <b>Docbase: </b>
 * 
 * The docBase is the root directory from which resources are served from. In
 * our case, requests to /path will be served from the c:\webdir directory.
 * <p>
 * <b>Routing: </b>
 * 
 * The WebServer can route HTTP requests to other servers and resources on the
 * web. This is transparent to the client. This is unlike redirection which
 *	informs the user-agent to goto another location. Routing is implemented
 * internally in the WebServer as follows:
 *  <pre>
 * 
 *    // route requests to /reports onto the web server at http://reports
 * 
 *    server.addRoute( "/reports", "http://reports" );
 *  </pre>
 * 
 * Please see the HTTPRouter for more details.
 * 
 * @see electric.net.socket.SocketServer
 * 
 */

public final class WebServer implements IChannelSink, IServletEnvironment, IHTTPConstants
{
  /**
   * Servers are keyed by port alone, so a server created on a port already present replaces the
   * earlier entry. shutdown removes the entry of its server.
   */
  final static Hashtable portToWebServer = new Hashtable();

  /**
   * Socket timeout in milliseconds applied to each incoming request.
   */
  public final static int DEFAULT_TIMEOUT = 15 * 1000; //15 seconds
  /**
   * Cycle of the housekeeping scheduler: 60000 ms.
   */
  final static long HOUSEKEEPING_CYCLE = 60 * 1000;

  static Scheduler scheduler;
  static Thread houseKeepingThread;
  
  ServletContainer servletContainer = new ServletContainer( this );
  HTTPRouter router = new HTTPRouter();
  HTTPContext defaultContext = new HTTPContext( "." );

  Hashtable mimeTypes = new Hashtable();
  SocketServer socketServer;
  XURL xurl;
  int timeout = DEFAULT_TIMEOUT;

  
  /**
   * Starts the housekeeping thread once, when the class loads. It is a daemon, so it does not keep
   * the JVM alive after other threads finish.
   */
  static
  {
    scheduler = new Scheduler( HOUSEKEEPING_CYCLE );
    houseKeepingThread = new Thread( scheduler );
    houseKeepingThread.setDaemon( true );
    houseKeepingThread.start();
  }

  
  /**
   * construct a new web server on URL - eg. http://:80 which
   * implies all interfaces.
   */
  
  public WebServer( String url ) throws IOException
  {
    this( url, ThreadPool.getShared(), SocketServer.getDefaultBacklog() );
  }

  
  /**
   * construct a new web server on URL - eg. http://:80 which
   * implies all interfaces.
   */
  
  public WebServer( String url, ThreadPool threadPool, int backlog ) throws IOException
  {
    this.xurl = new XURL( url );

    // Registered before the socket server is created, so getWebServer can find this server by port
    // from here on.
    portToWebServer.put( new Integer( xurl.getPort() ), this );
    XURL tcpxurl = HTTPUtil.getTCPXURL( xurl );
    socketServer = new SocketServer( tcpxurl, backlog, threadPool, this );
    initMimeTypes();

    try
    {
      // Every server starts with a default context at pattern "", with docBase "." until
      // setDocBase changes it.
      servletContainer.addContext( "", defaultContext );
    }
    catch ( ServletException e )
    {
      // The servlet exception survives only as text in the IOException message.
      throw new IOException( e.toString() );
    }
  }
  
  
  /**
   * service the HTTP request.
   */

  public boolean service( IChannel channel ) throws IOException
  {
    SocketChannel socketChannel = (SocketChannel) channel;
    // Set before the header is read, so a client that sends nothing cannot hold the thread beyond
    // the timeout.
    socketChannel.setTimeout( timeout );
    
    HTTPRequest request = new HTTPRequest( socketChannel );
    request.readHeader();
    // Keep-alive follows what the request asked for.
    socketChannel.setKeepAlive( request.isKeepAlive() );
    
    HTTPResponse response = new HTTPResponse( request );
    
    // Routes are checked first, so a matching route takes precedence over any context or servlet
    // for the same URI.
    if ( router.routes( request, response ) )
      return true;
    
    try
    {
      servletContainer.service( request.getRequestURI(), request, response );
      return true;
    }
    catch ( ServletException e )
    {
      throw new IOException( e.toString() );
    }
  }
  
  
  /**
   * returns the XURL address of this WebServer
   */
  
  public XURL getXURL()
  {
    return xurl;
  }

  
  /**
   * return the web server bound to specified port.
   */
  
  public static WebServer getWebServer( int port )
  {
    return (WebServer) portToWebServer.get( new Integer( port ) );
  }
  
  
  /**
   * return a web server running on passed url interface.
   * if a server is running on the url, then the existing server
   * is returned otherwise a new server is started.
   */
  
  public static WebServer startWebServer( String surl ) throws IOException
  {
    XURL url = new XURL( surl );
    
    // Path and query are dropped before lookup. An existing server on the port is reused even if
    // its host differs.
    url = new XURL( url.getProtocol(), url.getHost(), url.getPort(), null, null );
    
    WebServer webServer = getWebServer( url.getPort() );
    
    if ( webServer == null )
    {
      webServer = new WebServer( url.toString() );
      
      try
      {
        webServer.startup();
      }
      catch ( IOException exception )
      {
        // a server that cannot listen is not kept for the port
        portToWebServer.remove( new Integer( url.getPort() ) );
        throw exception;
      }
    }
    else
    {
      // The same port under a different protocol is an error rather than a second server.
      if ( !webServer.getXURL().getProtocol().equals( url.getProtocol() ) )
        throw new IOException( "server "+webServer.getXURL()+" already running" );
    }
    
    return webServer;
  }
  
  
  /**
   * start the web server.
   */
  
  public void startup() throws IOException
  {
    socketServer.startup();
  }
  
  
  /**
   * stop the web server.
   */
  
  public void shutdown() throws IOException
  {
    servletContainer.shutdown();
    socketServer.shutdown();
    // a later startWebServer on the port starts a new server
    portToWebServer.remove( new Integer( xurl.getPort() ), this );
  }
  
  
  /**
   * shutdown all WebServers.
   */
  
  public static void shutdownAll()
  {
    // A failure in one server is ignored so the rest still shut down.
    Enumeration es = portToWebServer.elements();
    
    while( es.hasMoreElements() )
    {
      try
      {
        WebServer server = (WebServer) es.nextElement();
        server.shutdown();
      }
      catch ( Exception e )
      {
      }
    }
  }
  
  
  
  /**
   * map a context to the specified pattern.
   */
  
  public void addContext( String pattern, Context context ) throws ServletException
  {
    servletContainer.addContext( pattern, context );
  }
  
  
  /**
   * remove a context from the specified pattern.
   */
  
  public void removeContext( String pattern )
  {
    servletContainer.removeContext( pattern );
  }
  
  
  /**
   * get a context based on it's pattern.
   */
  
  public Context getContext( String pattern )
  {
    return servletContainer.getContext( pattern );
  }

  
  /**
   * set the socket timeout for incoming HTTP requests.
   */
  
  public void setTimeout( int millis )
  {
    timeout = millis;
  }
  
  
  /**
   * return the socket timeout for incoming HTTP requests.
   */
  
  public int getTimeout()
  {
    return timeout;
  }

  
  /**
   * set the docBase for serving resources on the default context ("") of this 
   * web server.
   */
  
  public void setDocBase( String docBase )
  {
    // Affects only the default context at pattern "", not contexts mounted with addContext.
    defaultContext.setDocBase( docBase );
  }


  /**
   * return the docBase for serving resources on the default context ("") of this 
   * web server.
   */
  
  public String getDocBase()
  {
    return defaultContext.getDocBase();
  }


  /**
   * add the welcome file to all directories.
   */
  
  public void addWelcomeFile( String fileName )
  {
    defaultContext.addWelcomeFile( fileName );
  }
  
  
  /**
   * remove the welcome file from all directories.
   */
  
  public void removeWelcomefile( String fileName )
  {
    defaultContext.removeWelcomeFile( fileName );
  }

  
  /**
   * add a guard to protect the resource specified by the pattern on the default context.
   */

  public void addGuard( String pattern, IGuard guard )
  {
    // Guards only resources of the default context; contexts added with addContext keep their own
    // guards.
    defaultContext.addGuard( pattern, guard );
  }

  
  /**
   * return true if this WebServer is routing HTTP requests to other servers.
   */
  
  public boolean isRouting()
  {
    return router.isRouting();
  }
  
  
  /**
   * route all HTTP requests to the specified pattern to the specified target URL.
   * for example, to send all requests on /foo to /bar on server http://webserver:80
   * <p>
   * <pre class="code">
   *    addRoute( "/foo", "http://webserver:80/bar" );
   * </pre>
   */
    
  public void addRoute( String pattern, String target ) throws MalformedURLException
  {
    // The pattern is matched by HTTPRouter.getPattern against request URIs. A second route with
    // the same pattern replaces the first.
    router.addRoute( pattern, target );
  }
  
  
  /**
   * remove the named route.
   */
  
  public void removeRoute( String pattern )
  {
    router.removeRoute( pattern );
  }
  

  /**
   * return the routes configured on this web server.
   */
  
  public Hashtable getRoutes()
  {
    // Returns the router's live table.
    return router.getRoutes();
  }


  /**
   * add a mime type mapping for the specified extension.
   */
  
  public void addMimeType( String extension, String mimeType )
  {
    mimeTypes.put( extension, mimeType );
  }
   
  
  /**
   * remove the mime type mapping for the specified extension.
   */
  
  public void removeMimeType( String extension )
  {
    mimeTypes.remove( extension );
  }

  
  /**
   * return the mime type mapped to specified extension.
   */
  
  public String getMimeType( String extension )
  {
    String mimeType = (String) mimeTypes.get( extension );
    
    // Extensions with no mapping fall back to text/plain.
    return mimeType == null ? "text/plain" : mimeType;
  }
  
  
  /**
   * returns the Hashtable which stores the mime type mapping.
   */
  
  public Hashtable getMimeTypes()
  {
    // Returns the live table, so changes made through it affect getMimeType.
    return mimeTypes;
  }
  
  
  /**
   * initialize the default set of mime mappings.
   */
  
  void initMimeTypes()
  {
    // The empty extension also maps to text/plain.
    addMimeType( "", "text/plain" );
    addMimeType( "txt", "text/plain" );
    addMimeType( "html", "text/html" );
    addMimeType( "htm", "text/html" );
    addMimeType( "xml", "text/xml" );
    addMimeType( "wsdl", "text/xml" );
    addMimeType( "wml", "text/vnd.wap.wml" );
    addMimeType( "wbmp", "image/vnd.wap.wbmp" );
    addMimeType( "wmlc", "application/vnd.wap.wmlc" );
    addMimeType( "wmls", "text/vnd.wap.wmlscript" );
    addMimeType( "wmlsc", "application/vnd.wap.wmlscriptc" );
  }
  
  
  // statics
  
  
  /**
   * add a job to the static timer task scheduler running in the web server.
   */
  
  public static void addTask( String name, Runnable task )
  {
    // Tasks run on the single scheduler thread started in the static block, which all WebServer
    // instances share.
    scheduler.addTask( name, task );
  }
  
}
