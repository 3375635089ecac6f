package electric.server.http;

import electric.glue.GLUE;
import electric.net.http.Channels;
import electric.net.http.HTTPContext;
import electric.net.http.HTTPSession;
import electric.net.http.WebServer;
import electric.net.servlet.Config;
import electric.net.socket.SocketServer;
import electric.security.BasicRealm;
import electric.security.Realms;
import electric.util.XURL;
import electric.util.thread.ThreadPool;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Allows controls, tuning and manipulation of the HTTP server. Allows servlets
 * to be plugged into the server.
 */
public final class HTTP
{
   static
   {
      // Runs on first use of this class, so every entry point below starts GLUE first.
      GLUE.startup();
   }

   private static Class servletServerClass;


   /**
	 * Starts the HTTP server and registers it with the registry. The server is
    * configured to use the Runtime settings electric.http.url for the HTTP 
    * server location
    * and electric.http.registry for where to place the server within the 
    * registry (default = /)
	 */
	public static void startup()
   {
      // Nothing starts unless electric.http.url is set. Missing registry defaults to "/", and
      // docbase may stay null.
      String url      = System.getProperty( "electric.http.url" );
      String path     = System.getProperty( "electric.http.registry" );
      String docBase  = System.getProperty( "electric.http.docbase" );

      if ( path == null )
         path = "/";

      if ( url != null )
		{
         try
         {
            startup( url, path, docBase, null );
         }
         catch ( IOException e )
         {
            // The failure is only printed; the no-argument startup never throws.
            e.printStackTrace();
         }
		}
	}

   /**
    * Starts the HTTP server and registers it with the registry under the 
    * default root path (/).
    *
    * @param   url      URL name of the server, format protocol://[host][:port]/path
    *
    * <b>Example</b>:
    *
    * <pre>
    * HTTP.startup( "http://localhost" );
    * </pre>
    */
   public static HTTPContext startup( String url ) throws IOException
   {
      return startup( url, "/" );
   }

   /**
    * Starts HTTP server and registers it with the registry under the
    * provided root path.
	 *
    * <b>Example</b>:
    * <pre>
    * HTTP.startup( "http://localhost/myservices", "/myservices" );
    * </pre>
    *
    * @param   url      URL name of server, format protocol://[host][:port]/path
    * @param   root     Path for the root URL of the server.
    */
   public static HTTPContext startup( String url, String root ) throws IOException
   {
      return startup( url, root, null, null );
   }

   /**
    * Starts HTTP server and registers it with the registry under the 
    * provided system root path.
    *
    * @param   url          URL name of server, format protocol://[host][:port]/path
    * @param   root         Path for the root URL of the server.
    * @param   docBase      document base passed to the HTTP context
    * @param   name         name of the servlet config, defaults to the url
    */
   public static HTTPContext startup( String url, String root, String docBase, String name ) throws IOException
   {
      String   path;
      XURL     contextUrl;
      String   contextName;

      contextUrl = new XURL( url );

      path = contextUrl.getFile();
      if ( path == null || path.length() == 1 )
         path  = "";


      //get the server which listens on the port specified
      //by the URL
      WebServer server = WebServer.startWebServer( url );

      //create the context
      if ( name == null )
         contextName = contextUrl.toString();
      else 
         contextName = name;

      // create the servlet server
      Config config = new Config( contextName, (servletServerClass==null? (servletServerClass = loadClass("electric.server.http.ServletServer")):servletServerClass).getName() );
      // ServletServer.init reads these two init parameters, and they take precedence over system
      // properties of the same name.
      config.addInitParameter( 
         "electric.http.url",
         contextUrl.toString() );

      // With null root the parameter is omitted, so the servlet falls back to the
      // electric.http.registry system property, then "/".
      if ( root != null )
         config.addInitParameter(
            "electric.http.registry",
            root );

      // RegistryGuards lets services in the registry add their own guards to this context.
      HTTPContext context = new HTTPContext( docBase, new RegistryGuards() );
      context.addConfig( "/", config );

		// Must run before the context is added to the server, so the admin guard is present from
		// the first request.
		guardAdmin( path, context );
   
      //start up the servlet
      try
      {
         server.addContext( path, context );
      }
      catch ( ServletException e )
      {
         // Only the message text of the ServletException survives the wrapping.
         throw new IOException( e.toString() );
      }

      return context;
   }
   
