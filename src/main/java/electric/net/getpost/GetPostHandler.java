package electric.net.getpost;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.http.IHTTPConstants;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IReference;
import electric.service.IService;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.HTTPUtil;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.Value;
import electric.wsdl.WSDL;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This class provides support for the HTTPGet and HTTPPost remoting protocols.
 */
public final class GetPostHandler

	implements IServletHandler, IHTTPConstants
{	
	static final String      NO_ARGS[]    = {};
	
	//the hosting servlet context
	ServletContext context;
			
	public static void
	startup()
	{
	    // Caches the Class on first use, registers this handler with the servlet server and
	    // registers the WSDL factory under "getpost".
	    ServletServer.addHandlerType( handlerClass == null ? (handlerClass = classForName( "electric.net.getpost.GetPostHandler" )) : handlerClass );				
	    WSDL.addFactory( "getpost", new HTTPWSDLFactory() );
	}
		
	/**
	 * Initializes the handler
	 */
	public
	GetPostHandler( ServletServer server )
	{			
	    // The server must be a GenericServlet; its context supplies the MIME type of each
	    // response.
	    context = server.getServletConfig().getServletContext();
	}
	
	
	/**
	 * Services an HTTPGet/HTTPPost request
	 */
	public boolean
	service( ServletServer server, HttpServletRequest req, HttpServletResponse resp )
	
		throws IOException
	{
	    String path = server.getPath( req.getRequestURI() );

        if ( path.length() <= 1 )
        {
            //if the path is empty or only a "/"
            return false;
        }

		//extract service and method
	    int index = path.lastIndexOf( '/' );
	    
		// The last segment names the method and the rest the service URI: "/calc/add" gives uri
		// "/calc" and methodName "add".
		if ( index == -1 )
		{
		    return false;
		}
		
		String methodName = path.substring( index + 1 );
		String uri  = path.substring( 0, index );
		
		//find reference at specified uri
		Object object;
		
		try
		{
		    object = Registry.get( uri );
		}
		catch ( RegistryException e )
		{
		    // Returning false means this handler does not serve the request.
		    return false;
		}
		
		if ( !(object instanceof IService) )
		{
		    return false;
		}

		IService              service  = (IService)object;
		Object                retObj;
		
		//fault or not, the result is written back
		try
		{
		    retObj = invoke( service.getReference(), methodName, req ).getObject();			
		}
		catch ( RedirectException e )
		{
		    // A redirect propagates to the caller instead of being written as the result.
		    throw e;
		}		
		catch ( Throwable t )
		{
	    	// Any other failure is written back as the response body in place of a result.
	    	retObj = t;
		}

	    // retObj is either a result or a Throwable; both are serialized the same way.
	    byte data[] = ArrayUtil.toBytes( retObj );
                    
        // set the http headers
        resp.setContentType( context.getMimeType( uri ) );
        // The status is 200 for results and faults alike.
        resp.setStatus( 200 );
        resp.setHeader( "Server", "GLUE/1.2" );							        
                            
	    // write the response
	    HTTPResponse.writeContent( req, resp, data );
		
		return true;
	}

	
	/**
	 * utility method to invoke a service using information gleaned from the HttpServletReqest.
	 */
	Value
	invoke( IReference ref, String methodName, HttpServletRequest req )
    	
	    	throws Throwable
    {
	    // The body is read on every call, even when it goes unused.
	    byte body[] = HTTPRequest.readContent( req );         	    		       
	    boolean posted = req.getMethod().equalsIgnoreCase( "post" ) && req.getContentLength() > 0;
	    
        // Without a query string or a POST body the method gets no arguments.
        if ( req.getQueryString() == null && !posted )
        {
            //no args provided
            return ref.invoke( methodName, NO_ARGS, new Context() );                
        }

	    //first extract data from query string (a form POST has none)
        String params[][] = HTTPUtil.getParameters( req.getQueryString() == null ? "" : req.getQueryString() );
        
        // A POST body with content is parsed like a query string. Without a query string its
        // parameters are the arguments; else its values replace those of the same query names.
        if ( posted )
        {
            //next, extract data from the posted body
	        String body2[][] = HTTPUtil.getParameters( new String( body ) );
                        
            //finally, merge
            if ( req.getQueryString() == null ) params = body2; else Strings.substitute( params, body2 );
        }
        
        //convert to string[]
        String args[] = new String[ params.length ];
        
        // The second element of each entry becomes one argument, in array order; the first element
        // is not used.
        for ( int i = 0; i < args.length; i++ )
        {
            args[ i ] = params[ i ][ 1 ];
        }
                                                                
        //invoke service
        return ref.invoke( methodName, args, new Context() );        
    }				
	
	
	/**
     * convenience wrapper for Class.forName() which omits the checked exception
     *
     * @param name the class name
	 * @return the requested Class
     */
    static Class
    classForName( String name )
    {
        // Turns the checked ClassNotFoundException into an unchecked error so callers need not
        // declare or catch it.
        try
        {
            return Class.forName( name );
            
        }
        catch( ClassNotFoundException e )
        {
			throw new NoClassDefFoundError( e.getMessage() );
        }    	            
    }
    
    
	/**
	 * handlerClass  This field holds the GetPostHandler Class instance 
     */
	static Class handlerClass;

}
