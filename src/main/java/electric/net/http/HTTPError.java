/*
 * Keeps a fixed table from HTTP status codes to their reason phrases, filled once when the class
 * loads and read through getStatusMessage.
 */
package electric.net.http;

import java.util.Hashtable;

/**
 * HTTPError maps http status codes to their standard status messages.
 */
public final class HTTPError
{
	/**
	 * Keys are boxed Integer codes and values are reason phrases; Hashtable synchronizes each
	 * access, and addException is the only code shown that writes to it.
	 */
	static final Hashtable	statusMessages = new Hashtable();
	
	/**
	 * Registers every code during class initialization, so a lookup never sees a partly filled
	 * table; the order of these calls has no effect because each code is a distinct key.
	 */
	static
	{
		addException( 202, "Accepted" );
		addException( 502, "Bad Gateway" );
		addException( 400, "Bad Request" );      
		addException( 409, "Conflict" );
		addException( 100, "Continue" );        
		addException( 201, "Created" );         
		addException( 403, "Forbidden" );       
		addException( 504, "Gateway Time-out" );
		addException( 410, "Gone" );            
		addException( 505, "HTTP Version not supported" );
		addException( 500, "Internal Server Error" );
		addException( 411, "Length Required" );    
		addException( 405, "Method Not Allowed" );  
		addException( 301, "Moved Permanently" );
		addException( 302, "Found" );
		addException( 300, "Multiple Choices" );    
		addException( 204, "No Content" );          
		addException( 203, "Non-Authoritative Information" );     
		addException( 406, "Not Acceptable" );                    
		addException( 404, "Not Found" );                         
		addException( 501, "Not Implemented" );                   
		addException( 304, "Not Modified" );                      
		addException( 200, "OK" );                                
		addException( 206, "Partial Content" );                   
		addException( 402, "Payment Required" );                  
		addException( 412, "Precondition Failed" );               
		addException( 407, "Proxy Authentication Required" );
		addException( 413, "Request Entity Too Large" );
		addException( 408, "Request Time-out" );
		addException( 414, "Request-URI Too Large" );
		addException( 205, "Reset Content" );       
		addException( 303, "See Other" );
		addException( 503, "Service Unavailable" );
		addException( 101, "Switching Protocols" ); 
		addException( 401, "Unauthorized" );        
		addException( 415, "Unsupported Media Type" );
		addException( 305, "Use Proxy" );           
	}
	
	/**
	 * Boxes the code so it matches the Integer keys that getStatusMessage looks up; adding a code
	 * a second time replaces its message.
	 */
	static void addException( int status, String message )
	{
		statusMessages.put( new Integer( status ), message );
	}
	
	/**
	 * Returns null for a code that is not in the table, such as 418, so callers need their own
	 * fallback text.
	 */
	public static String getStatusMessage( int status )
	{
		return (String)statusMessages.get( new Integer( status ) );
	}
}
