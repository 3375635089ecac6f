/*
 * Holds one servlet mapping inside a Context (name, init parameters, class name, URL pattern and
 * startup order) and acts as the ServletConfig given to that servlet. The servlet is created
 * lazily through the owning context's class loader and initialized once. getServlet, startup and
 * shutdown share that instance under this object's lock. Context.addConfig must set context and
 * pattern before getServlet or getServletPath run.
 */
package electric.net.servlet;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public final class Config implements ServletConfig {
	String name;
	Hashtable parameters = new Hashtable();
	String className;
	Context context;
	String pattern = null;
	/**
	 * Only -1 is checked, by startup, to skip eager loading; any other value, including this
	 * default, loads the servlet at startup.
	 */
	int startupOrder = 1; 
	/**
	 * Whether init(this) has run on the current instance; shutdown resets it.
	 */
	boolean initialized = false;
	Servlet servlet = null;
	
	public Config( String name, String className ){
		this.name = name;
		this.className = className;
	}
	
	public Config( String name, Servlet servlet ){
		this.name = name;
		this.servlet = servlet;
		// className is kept so that, after shutdown drops this instance, getServlet can load a
		// fresh one by name.
		this.className = servlet.getClass().getName();
		this.parameters = parameters;
	}
	
	public String toString(){	
		return 
			"Config( " +
				"name=" + name + ", " +
				"classname=" + className + ", " +
				"parameters=" + parameters + " )";
	}
	
	public int getLoadOnStartup(){
		return startupOrder;
	}
	
	public void setLoadOnStartup( int i ){
		startupOrder = i;
	}
	
	public String getClassName(){
		return className;
	}
	
	public Context getContext(){
		return context;
	}
	
	//---------------------------------------------------
	//
	// ServletConfig
	//
	//---------------------------------------------------
	
	public Hashtable getInitParameters(){
		return parameters;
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
		
	public String getPattern(){
		return pattern;
	}
	
	public void setPattern( String pattern ){
		this.pattern = pattern;
	}
	
	public ServletContext getServletContext() {
		return context;
	}
	
	public String getServletName() {
		return name;
	}

	/**
	 * Synchronized so concurrent first requests create and init a single instance.
	 */
	public synchronized Servlet getServlet() throws ServletException {
		if ( servlet == null ){
			try {
				// Uses the context's loader, which falls back to Class.forName when no loader was
				// built.
				servlet = (Servlet)context.loadClass( className ).newInstance();
			} catch ( Exception e ){
				throw new ServletException( "unable to find servlet class. make sure it is available in either WEB-INF\\classes or WEB-INF\\lib directories\n" + e.toString() );
			}
		}
		
		// Also runs for an instance passed to the constructor, which starts uninitialized.
		if ( !initialized ){
			servlet.init( this );
			initialized = true;
		}
		
		return servlet;
	}
	
	public void service( ServletRequest request, ServletResponse response )
		throws IOException, ServletException
	{
		getServlet().service( request, response );
	}
	
	/**
	Returns path relative to context path representing request. This will either be pattern itself or a path that starts
	with '/'.
	*/
	 
	public String getServletPath( String path ){
		// Extension and root patterns take the whole path after the context path: context "/app",
		// pattern "*.jsp" and path "/app/a/b.jsp" give "/a/b.jsp".
		if ( pattern.startsWith( "*" ) || pattern.equals( "/" ) ){
			return path.substring( context.getPath().length() );
		} else {
			if ( pattern.endsWith( "*" ) ){
				return pattern.substring( 0, pattern.length() - 2 );
			} else {
				return pattern;
			}
		}
	}

	public synchronized void startup() throws ServletException {
		if ( startupOrder != -1 ){
			getServlet();
		}
	}
	
	public synchronized void shutdown(){
		if ( servlet != null ){
			try {
				// Errors from destroy are ignored so the instance and flag are always cleared.
				servlet.destroy();
			} catch ( Throwable t ){
			}
			servlet = null;
			initialized = false;
		}
	}
}
