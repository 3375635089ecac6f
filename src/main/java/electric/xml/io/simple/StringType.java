/*
 * Binds the schema string type of a given namespace to java.lang.String. Values pass straight
 * through the writer's and reader's string methods, with no multi-reference handling.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class StringType extends Type implements ISchemaConstants
{
public StringType( String namespace )
	{
	super( namespace, "string", String.class );	
	}

/**
 * Strings are written inline; a null string is written as nil.
 */
public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	writer.writeString( (String)object );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	// The value is tagged with String.class as its Java type.
	value.setObject( reader.readString(), String.class );
	}
}
