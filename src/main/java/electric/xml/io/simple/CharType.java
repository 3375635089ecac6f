/*
 * Maps Java char onto the schema unsignedShort type, whose range of 0 to 65535 covers every char
 * value, using the writer's and reader's char methods.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class CharType extends Type implements ISchemaConstants
{
public CharType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public CharType( String namespace )
	{
	super( namespace, "unsignedShort", char.class );	
	}

public boolean isMultiReference()
	{
	return false;
	}
	
public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// The object must be a Character; null or another class fails on the cast or unboxing.
	writer.writeChar( ((Character)object).charValue() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Character( reader.readChar() ), char.class );
	}
}
