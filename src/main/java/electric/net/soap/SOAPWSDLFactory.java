/*
 * Plugs SOAP into WSDL handling: it builds SOAP bindings and ports from parsed elements carrying
 * SOAP-namespace children, and builds them from Java methods.
 */
package electric.net.soap;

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

public class SOAPWSDLFactory implements IWSDLFactory
{
	/**
	 * Returns null when no soap:binding child is present, leaving the element unclaimed.
	 */
	public Binding newBinding( WSDL wsdl, Element element ) 
	{
		if ( element.getElement( "http://schemas.xmlsoap.org/wsdl/soap/", "binding" ) == null )
			return null;
		else
			return new SOAPBinding( wsdl, element );
	}

	public Port newPort( Service service, Element element ) 
	{
		if ( element.getElement( "http://schemas.xmlsoap.org/wsdl/soap/", "address" ) == null )
			return null;
		else
			return new SOAPPort( service, element );
	}
	
	public void addPorts( WSDL wsdl, Service service, Method[] methods, XURL location, Context context ) throws SchemaException
	{
		// The port type and binding are built from the methods and registered, but a port is added
		// only when a location is given.
		Binding binding = new SOAPBinding( wsdl, methods, context );
		wsdl.add( binding.portType );
		wsdl.add( binding );
	
		if ( location != null )
			service.addPort( new SOAPPort( service, binding, location ) );
	}
}
