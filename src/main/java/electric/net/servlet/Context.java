package electric.net.servlet;

import electric.util.Streams;
import electric.util.Strings;
import electric.util.log.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
Represents one webapp instance. A context has a path and maps to a docBase on the file system. A context consists
of a set of configs, which in turn represent servlet mappings.

<p>If docBase is null, the context is not backed by a file system resource and no class loader for
/WEB-INF/classes and /WEB-INF/lib is created.
*/

public class Context implements ServletContext {
	static final long SERVLET_EVENT = Log.getCode( "SERVLET" );
	
	String path;
	String docBase;
	/**
	 * Keyed by context-relative path. flushCache replaces the whole table.
	 */
	Hashtable cache = new Hashtable();			// request -> config
	static final int MAX_CACHED = 1000;			// paths cached before the cache starts afresh
	Hashtable configs = new Hashtable();
	Hashtable attributes = new Hashtable();
	Hashtable parameters = new Hashtable();
	Hashtable mimeTypes = new Hashtable();
	ClassLoader loader;
	ServletContainer container;
	
	/**
	Creates a new context mapped to docBase.
	*/
	
	public Context( String docBase ){
		// The loader is only built when there is a docBase. An IOException is printed and leaves
		// the loader null, so classes then load through Class.forName.
		this.docBase = docBase;
		
		if ( docBase != null ){
			try {
				initLoader();
			} catch ( IOException e ){
				e.printStackTrace();
			}
		}
	}
	
	public String toString(){
		return
			"Context( " +
				"path=" + path + ", " +
				"docBase=" + docBase + ", " +
				"configs=" + configs + " )";
	}
	
	/**
	 * Binds the config to this context before it is used. The cache is flushed because the new
	 * pattern may outrank a match that is already cached.
	 */
	public void addConfig( String pattern, Config config ){
		config.context = this;
		config.setPattern( pattern );
		configs.put( pattern, config );
		flushCache();
	}
	
	public Config getConfig( String pattern ){
		return (Config)configs.get( pattern );
	}
	
	public Hashtable getConfigs(){
		return configs;
	}
	
	public ServletContainer getContainer(){
		return container;
	}
	
	public String getPath(){
		return path;
	}
	
	public void setPath( String path ){
		this.path = path;
	}
	
	public String getDocBase(){
		return docBase;
	}
	
	public void setDocBase( String docBase ){
		this.docBase = docBase;
	}
	
	//---------------------------------------------------
	//
	// ServletContext
	//
	//---------------------------------------------------
	
	public Object getAttribute( String name ){
		return attributes.get( name );
	}
	
	public Enumeration getAttributeNames(){
		return attributes.keys();
	}
	
	public void removeAttribute( String name ){
		attributes.remove( name );
	}
	
	public void setAttribute( String name, Object value ){
		attributes.put( name, value );
	}
	
	public String getInitParameter( String name ){
		return (String)parameters.get( name );
	}
	
	public Enumeration getInitParameterNames(){
		return parameters.keys();
	}
	
	public void addInitParameter( String name, String value ){
		parameters.put( name, value );
	}
	
	public void removeInitParameter( String name ){
		parameters.remove( name );
	}
	
	public int getMajorVersion(){
		return 2;
	}
	
	public int getMinorVersion(){
		return 2;
	}
	
	public void log( Exception exception, String message ){
		log( message, exception );
	}
	
	public void log( String message ){
		Log.log( SERVLET_EVENT, message );
	}
	
	public void log( String message, Throwable t ){
		StringWriter writer = new StringWriter();
		t.printStackTrace( new PrintWriter( writer ) );
		Log.log( SERVLET_EVENT, message + " - " + writer.toString() );
	}
	
	public RequestDispatcher getNamedDispatcher( String name ){
		// Names are compared ignoring case, and the first hit in hashtable order wins. The null
		// path marks a named dispatch, which leaves the request paths as they were.
		Enumeration e = configs.elements();
		
		while ( e.hasMoreElements() ){
			Config config = (Config)e.nextElement();
			if ( config.getServletName().equalsIgnoreCase( name ) ){
				return new ServletRequestDispatcher( config, null );
			}
		}
		
		return null;
	}
	
	public RequestDispatcher getRequestDispatcher( String path ){
		// Matching uses the path with a leading "/" and without its query. The dispatcher itself
		// gets the full path, with the context path prefixed.
		path = Strings.splice( "/", path );
		Config config = matchConfig( Strings.head( path, '?' ) );
		if ( config == null ){
			return null;
		}
		
		path = Strings.splice( this.path, path );
		
		return new ServletRequestDispatcher( config, path );
	}
	
	public URL getResource( String path ) throws MalformedURLException {
		// A path without ':' is resolved against docBase, or opened as a file-system path when
		// there is no docBase. Anything else is parsed as a URL.
		if ( path.indexOf( ":" ) == -1 ){
			return Streams.getURL( new File( docBase == null ? path : getRealPath( path ) ) );
		} else {
			return new URL( path );
		}
	}
	
	public InputStream getResourceAsStream( String path ){
		try {
			// Returns null on an I/O failure, including a bad URL.
			return getResource( path ).openStream();
		} catch ( IOException e ){
			return null;
		}
	}
	
	public ServletContext getContext( String uri ){
		return container.getContext( uri );
	}
	
	public String getRealPath( String path ){
		return  docBase == null ? null : Strings.splice( docBase, path );
	}
	
	public String getServerInfo(){
		return "GLUE/1.2";
	}
	
