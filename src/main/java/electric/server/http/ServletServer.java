package electric.server.http;

import electric.glue.GLUE;
import electric.net.http.HTTPGet;
import electric.server.IServer;
import electric.server.Servers;
import electric.util.ArrayUtil;
import electric.util.RedirectException;
import electric.util.Streams;
import electric.util.XURL;
import electric.util.command.Commands;
import electric.xml.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class wraps a servlet implementation of an HTTP server. It allows
 * the HTTP server to modify the response during the service
 * execution.
 */
public final class ServletServer extends HttpServlet implements IServer
{
	/** servlet name */
	String name;
	
	/** root within the registry */
	String root;

	/** url associated with server */
	XURL path;

   /** http handlers */
   IServletHandler[] handlers = new IServletHandler[ 0 ];

   /** handler for serving up static files */
   HTTPGet httpGet;

   /**
    * Declared before CTOR_TYPES, so it is still null when CTOR_TYPES is built and the class is
    * loaded there.
    */
   private static Class servletServerClass;

   /**
    * Shared by all servers but read only in init, so types added later reach only servers
    * initialized afterwards.
    */
   static Class[] handlerTypes = new Class[ 0 ];
   /**
    * Each handler type needs a public constructor taking a single ServletServer.
    */
   static final Class CTOR_TYPES[] = { servletServerClass==null? (servletServerClass = loadClass("electric.server.http.ServletServer")):servletServerClass };
   /**
    * Lets code running on a request thread reach the request and response through
    * HTTP.getServletRequest and getServletResponse without being passed them.
    */
   static final Hashtable threadToRequestResponse = new Hashtable();


	public ServletServer()
   {
      GLUE.startup();
   }
	
	public String toString()
	{
		return "ServletServer( name=" + name + ", path=" + path + ", root=" + root + " )";
	}
	
	protected void service( HttpServletRequest request, HttpServletResponse response )
		throws IOException, ServletException
	{
      // Registered before any handler runs, so handlers and the services they call can look it up.
      threadToRequestResponse.put( Thread.currentThread(), new Object[]{ request, response } );

      try
      {
         //run handlers
         for ( int i=0; i<handlers.length; i++ )
         {
            // Handlers run in the order added; the first to return true ends the request.
            if ( handlers[i].service( this, request, response ) == true )
               return;
         }
      

         //handlers didn't suck in request, continue with default processing; without a docBase there are no files
         if ( httpGet != null )
            httpGet.service( request, response );
         else
            response.sendError( 404 );
      } 
		catch ( RedirectException e )
		{
			// A redirect thrown anywhere below becomes an HTTP redirect rather than an error.
			response.sendRedirect( e.getPath() );
		}
		finally
		{
      	// In finally, so a pooled thread never keeps a previous request or response after this one
      	// ends, even on an exception.
      	threadToRequestResponse.remove( Thread.currentThread() );
		}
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
      Object[] array = (Object[])threadToRequestResponse.get( thread );
      return array == null ? null : (HttpServletRequest)array[0];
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
      Object[] array = (Object[])threadToRequestResponse.get( thread );
      return array == null ? null : (HttpServletResponse)array[1];
   }

	public static void addHandlerType( Class handlerType )
	{
		handlerTypes = (Class[])ArrayUtil.addElement( handlerTypes, handlerType );
	}

	public static void removeHandlerType( Class handlerType )
	{
		handlerTypes = (Class[])ArrayUtil.removeElement( handlerTypes, handlerType );
	}
	
	public void addHandler( IServletHandler handler )
	{
		handlers = (IServletHandler[])ArrayUtil.addElement( handlers, handler );
	}


	public void removeHandler( IServletHandler handler )
	{
		handlers = (IServletHandler[])ArrayUtil.removeElement( handlers, handler ); 
	}
	
