/*
 * Converts the schema int type to and from Java int with the writer's and reader's int methods,
 * boxing each value read into an Integer tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class IntType extends Type implements ISchemaConstants
{
public IntType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public IntType( String namespace )
	{
	super( namespace, "int", int.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be an Integer; null or another class fails on the cast or unboxing.
	writer.writeInt( ((Integer)object).intValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Integer( reader.readInt() ), int.class );
	}
}
