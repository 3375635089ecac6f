/*
 * Converts the schema long type to and from Java long with the writer's and reader's long methods,
 * boxing each value read into a Long tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class LongType extends Type implements ISchemaConstants
{
public LongType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public LongType( String namespace )
	{
	super( namespace, "long", long.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Long; null or another class fails on the cast or unboxing.
	writer.writeLong( ((Long)object).longValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Long( reader.readLong() ), long.class );
	}
}
