package electric.net.servlet;

/**
 * Supplies mime types for extensions that a context has not mapped itself.
 */
public interface IServletEnvironment {
	/**
	Returns mime type associated with extension or null if not found.
	*/
	
	public String getMimeType( String extension );
}
