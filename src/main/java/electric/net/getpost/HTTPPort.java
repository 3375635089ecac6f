/*
 * Represents a WSDL port reached over HTTP, parsed from a port element or built for a binding with
 * a name ending in HttpGet or HttpPost.
 */
package electric.net.getpost;

import electric.util.XURL;
import electric.wsdl.Port;
import electric.wsdl.Service;
import electric.xml.Element;

public final class HTTPPort extends Port
{
	public XURL       location;
	
	public HTTPPort( Service service, Element data )
	{
		super( service, data );
		
		Element address = data.getElement( "address" );

		try
		{
		    location = new XURL( address.getAttributeValue( "location" ) );
		}
		catch( Exception e )
		{
		    //a missing or malformed address leaves location unset
		}
	}
	
	public HTTPPort( Service service, HTTPBinding binding, XURL location )
	{
		super( service, binding, service.wsdl.name + ( binding.get ? "HttpGet" : "HttpPost" ) );
		
		this.location = location;
	}
	
	public Element write( Element service )
	{
		Element port = super.write( service );
		
		Element address = port.addElement( "http", "address" );
		// A null location still writes an http:address element, just without a location attribute.
		if ( location != null )
			address.setAttribute( "location", location.toString() );
			
		return port;
	}
}