	public void addMimeType( String extension, String type ){
		mimeTypes.put( extension, type );
	}
	
	public void removeMimeType( String extension ){
		mimeTypes.remove( extension );
	}
	
	public String getMimeType( String extension ){
		String type = (String)mimeTypes.get( extension );
		// Types registered on this context take precedence over the environment's.
		return type != null ? type : container.environment.getMimeType( extension );
	}
	
	public Hashtable getMimeTypes(){
		return mimeTypes;
	}
	
	public Servlet getServlet( String name ){
		return null;
	}
	
	public Enumeration getServletNames(){
		return null;
	}
	
	public Enumeration getServlets(){
		return null;
	}
	
	/**
	Returns the ServletConfig corresponding to servlet service, or null if there is none.
	@param uri represents the request URI including the context path.
	
	*/
	
	public Config service( String uri, ServletRequest request, ServletResponse response ) throws IOException, ServletException {
		// The uri includes the context path, which is stripped before matching. The root context,
		// with an empty path, matches on the uri unchanged.
		if ( path.length() > 0 ){
			uri = uri.substring( path.length() );
		}
		
		Config config = matchConfig( uri );	
		
		if ( config == null ){
			return null;
		} else {
			config.service( request, response );
			return config;
		}
	}
	
	protected Config matchConfig( String path ){
		// check cache, then search
		
		Config config = getCache( path );
		// Only hits are cached, so a path with no mapping is searched again on every request.
		if ( config == null ){
			config = findConfig( path );
			
			if ( config != null ){
				putCache( path, config );
			}
		}
		
		return config;
	}
	
	/**
	Picks the servlet config to handle path. Picks the config whose pattern is established by:
	<ul>
	<li>exact match
	<li>longest path prefix
	<li>extension
	<li>root
	</ul>
	
	Returns null if a config cannot be found to handle path request.  	
	*/
	
	Config findConfig( String path ){
		// map in order of specifity
		
		Config config = getConfig( path );
		if ( config != null ){
			return config;
		}
		
		for ( int i = path.lastIndexOf( '/' ); i >= 0; i = path.lastIndexOf( '/', i - 1 ) ){
			config = getConfig( path.substring( 0, i+1 ) + "*" );
			if ( config != null ){
				return config;
			}
		}
		
		// Uses the last '.' anywhere in the path. "/x/page.jsp" tries "*.jsp", and "/a.b/c" tries
		// "*.b/c".
		int i = path.lastIndexOf( '.' );
		if ( i >= 0 ){
			config = getConfig( "*." + path.substring( i+1 ) );
			if ( config != null ){
				return config;
			}
		}
				
		// The default mapping "/" is tried before the empty pattern.
		config = getConfig( "/" );
		if ( config != null ){
			return config;
		}
		
		config = getConfig( "" );
		if ( config != null ){
			return config;
		}
		
		return null;
	}
	
   /**
    Starts up all configs.
    */
    
	public void startup() throws ServletException {
		// Runs in hashtable order, not by load-on-startup order. An exception from one config
		// stops the rest from starting.
		Enumeration e = configs.elements();
		while( e.hasMoreElements() ){
			((Config)e.nextElement()).startup();
		}
	}
	
    /**
    Shuts down all configs.
	*/
	
	public void shutdown(){
		Enumeration e = configs.elements();
		while( e.hasMoreElements() ){
			 ((Config)e.nextElement()).shutdown();
		 }
	} 
	
	//---------------------------------------------------
	//
	// util
	//
	//---------------------------------------------------
	void putCache( String uri, Config config ){
		// Distinct request paths would otherwise grow the cache without bound.
		if ( cache.size() >= MAX_CACHED ){
			flushCache();
		}
		
		cache.put( uri, config );
	}
	
	Config getCache( String uri ){
		return (Config)cache.get( uri );
	}
	
	/**
	When a configuration change takes place, the cache must be flushed.
	*/
	
	void flushCache(){
		// Replaces the table rather than clearing it.
		cache = new Hashtable();
	}
	
	/**
	 * Collects WEB-INF/classes and every .jar or .zip in WEB-INF/lib. With none present the loader
	 * has an empty URL list.
	 */
	void initLoader() throws IOException {
		
		Vector urls = new Vector();
	
		File dir = new File( docBase + "/WEB-INF/classes" );
		if ( dir.exists() ){
			urls.addElement( Streams.getURL( dir ) );
		}
		
		dir = new File( docBase + "/WEB-INF/lib" );
		if ( dir.exists() ){
			File files[] = Streams.listFiles( dir );
			
			for ( int i=0; i<files.length; i++ ){
				String name = files[i].getName();
				if ( name.endsWith( ".jar" ) || name.endsWith( ".zip" ) ){
					urls.addElement( Streams.getURL( files[i] ) );
				}
			}
		}
		
		URL array[] = new URL[ urls.size() ];
		urls.copyInto( array );
		
		try {
			// Selects the URLClassLoader(URL[]) constructor. The array is wrapped in Object[] so
			// that it is passed as a single argument. On any failure the loader stays null.
			Constructor c = Class.forName( "java.net.URLClassLoader" ).getConstructor( array.getClass() );
			loader = (ClassLoader)c.newInstance( new Object[]{ array } );
		} catch ( Exception e ){
			// no loader; loadClass falls back to Class.forName
		}
	}
	
	public Class loadClass( String className ) throws ClassNotFoundException {
		return loader == null ? Class.forName( className ) : loader.loadClass( className );
	}
	
}
