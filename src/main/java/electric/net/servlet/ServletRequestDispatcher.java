package electric.net.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
A servlet specific request dispatcher. This calls service directly with either a 
forwarded or included request.
*/

public class ServletRequestDispatcher implements RequestDispatcher {
	Config config;
	String path;		// full path <contextpath><servletpath><pathinfo>, or null for a named dispatcher
	
	public ServletRequestDispatcher( Config config, String path ){
		this.config = config;
		this.path = path;
	}
	
	/**
	 * Forwarding needs an uncommitted response. reset discards anything already buffered, and the
	 * response is flushed after the target runs.
	 */
	public void forward( ServletRequest req, ServletResponse res ) throws IOException, ServletException {
		if ( res.isCommitted() ){
			throw new IllegalStateException( "cannot forward, the response has already been committed" );
		}
		
		res.reset();
		
		try {
			config.service( prepareServletRequest( (HttpServletRequest)req, path, false ), res );
		} catch ( Exception e ) {
			// Rethrows with the original type kept where possible.
			checkException( e );
		}
		
		// flush the response
		
		res.flushBuffer();
	}
	
	/* 
	During inclusion, the response is wrapped in a RedirectResponse.
	*/
	
	public void include( ServletRequest req, ServletResponse res ) throws IOException, ServletException {
		try {	
			// The target writes to a wrapped response. The stack trace is printed before the
			// exception is rethrown.
			config.service( prepareServletRequest( (HttpServletRequest)req, path, true ), new RedirectResponse( (HttpServletResponse)res ) );
		} catch ( Exception e ){
			e.printStackTrace();
			checkException( e );
		}
	}
	
	//---------------------------------------------------
	//
	// util
	//
	//---------------------------------------------------
	
	/**
	Builds a RedirectRequest that replaces all or some of the relative context, servlet paths and query string of
	the specified incoming request.  
	*/
	
	
	protected HttpServletRequest prepareServletRequest( HttpServletRequest request, String path, boolean include ){
		RedirectRequest redirectRequest;
		
		if ( path != null ){
			String contextPath = config.getContext().getPath();
			int i = path.indexOf( "?" );
			// The paths come from the text before the first '?', the query is whatever follows it.
			String uri = i > 0 ? path.substring( 0, i ) : path;
			String servletPath = config.getServletPath( uri );	// paths have context stripped
			String pathInfo = uri.substring( ( contextPath + servletPath ).length() ); 
			String queryString = null;

			if ( i > 0 ){
				queryString = path.substring( i+1 );
			}
			
			// we need to wrap it in case it has params, etc
			
			if ( !include ){
				redirectRequest = new RedirectRequest( request, contextPath, servletPath, pathInfo, queryString );
			} else {
				redirectRequest = new IncludeRedirectRequest( request, contextPath, servletPath, pathInfo, queryString );
			}
		} else {
			// A named dispatch overrides nothing, so every path reads from the incoming request.
			redirectRequest = new RedirectRequest( request, null, null, null, null );
		}
		
		return redirectRequest;
	}
	
	/**
	 * Runtime, servlet and I/O exceptions pass through unchanged. Any other exception is wrapped
	 * in a ServletException that carries it as the cause.
	 */
	private void checkException( Exception e ) throws IOException, ServletException {
		if ( e instanceof RuntimeException ){
			throw (RuntimeException)e;
		} else if ( e instanceof ServletException ){
			throw (ServletException)e;
		} else if ( e instanceof IOException ){
			throw (IOException)e;
		} else {
			throw new ServletException( e.toString(), e );
		}
	}
}