   /**
    * The context path doubles as the realm name, so two servers on the same path share one entry
    * in Realms and the later realm replaces the earlier. With path "" the realm name is "".
    */
   static void guardAdmin( String realmName, HTTPContext context )
	{
		String user = System.getProperty( "electric.admin.authUser" );
		String password = System.getProperty( "electric.admin.authPassword" );
		// Both properties are required; if either is missing, no realm or guard is installed.
		if ( user == null || password == null )
			return;

		BasicRealm realm = new BasicRealm( realmName );
		Realms.addRealm( realm );
      // The password string itself is stored as the credential, and BasicRealm.authenticate
      // compares it with equals.
      realm.addPrincipal( user, password );
		
		context.setRealm( realm );
		// Relative to this context's path.
		context.addGuard( "/system/admin" );
	}

	
	/**
	 * Shuts down HTTP servers.
	 */
	public static void shutdown()
	{
		WebServer.shutdownAll();
	}

   /**
    * Sets the maximum number of outbound connections that will be
    * kept alive.
    *
    * @param   max   Maximum number of outbound connections to hold open.
    *                
    * <b>Example</b>
    * <pre>
    * HTTP.setMaxOutboundKeepAlive(40);
    * </pre>
    */
   public static void setMaxOutboundKeepAlive( int max )
   {
      Channels.setMaxCacheSize( max );
   }      

   /**
    * Sets the maximum number of keep-alive connections that will be accepted.
    *
    * @param   max   Maximum number of keep-alive connections. Specify 0 to 
    *                refuse all keep-alive connections.
    */
   public static void setMaxInboundKeepAlive( int max )
   {
      SocketServer.setMaxKeepAlive( max );
   }

   /**
    * Sets the maximum number of threads to keep in the server thread pool. 
    * The server uses a pool of threads to handle inbound requests. Setting 
    * the maximum size of this pool effectively limits the number of 
    * concurrent requests that will be servered.
    *
    * @param   max   Maximum number of requests to serve concurrently.
    */
   public static void setMaxThreads( int max )
   {
      ThreadPool.getShared().setMaxThreads( max );
   }

   /**
    * Sets the number of seconds before the servlet session will
    * timeout if no activity occurs.
    *
    * @param   timeout   Number of seconds to wait before expiring a 
    *                    servlet session.
    *                
    * <b>Example</b>
    * <pre>
    * // timeout 30 minutes (30 * 60)
    * HTTP.setSessionTimeout ( 1800 ); 
    * </pre>
    */
	public static void setSessionTimeout( int timeout )
   {
      HTTPSession.setDefaultMaxInactiveInterval( timeout );
   }

   /**
    * Returns the timeout interval for HTTP sessions.
    * 
    * @return   session timeout interval in seconds
    *                
    * <b>Example</b>
    * <pre>
    * int timeout = HTTP.getSessionTimeout(); 
    * </pre>
    */
   public static int getSessionTimeout()
   {
      return HTTPSession.getDefaultMaxInactiveInterval();
   }
   
   /**
    * Returns the servlet request associated with the thread if
    * one exists, null otherwise.
    *
    * @param   thread
    * @return
    */
   public static HttpServletRequest getServletRequest( Thread thread )
   {
      return ServletServer.getServletRequest( thread );
   }

   /**
    * Returns the servlet request associated with this thread if
    * one exists, null otherwise.
    *
    * @return
    */
   public static HttpServletRequest getServletRequest()
   {
      return getServletRequest( Thread.currentThread() );
   }

   /**
    * Returns the servlet response associated with the thread if
    * one exists, null otherwise.
    *
    * @param   thread
    * @return
    */
   public static HttpServletResponse getServletResponse( Thread thread )
   {
      return ServletServer.getServletResponse( thread );
   }

   /**
    * Returns the servlet response associated with this thread if
    * one exists, null otherwise.
    *
    * @return
    */
   public static HttpServletResponse getServletResponse()
   {
      return getServletResponse( Thread.currentThread() );
   }

	/**
	 * Loads the named class, which startup caches in servletServerClass. A missing class surfaces as
	 * NoClassDefFoundError, since the caller declares no checked exception.
	 */
	static Class loadClass( String className )
   {
      try 
      { 
         return Class.forName( className ); 
      }
      catch ( ClassNotFoundException e )
      {
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
}
