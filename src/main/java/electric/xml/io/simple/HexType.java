/*
 * Maps hexBinary to electric.util.Hex: writing tags the element as xsd:hexBinary and emits the
 * object's toString text, and reading wraps the raw element text in a new Hex.
 */
package electric.xml.io.simple;

import electric.util.Hex;
import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

public final class HexType extends Type implements ISchemaConstants
{
static Class hexClass;

public HexType( String namespace )
	{
	// The Hex class is resolved by name once and cached; if it cannot be found, the lookup throws
	// NoClassDefFoundError.
	super( namespace, "hexBinary", hexClass == null ? (hexClass = lookupClass("electric.util.Hex")) : hexClass );	
	}

public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	writer.writeType( "xsd:hexBinary" );
	writer.writeText( object.toString() );
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	value.setObject( new Hex(reader.readText()) );
	}
static Class lookupClass( String className )
	{
	try
		{
		return Class.forName( className );
		}
	catch( ClassNotFoundException e )
		{
		throw new NoClassDefFoundError( e.getMessage() ); 
		}
	}	
}
