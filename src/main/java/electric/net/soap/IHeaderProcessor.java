package electric.net.soap;

import electric.util.Context;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

/**
 * Generally SOAP header's shouldn't be used. However in the event that
 * services need to write header's then the IHeaderProcessor interface
 * should be implemented and added as a Context property to the service.
 * <p>The property name should be "headerIn".
 */
public interface IHeaderProcessor {

	/**
	 * writes any header's that you want to ouput in the SOAP response.
	 */
	public void writeHeader( IWriter out, Context context ); 

	/**
	 * Reads any header's that are sent with the SOAP request.
	 * @returns	true if the method handled a particular header, false otherwise.
	 */
	public boolean readHeader( IReader in, Context context );

} // public interface IHeaderProcessor
