/*
 * Serves as the schema type that SOAP.startup maps to MIMEData, so such values are declared in
 * schemas under the XSD base64Binary type name.
 */
package electric.net.soap;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;

/**
 * MIMEType handles encoded writing and reading of MIMEData.
 */
public final class MIMEType extends Type {

	// IWriter

	public void writeObject( IWriter out, Object object ) throws IOException {
	}

	// IReader

	public void readObject( IReader in, Value object ) throws IOException {
	}

	/**
	 * The name ignores the context element and is the same fixed string for every use.
	 */
	public String getName( Element context ) {
		return "xsd:base64Binary";
	}
}
