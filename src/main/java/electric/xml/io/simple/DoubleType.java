/*
 * Converts the schema double type to and from Java double with the writer's and reader's double
 * methods, boxing each value read into a Double tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class DoubleType extends Type implements ISchemaConstants
{
public DoubleType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public DoubleType( String namespace )
	{
	super( namespace, "double", double.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Double; null or another class fails on the cast or unboxing.
	writer.writeDouble( ((Double)object).doubleValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Double( reader.readDouble() ), double.class );
	}
}
