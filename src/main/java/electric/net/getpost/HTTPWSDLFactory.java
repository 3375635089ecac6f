/*
 * Adds HTTP GET and POST support to WSDL handling. It recognizes bindings and ports that carry
 * elements in the WSDL HTTP namespace, and when publishing it adds both binding kinds.
 */
package electric.net.getpost;

import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.IWSDLFactory;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.io.SchemaException;

import java.lang.reflect.Method;

public class HTTPWSDLFactory implements IWSDLFactory
{		
	public Binding
	newBinding( WSDL wsdl, Element binding )
	{
	    Element http = binding.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "binding" );
	    
		if ( http == null )
		{
			return null;
		}
												
		// Only an exact "GET" verb yields a GET binding; any other verb, or none, yields POST.
		return new HTTPBinding( wsdl, binding, "GET".equals( http.getAttributeValue( "verb" ) ) );
	}

	public Port
	newPort( Service service, Element port )
	{							
	    // Returns null for a port without an http:address, so it is not read as HTTP.
	    if ( port.getElement( "http://schemas.xmlsoap.org/wsdl/http/", "address" ) == null )
	    {
	        return null;
	    }
		
		return new HTTPPort( service, port );
	}
	
	/**
	 * creates both an HttpGet and an HttpPost binding, each with its own port type.
	 */
	public void
	addPorts( WSDL wsdl, Service service, Method methods[], XURL location, Context context ) 
	    
	    throws SchemaException
	{
	    //create HttpGet binding		
		HTTPBinding httpGet = new HTTPBinding( wsdl, methods, true, "HttpGet" );		
		// Each binding has its own port type, so both are added to the WSDL.
		wsdl.add( httpGet.portType );
		wsdl.add( httpGet );
		
		// Without a location the bindings are still published, but no ports are added.
		if ( location != null )
		{
			service.addPort( new HTTPPort( service, httpGet, location ) );
		}
							
		//create HttpPost binding		
		HTTPBinding httpPost = new HTTPBinding( wsdl, methods, false, "HttpPost" );		
		wsdl.add( httpPost.portType );
		wsdl.add( httpPost );
		
		if ( location != null )
		{
			service.addPort( new HTTPPort( service, httpPost, location ) );
		}	    
	}
}
