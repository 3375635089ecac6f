/*
 * Converts the schema short type to and from Java short with the writer's and reader's short
 * methods, boxing each value read into a Short tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class ShortType extends Type implements ISchemaConstants
{
public ShortType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public ShortType( String namespace )
	{
	super( namespace, "short", short.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Short; null or another class fails on the cast or unboxing.
	writer.writeShort( ((Short)object).shortValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Short( reader.readShort() ), short.class );
	}
}
