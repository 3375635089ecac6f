/*
 * Converts the schema float type to and from Java float with the writer's and reader's float
 * methods, boxing each value read into a Float tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class FloatType extends Type implements ISchemaConstants
{
public FloatType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public FloatType( String namespace )
	{
	super( namespace, "float", float.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Float; null or another class fails on the cast or unboxing.
	writer.writeFloat( ((Float)object).floatValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Float( reader.readFloat() ), float.class );
	}
}
