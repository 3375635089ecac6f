/*
 * Converts the schema byte type to and from Java byte with the writer's and reader's byte methods,
 * boxing each value read into a Byte tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class ByteType extends Type implements ISchemaConstants
{
public ByteType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public ByteType( String namespace )
	{
	super( namespace, "byte", byte.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Byte; null or another class fails on the cast or unboxing.
	writer.writeByte( ((Byte)object).byteValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Byte( reader.readByte() ), byte.class );
	}
}
