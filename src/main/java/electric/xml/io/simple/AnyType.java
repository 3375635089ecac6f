/*
 * Maps the schema anyType to java.lang.Object and hands each value to the concrete Type that
 * matches it: writing finds that type from the object's runtime class and records it before the
 * content, and reading needs an xsi:type attribute to pick it.
 */
package electric.xml.io.simple;

import electric.util.Value;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;

public final class AnyType extends Type implements ISchemaConstants
{
static Class objectClass;

public AnyType()
	{
	this( "http://www.w3.org/2001/XMLSchema" );
	}
	
public AnyType( String namespace )
	{
	// Object is resolved once and cached in the static field.
	super( namespace, "anyType", objectClass == null ? (objectClass = lookupClass("java.lang.Object")) : objectClass );	
	}

public void writeObject( IWriter writer, Object object )
	throws java.io.IOException
	{
	// Null has no concrete type, so it is written as a nil marker instead.
	if( object == null )
		{
		writer.writeNil();
		}
	else
		{
		Type type = writer.getType( object.getClass() );
		
		writer.writeType( type );
		
		type.writeObject(  writer, object );
		}
	}
	
public void readObject( IReader reader, Value value )
	throws java.io.IOException
	{
	String type = reader.readTypeAttribute();
	if( type == null )
		throw new SchemaException("missing xsi:type attribute");
		
	Type instance = reader.getType( type );
	if( instance == null )
		throw new SchemaException("cannot find schema type for "+type);
		
	instance.readObject( reader, value );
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
