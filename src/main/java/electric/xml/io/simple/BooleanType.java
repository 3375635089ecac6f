/*
 * Converts the schema boolean type to and from Java boolean through the writer's and reader's
 * boolean methods, boxing each value read into a Boolean tagged with the primitive class.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class BooleanType extends Type implements ISchemaConstants
{
public BooleanType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public BooleanType( String namespace )
	{
	super( namespace, "boolean", boolean.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Boolean; null fails with a NullPointerException and other classes with
	// a ClassCastException.
	writer.writeBoolean( ((Boolean)object).booleanValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Boolean( reader.readBoolean() ), boolean.class );
	}
}
