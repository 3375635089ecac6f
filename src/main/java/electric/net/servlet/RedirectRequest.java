/*
 * Wraps an HttpServletRequest for internal forward and include, passing nearly every call to the
 * wrapped request. Non-null contextPath, servletPath, pathInfo and queryString replace the wrapped
 * values, and null ones fall through. A non-null query string is parsed into overridden
 * parameters, which win in getParameter and are merged with the wrapped request in
 * getParameterNames and getParameterValues. Attributes set through setOverriddenAttribute, as
 * IncludeRedirectRequest does, shadow same-named attributes on reads.
 */
package electric.net.servlet;

import electric.util.ArrayUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

/**
This implementation of a HttpServletRequest is used to internally redirect a request. This redirection may
modify the contextPath,  servletPath, pathInfo and queryString.

<p>If the modified paths/queryString are null, then the underlying values are used. Request attributes come from
the underlying request, except for overridden attributes such as those set for include requests.
*/

class RedirectRequest implements HttpServletRequest {
	HttpServletRequest request;
	/**
	 * Null when no query string was given; otherwise each name maps to a String array, though
	 * getParameter also accepts a plain String value.
	 */
	Hashtable overriddenParameters;
	/**
	 * Created on the first setOverriddenAttribute; null means getAttribute always reads through.
	 */
	Hashtable overriddenAttributes;
	String contextPath;
	String servletPath;
	String pathInfo;
	String queryString;
	
	protected RedirectRequest( HttpServletRequest request, String contextPath, String servletPath, String pathInfo, String queryString ){
		this.request = request;
		this.contextPath = contextPath;
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
		this.queryString = queryString;
		
		if ( queryString != null ){
			// Each name maps to an array of its values, so "a=1&a=2&b=3" gives a to {"1","2"} and
			// b to {"3"}.
			overriddenParameters = HttpUtils.parseQueryString( queryString );
		}
	}
	
	protected void setOverriddenAttribute( String name, Object value ){
		if ( overriddenAttributes == null ){
			overriddenAttributes = new Hashtable();
		}
		
		overriddenAttributes.put( name, value );
	}
	
	public Enumeration getParameterNames(){
		if ( overriddenParameters == null ){
			return request.getParameterNames();
		}
		
		// The clone keeps the placeholder entries out of the overrides. Names present in both
		// sources appear once, because they are table keys.
		Hashtable table = (Hashtable)overriddenParameters.clone();
		for ( Enumeration names = request.getParameterNames(); names.hasMoreElements(); ){
			// The value is only a placeholder; just the keys are returned.
			table.put( (String)names.nextElement(), "" );
		}
		return table.keys();
	}
	
	public String getParameter( String name ){
		if ( overriddenParameters != null && overriddenParameters.containsKey( name ) ){
			Object o = overriddenParameters.get( name );
			// Either value form is accepted. For an array, the first value is returned.
			if ( o instanceof String ){
				return (String)o;
			} else {
				// For "a=1&a=2", getParameter("a") gives "1".
				return ((String[])o)[0];
			}
		} else {
			return request.getParameter( name );
		}
	}
	
	public String[] getParameterValues( String name ){
		// Wrapped values are read first and returned untouched when the name is not overridden.
		String values[] = request.getParameterValues( name );
		if ( overriddenParameters == null || !overriddenParameters.containsKey( name ) ){
			return values;
		}
		
		Object o = overriddenParameters.get( name );
		// Only the first overriding value is used, so for the query "a=1&a=2" just "1" is added.
		String value = o instanceof String ? (String)o : ((String[])o)[0];
		if ( values == null ){
			// With no wrapped values the result is the single overriding value.
			values = new String[]{ value };
		} else {
			values = (String[])ArrayUtil.addElement( values, value );
		}
		return values;
	}
	
	public Object getAttribute( String name ){
		// containsKey is used, so an override stored under a name hides the wrapped request's
		// attribute of that name.
		if ( overriddenAttributes != null && overriddenAttributes.containsKey( name ) ){
			return overriddenAttributes.get( name );
		} else {
			return request.getAttribute( name );
		}
	}
	
	public Enumeration getAttributeNames(){
		// Names come only from the wrapped request; overridden names are not added.
		return request.getAttributeNames();
	}
	
