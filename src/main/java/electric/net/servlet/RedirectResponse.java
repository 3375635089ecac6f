/*
 * Wraps the including response for a servlet called through an include. Output methods and
 * read-only queries go to the wrapped response, and every method that would change the status,
 * headers, cookies, buffer or content settings does nothing.
 */
package electric.net.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
The response given to an included servlet. Output goes to the including response, while status,
headers, cookies and content settings are ignored, as the servlet spec requires of an include.
*/

class RedirectResponse implements HttpServletResponse {
	/**
	 * The including response, which owns the stream that the included output joins.
	 */
	HttpServletResponse response;
	
	public RedirectResponse( HttpServletResponse response ){
		this.response = response;
	}
	
	//---------------------------------------------------
	//
	// delegated
	//
	//---------------------------------------------------
	
	public ServletOutputStream getOutputStream() throws IOException {
		// Returns the including response's own stream, so included bytes land in its body at the
		// current position.
		return response.getOutputStream();
	}
	
	public PrintWriter getWriter() throws IOException {
		return response.getWriter();
	}
	
	public String getCharacterEncoding(){
		return response.getCharacterEncoding();
	}
	
	public Locale getLocale(){
		return response.getLocale();
	}
	
	public int getBufferSize(){
		return response.getBufferSize();
	}
	
	/**
	 * Reports the including response's state, so the included servlet can tell whether headers
	 * have gone out.
	 */
	public boolean isCommitted(){
		return response.isCommitted();
	}
	
	public boolean containsHeader( String name ){
		return response.containsHeader( name );
	}
	
	public String encodeURL( String url ){
		return response.encodeURL( url );
	}
	
	public String encodeRedirectURL( String url ){
		return response.encodeRedirectURL( url );
	}
	
	public String encodeUrl( String url ){
		return response.encodeUrl( url );
	}
	
	public String encodeRedirectUrl( String url ){
		return response.encodeRedirectUrl( url );
	}
	
	//---------------------------------------------------
	//
	// ignored during an include
	//
	//---------------------------------------------------
	
	public void flushBuffer(){
	}
	
	/**
	 * Ignored, so the including servlet's status stands.
	 */
	public void setStatus( int sc ){
	}
	
	public void setStatus( int sc, String message ){
	}
	
	public void sendError( int sc ){
	}
	
	public void sendError( int sc, String message ){
	}
	
	/**
	 * A redirect is ignored too, leaving the response to the includer.
	 */
	public void sendRedirect( String location ){
	}
	
	public void setHeader( String name, String value ){
	}
	
	public void addHeader( String name, String value ){
	}
	
	public void setDateHeader( String name, long value ){
	}
	
	public void addDateHeader( String name, long value ){
	}
	
	public void setIntHeader( String name, int value ){
	}
	
	public void addIntHeader( String name, int value ){
	}
	
	public void setContentType( String type ){
	}
	
	/**
	 * Ignored so that the included part cannot set the length of the whole body.
	 */
	public void setContentLength( int length ){
	}
	
	public void addCookie( Cookie cookie ){
	}
	
	public void setLocale( Locale locale ){
	}
	
	public void setBufferSize( int size ){
	}
	
	/**
	 * Ignored so that output the includer has already written cannot be discarded.
	 */
	public void reset(){
	}
}
