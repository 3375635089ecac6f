package electric.net.soap;

/**
 * Implementing this interface tells the GLUE infrastructure
 * what the SOAPAction value should be for a service.
 */
public interface ISOAPAction {

	/**
	 * Returns the SOAPAction value for a particular method.
	 */
	public String getSOAPAction( SOAPOperation operation );
}