	/**
	 * Order matters: the path and root must be set before addServer, which reads the port and
	 * root. Commands run before registration, so a failing command keeps the server unregistered.
	 * Handlers are built last, once the server is fully set up.
	 */
	public void init( ServletConfig config ) throws ServletException
	{
		super.init( config );

      //set name of server
		name = config.getServletName();
		
		//get url for server
		String urlPath = getParameter( config, "electric.http.url" );
      setPath( urlPath );

      //get root within name space
		String registryPath = getParameter( config, "electric.http.registry" );
      setRoot( registryPath );

      //execute startup commands
		String commands = getParameter( config, "electric.commands" );
		if ( commands != null )
			try
			{
				executeCommands( config, commands );
			} catch ( Throwable t ) {
				t.printStackTrace();
				// Any command failure aborts servlet initialization.
				throw new ServletException( t.toString() );
			}
		

		//register the server
		Servers.addServer( name, this );

		//setup the handler that will serve up static content
		if ( config.getServletContext().getRealPath( "somefile" ) != null )
		{
        	httpGet = new HTTPGet( path.getFile() );
        	httpGet.init( config );
		}

       // init dynamic handlers
       initHandlers();
      
	}
	
   String getParameter( ServletConfig config, String name )
   {      
      String parameter = config.getInitParameter( name );
      // An init parameter overrides a system property with the same name.
      return parameter == null ? System.getProperty( name ) : parameter;
   }

   void initHandlers() throws ServletException
   {
		// Construct a handler of each handler class
      try
      {
			for ( int i=0; i<handlerTypes.length; i++ )
				addHandler( (IServletHandler)handlerTypes[i].getConstructor( CTOR_TYPES ).newInstance( new Object[]{ this } ) );
      }
      catch ( InvocationTargetException e ) 
      { 
         throw new ServletException( e.getTargetException().toString() ); 
      }
      catch( Exception e )
      { 
         throw new ServletException( e.toString() );
      }
   }

	public String getName()
	{
		return name;
	}

	public String getRoot()
	{
		return root;
	}

   /**
    * null gives "/". "-" gives null, which keeps the server out of URN lookups. Otherwise a
    * trailing slash is ensured: "/services" becomes "/services/".
    */
   void setRoot( String root )
   {
		if ( root == null )
			this.root = "/";
		else if ( root.equals( "-" ) )
			this.root = null;
		else if ( root.endsWith( "/" ) )
            this.root = root;
      else
            this.root = root + "/";
   }

	public XURL getPath() 
	{ 
		return path;
	}

   public String getPath( String urn )
   {
      // Drops the server's file path plus one separator. Example: file "/glue", urn "/glue/foo",
      // root "/services/" gives "/services/foo". A urn shorter than file plus one throws
      // StringIndexOutOfBoundsException.
      return (root==null? "/" : root) + urn.substring( path.getFile().length() + 1 );
   }

	void setPath( String url ) throws ServletException
	{
		try 
		{
			path = new XURL( url );
		} 
		catch ( MalformedURLException e ) 
		{
			throw new ServletException( e.toString() );
		}
	}
	
	/**
	 * Tries, in order: a class resource (relative to this package unless the path starts with
	 * "/"), a file relative to the working directory, then a file under the servlet context.
	 */
	void executeCommands( ServletConfig config, String path ) throws Throwable
	{
		//try to open as a resource
		InputStream is = (servletServerClass==null? (servletServerClass = loadClass("electric.server.http.ServletServer")):servletServerClass).getResourceAsStream( path );
		
		if ( is == null )
		{
			// create a file
			File file = new File( path );
			
			if ( file.exists() == false )
				// map to the servlet context
				file = new File( config.getServletContext().getRealPath( path ) );
	              	
	   	if ( file.exists() == false )
            	throw new IllegalArgumentException( "cannot find " + path );

         is = new FileInputStream( file );    		
   		
   	}
   	
   	byte[] array;
   	try
   	{
   		array = Streams.readFully( is );
   	}
   	finally
   	{
   		is.close();
   	}
   			
		// The file must hold an XML document for Commands to execute.
		Commands.execute( new Document( array ) );
	}

   /**
    * Same loader as HTTP.loadClass: a missing class surfaces as NoClassDefFoundError.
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
