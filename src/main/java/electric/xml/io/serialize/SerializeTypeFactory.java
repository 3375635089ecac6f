/*
 * Creates SerializeType instances for the type registry. From a Java class, it always handles
 * ISerializable classes, and java.io.Serializable classes only when the electric.xml.io.serialize
 * system property is enabled. From a schema element, it handles a complexType whose restriction
 * base is electric:java. The third factory method never creates a type.
 */
package electric.xml.io.serialize;

import electric.util.Strings;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Type;
import electric.xml.io.Types;

public final class SerializeTypeFactory implements ITypeFactory, ISchemaConstants
{
	/**
	 * Read once when the class loads, so changing the property later has no effect;
	 * SerializeType.readObject checks the same flag.
	 */
	static final boolean serialize = serialize();
	static Class serializableClass;
	static Class iSerializableClass;

	// java.io.Serializable classes are only handled when this system property is "true" or "yes"
	static boolean serialize()
	{
		String value = System.getProperty( "electric.xml.io.serialize" );
		return "true".equalsIgnoreCase( value ) || "yes".equalsIgnoreCase( value );
	}
	
	/**
	* creates new SerializeType's
	*/
	public Type newType( Types types, Class _class )
	{
		if ( iSerializableClass == null )
			iSerializableClass = classForName( "electric.xml.io.ISerializable" );

		if ( 	iSerializableClass.isAssignableFrom( _class )
			||	((serializableClass==null? (serializableClass = classForName( "java.io.Serializable" )) : serializableClass).isAssignableFrom( _class ) && serialize) )
		{
			String packageName = Strings.getJavaPackage( _class.getName() );
			// The namespace is a fixed base with the package name and a trailing slash appended,
			// or the bare base when the class has no package.
			String namespace   = (packageName != null ? ("http://www.vendor.example/package/" + packageName) + '/' : "http://www.vendor.example/package/");
			String localName   = Strings.getLocalJavaName( _class.getName() );

			return new SerializeType( types, namespace, localName, _class );
		}
		else
			return null;
	}

	/**
	* creates a new type from the given schema element.
	*/
	public Type newType( Types types, String namespace, String name, Element element )
	{
		String base = element.getAttributeValue( SerializeType.basePath );
		// Compared as literal text, so the base must be written with the electric prefix exactly.
		if ( !"electric:java".equals( base ))
			return null;
	
		// The type name comes from the element's name attribute, not from the name parameter.
		String typeName = element.getAttributeValue( "name" );
		String className = element.getAttributeValue( SerializeType.classXPath );
		
		try
		{				
			Class _class = Reflect.getClass( getClass(), className );
			return new SerializeType( types, namespace, typeName, _class );
		}
		catch ( Exception e )
		{
			// A class that cannot be loaded is printed, and null is returned instead of a type.
			e.printStackTrace();
		}
		
		return null;
	}
	
	public Type newType( Types types, String namespace, String name )
	{
		return null;	
	}
	
	// helpers
	
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
