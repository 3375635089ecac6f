package electric.net.servlet;

import javax.servlet.http.HttpServletRequest;

/**
This wrapper modifies an include request so that it looks like the paths
defined by the original requestURI as specified by the included request
attributes.
*/

 class IncludeRedirectRequest extends RedirectRequest {
 	private final String REQUEST_URI = "javax.servlet.include.request_uri";	
	private final String CONTEXT_PATH = "javax.servlet.include.context_path";	
	private final String SERVLET_PATH = "javax.servlet.include.servlet_path";	
	private final String PATH_INFO = "javax.servlet.include.path_info";	
	private final String QUERY_STRING = "javax.servlet.include.query_string";
 	
	/**
	 * The include attributes describe the target's paths. A null argument falls back to the
	 * incoming request's value.
	 */
	protected IncludeRedirectRequest( HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString ){
		super( request, contextPath, servletPath, pathInfo, queryString );
		
		// setup overridden included paths...
		
		// request_uri is the target's URI, built from the same paths as the attributes below.
		setOverriddenAttribute( REQUEST_URI, getRequestURI() );
		setOverriddenAttribute( CONTEXT_PATH, contextPath == null ? request.getContextPath() : contextPath );
		setOverriddenAttribute( SERVLET_PATH, servletPath == null ? request.getServletPath() : servletPath );
		setOverriddenAttribute( PATH_INFO, pathInfo == null ? request.getPathInfo() : pathInfo );
		
		// Set only when some query string exists. Otherwise the attribute lookup falls through to
		// the wrapped request.
		if ( queryString != null || request.getQueryString() != null ){
			setOverriddenAttribute( QUERY_STRING, queryString == null ? request.getQueryString() : queryString );
		}
	}
 }
