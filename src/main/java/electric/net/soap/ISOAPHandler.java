package electric.net.soap;

import electric.xml.Document;

/**
 * Handles SOAP requests in raw SOAP form.
 */
public interface ISOAPHandler {

	/**
	 * Invoke a SOAP service reference.
	 * @param	hasSoapAction	true if a SOAPAction value is present. This value may be ignored.
	 * @return	the response document which will later be sent back to the client.
	 */
	public Document invoke( Document document , boolean hasSoapAction ) throws SOAPException;
}
