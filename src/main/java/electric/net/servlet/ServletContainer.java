package electric.net.servlet;

import electric.util.ArrayUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
A container manages contexts.
*/

public final class ServletContainer {
	final static ContextComparator contextComparator = new ContextComparator();
	
	IServletEnvironment environment;
	/**
	 * Kept sorted by descending path, so getContext returns the longest matching context path
	 * first.
	 */
	Context contexts[];
	
	public ServletContainer( IServletEnvironment environment ){
		this.contexts = new Context[ 0 ];
		this.environment = environment;
	}
	
	public IServletEnvironment getEnvironment(){
		return environment;
	}
	
	/**
	Routes servlet request to appropriate context. After servicing the request it flushes the response.
	*/
	
	public Context service( String uri, ServletRequest request, ServletResponse response ) throws IOException, ServletException {
		
		Context context = getContext( uri );
		
		if ( context == null ){
			return null;
		}
		
		context.service( uri, request, response );
		// Flushed only when a context handled the request.
		response.flushBuffer();
		
		return context;
	}
	
	/**
	Adds context to container at specified path and startups context.
	*/
	
	public void addContext( String path, Context context ) throws ServletException {
		// A context with the same path replaces the old one in place after the old one shuts down.
		// Equal paths keep the sort order valid. A startup failure propagates with the context
		// already registered.
		context.container = this;
		context.setPath( path );
		
		for ( int i=0; i<contexts.length; i++ ){
			if ( contexts[i].path.equals( path ) ){
				contexts[i].shutdown();
				contexts[i] = context;
				context.startup();
				return;
			}
		}
		
		contexts = (Context[])ArrayUtil.addElement( contexts, context );
		ArrayUtil.sort( contexts, contextComparator );	// reverse path order, so longer paths come first
		context.startup();
	}
	
	/**
	Removes context designated by specified path. Does nothing if path is not a context.
	*/
	
	public void removeContext( String path ){
		// Lookup matches by prefix, so "/app/x" removes the context that serves it.
		Context context = getContext( path );
		if ( context == null ){
			return;
		}
		
		contexts = (Context[])ArrayUtil.removeElement( contexts, context );
		context.shutdown();
	}
	
	/**
	Returns context that handles this request, or null otherwise.
	*/
	
	public Context getContext( String uri ){
		for ( int i=0; i<contexts.length; i++ ){
			Context context = contexts[i];
			
			if ( uri.startsWith( context.path ) ){
				int length = context.path.length();
				// Matches only on a segment boundary: "/app" accepts "/app" and "/app/x" but not
				// "/apple". The root context, with an empty path, accepts every uri and sorts
				// last.
				if ( length == 0 || uri.length() == length || uri.charAt( length ) == '/' ){
					return context;
				}
			}
		}
		
		return null;
	}
	
	/**
	Shuts down all contexts in this container.
	*/
	
	public void shutdown(){
		for ( int i=0; i<contexts.length; i++ ){
			contexts[i].shutdown();
		}
	}
}