	public String getCharacterEncoding(){
		return request.getCharacterEncoding();
	}
	
	public int getContentLength(){
		return request.getContentLength();
	}
	
	public String getContentType(){
		return request.getContentType();
	}
	
	public String getProtocol(){
		return request.getProtocol();
	}
	
	public String getScheme(){
		return request.getScheme();
	}
	
	public String getServerName(){
		return request.getServerName();
	}
	
	public int getServerPort(){
		return request.getServerPort();
	}
	
	public String getRemoteAddr(){
		return request.getRemoteAddr();
	}
	
	public String getRemoteHost(){
		return request.getRemoteHost();
	}
	
	public Locale getLocale(){
		return request.getLocale();
	}
	
	public Enumeration getLocales(){
		return request.getLocales();
	}
	
	public boolean isSecure(){
		return request.isSecure();
	}
	
	public ServletInputStream getInputStream() throws IOException {
		return request.getInputStream();
	}
	
	public BufferedReader getReader() throws IOException {
		return request.getReader();
	}
	
	public RequestDispatcher getRequestDispatcher( String path ){
		return request.getRequestDispatcher( path );
	}
	
	public String getRealPath( String path ){
		return request.getRealPath( path );
	}
	
	//---------------------------------------------------
	//
	// HttpServletRequest
	//
	//---------------------------------------------------
	
	public void setAttribute( String name, Object value ){
	}
	
	/**
	 * Ignored, like setAttribute, so neither the wrapped request nor the overrides change.
	 */
	public void removeAttribute( String name ){
	}
	
	public String getRequestURI(){
		// Built from the overrides only when a context path was given. Context "/app", servlet
		// path "/svc" and path info "/x" give "/app/svc/x", with no query string.
		if ( contextPath != null ){
			StringBuffer buffer = new StringBuffer();
			buffer.append( contextPath );
			buffer.append( servletPath );
			// A null pathInfo adds nothing, so "/app" and "/svc" give "/app/svc".
			buffer.append( pathInfo != null ? pathInfo : "" );
			return buffer.toString();
		} else {
			return request.getRequestURI();
		}
	}
	
	public String getAuthType(){
		return request.getAuthType();
	}
	
	public Cookie[] getCookies(){
		return request.getCookies();
	}
	
	public long getDateHeader( String name ){
		return request.getDateHeader( name );
	}
	
	public String getHeader( String name ){
		return request.getHeader( name );
	}
	
	public Enumeration getHeaders( String name ){
		return request.getHeaders( name );
	}
	
	public Enumeration getHeaderNames(){
		return request.getHeaderNames();
	}
	
	public int getIntHeader( String name ){
		return request.getIntHeader( name );
	}

	public String getMethod(){
		return request.getMethod();
	}

	public String getPathInfo(){
		// A null override falls through to the wrapped request; the same holds for the context
		// path, query string and servlet path.
		return pathInfo == null ? request.getPathInfo() : pathInfo;
	}
	
	public String getPathTranslated(){
		return request.getPathTranslated();
	}
	
	public String getContextPath(){
		return contextPath == null ? request.getContextPath() : contextPath;
	}
	
	public String getQueryString(){
		return queryString == null ? request.getQueryString() : queryString;
	}
	
	public String getRemoteUser(){
		return request.getRemoteUser();
	}
	
	public boolean isUserInRole( String role ){
		return request.isUserInRole( role );
	}
	
	public Principal getUserPrincipal(){
		return request.getUserPrincipal();
	}
	
	public String getRequestedSessionId(){
		return request.getRequestedSessionId();
	}
	
	public String getServletPath(){
		return servletPath == null ? request.getServletPath() : servletPath;
	}
	
	public HttpSession getSession( boolean create ){
		return request.getSession( create );
	}
	
	public HttpSession getSession(){
		return request.getSession();
	}
	
	public boolean isRequestedSessionIdValid(){
		return request.isRequestedSessionIdValid();
	}
	
	public boolean isRequestedSessionIdFromCookie(){
		return request.isRequestedSessionIdFromCookie();
	}
	
	public boolean isRequestedSessionIdFromURL(){
		return request.isRequestedSessionIdFromURL();
	}
	
	public boolean isRequestedSessionIdFromUrl(){
		return request.isRequestedSessionIdFromUrl();
	}	
}
