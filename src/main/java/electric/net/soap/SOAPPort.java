/*
 * Adds the soap:address location to a WSDL port, read from parsed XML or supplied when a port is
 * built from code, and writes it back out.
 */
package electric.net.soap;

import electric.util.XURL;
import electric.wsdl.Binding;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.xml.Element;

/**
 * SOAPPort extends Port to support the <SOAP:address> element
 */

public final class SOAPPort extends Port {
	/** soap port location */
	public XURL location;

	public SOAPPort( Service service, Element root ) {
		super( service, root );
		Element address = root.getElement( "address" );
		// A missing or unparsable location is swallowed and leaves location null, and that value
		// still becomes the WSDL endpoint.
		try {
			location = new XURL( address.getAttributeValue( "location" ) );
		} catch ( Exception ignore ) {
		}
		service.wsdl.endpoint = location;
	}

	public SOAPPort( Service service, Binding binding, XURL location ) {
		// The port is named after the WSDL plus "Soap".
		super( service, binding, service.wsdl.name + "Soap" );
		this.location = location;
	}

	public Element write( Element root ) {
		Element port = super.write( root );
		Element address = port.addElement( "soap", "address" );
		if ( location != null )
			address.setAttribute( "location", location.toString() );
		return port;
	}
}
