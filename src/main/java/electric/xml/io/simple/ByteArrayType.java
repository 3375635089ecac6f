/*
 * Encodes byte arrays as base64Binary: writing tags the element with xsi:type xsd:base64Binary and
 * emits the Base64 text, and reading trims the text and decodes it.
 */
package electric.xml.io.simple;

import electric.util.Base64;
import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class ByteArrayType extends Type implements ISchemaConstants
{
static final Class BYTE_ARRAY_CLASS = new byte[0].getClass();
static final byte[] NO_BYTES = new byte[0];

public ByteArrayType( String namespace )
	{
	super( namespace, "base64Binary", BYTE_ARRAY_CLASS );	
	setJavaName( "byte[]" );
	}

public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	writer.writeAttribute( "xsi", "type", "xsd:base64Binary" );
	byte[] bytes = (byte[])object;
	// An empty array writes no text at all.
	if( bytes.length > 0 )
		writer.writeText( Base64.toBase64( bytes ) );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	String string = reader.readString().trim();
	// Empty or whitespace-only text reads back as the shared empty array, which matches what
	// writing an empty array produces.
	value.setObject( string.length() == 0 ? NO_BYTES : Base64.fromBase64( string ) );
	}
}
