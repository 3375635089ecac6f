/*
 * Maps Java objects to and from an element of schema type electric:java, naming the concrete class
 * in an electric:class attribute. Objects implementing ISerializable write and read their own
 * content through IWriter and IReader. Other objects are Java-serialized and stored as Base64
 * text. Reading that serialized form is allowed only when SerializeTypeFactory.serialize is set.
 * Its object stream then resolves only the classes addClasses collected from the named class, plus
 * java.* classes and primitive arrays.
 */
package electric.xml.io.serialize;

import electric.util.Base64;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.Types;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.ObjectStreamField;
import java.util.HashSet;

public final class SerializeType extends Type implements ISchemaConstants
{
	/**
	 * Paths into a complexType as written by writeSchema; SerializeTypeFactory uses them to
	 * recognise such types and recover the class name.
	 */
	static final XPath basePath = new XPath("complexContent/restriction/@base");
	static final XPath classXPath = new XPath("complexContent/restriction/attribute/@class");
	/**
	 * Loaded lazily on the first readObject call.
	 */
	static Class iSerializableClass;
	
	/**
	* an empty constructor
	*/
	public SerializeType()
	{}
	
	/**
	* Creates a new type with the given namespace and java name
	*/
	public SerializeType( Types types, String namespace, String name, Class _class )
	{
		setTypes( types );
		setNamespace( namespace );
		setName( name );
		setJavaClass( _class );
	}

	// Object
	
	public String toString()
	{
		return "SerializeType( class="+getJavaClass()+" )";
	}

	// Schema writing

	/**
	* Writes a complexType to the given element with a single
	* attribute called 'class' of type electric:class.
	*
	* @param element parent element of new type
	*/
	public void writeSchema( Element element )
	{
		Element type = element.addElement( "complexType" );
		type.setAttribute( "name", getName() );

		Element complexContent = type.addElement( "complexContent" );
		Element restriction = complexContent.addElement( "restriction" );
		restriction.setAttribute( "base", "electric:java" );

		Element attribute = restriction.addElement( "attribute" );
		attribute.setAttribute( "ref", "electric:class" );
		// The Java class name is stored in an electric-prefixed attribute, which classXPath reads
		// back.
		attribute.setAttribute( "electric", "class", getJavaName() );
	}

	/**
	* Writes the given object to an element of the type 
	* <tt>electric:java</tt>.  If the object implements ISerializable
     * then its 'write' method is invoked to allow userdefined serialization
     * of the object. Otherwise it is serialized
     * to an XML compatible string via base64 encoding.
     *
     * <pre>
     * <value xsi:type="electric:java" electric:class="example.Point">
     *   .. userdefined serialization
	 * </value>
     * </pre>
     * Or for a Serializable Object;
     * <pre>
	 * <value xsi:type="electric:java" electric:class="example.Point">
     *   ... base64 encoded serialized string
	 * </value>
	 * </pre>
	 *
     * @throws IOException
	 */
	public void writeObject( IWriter writer, Object value )
		throws IOException
	{
		// The prefix is declared on the value's own element, so xsi:type and electric:class
		// resolve wherever the element is placed.
		writer.writeNamespace( "electric", "http://www.vendor.example/" );
		writer.writeAttribute( "xsi", "type", "electric:java" );
		// Records the runtime class, which may be a subclass of this type's Java class; readObject
		// instantiates exactly this class.
		writer.writeAttribute( "electric", "class", value.getClass().getName() );
		
		// serializable to serialized streams
		if ( value instanceof ISerializable )
		{
			ISerializable serialize = (ISerializable)value;
			serialize.write( writer );
		}
		else
		{
			// The whole object graph is serialized into memory and stored as a single Base64 text
			// child.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream( bytes );
			out.writeObject( value );
			writer.writeText( Base64.toBase64( bytes.toByteArray() ) );
		}
	}
	
	/**
	* Reads an object of the type <tt>electric:java</tt>.  The 'class'
	* attribute is read for the type of the Object. If the class implements
	* ISerializable a new instance is created and passed
	* an IReader for userdefined deserialization.  Otherwise the text
	* of the element is decoded from base64 and read via object streaming, which
	* refuses the classes, other than java.* classes, that the named class and its
	* field types are not made of.
	* <br> 
	* For example,
	* <pre>
     * <value xsi:type="electric:java" electric:class="example.Point">
     *   .. userdefined deserialization
	 * </value>
     * </pre>
     * Or for a Serializable Object;
     * <pre>
     * <value xsi:type="electric:java" electric:class="example.Point">
     *   .. base64 encoded serialized string
	 * </value>
	 * </pre>
	 * 
	 * @param value where to place result.
	 * @throws IOException
	 */
	public void readObject( IReader reader, Value value )
		throws IOException
	{
		try
		{
			String className = reader.readAttributeValue( "class" );
			// The named class must resolve; if this type has a Java class, the named class must be
			// that class or a subtype, otherwise reading stops with an IOException.
			Class _class = Reflect.getClass( getClass(), className );
			Class javaClass = getJavaClass();
			if ( javaClass != null && !javaClass.isAssignableFrom( _class ) )
				throw new IOException( "class " + className + " is not assignable to " + javaClass.getName() );

			if ( iSerializableClass == null )
				iSerializableClass = classForName( "electric.xml.io.ISerializable" );
				
			if ( iSerializableClass.isAssignableFrom( _class ) )
			{
				// Needs a no-argument constructor. The instance is stored in value before any
				// reading, so an element without children still yields a default instance.
				ISerializable serializable = (ISerializable)_class.newInstance();
				value.setObject( serializable );
	
				Element element = reader.getElement();
	
				if ( element.hasElements() )
				{
					// Only the child that getReaderAt returns for index 1 is handed to the
					// object's read method.
					IReader nested = reader.getReaderAt( 1 );
					serializable.read( nested );
				}
			}
			else
			{
				// Plain serialized data is rejected unless the system property was enabled when
				// SerializeTypeFactory loaded.
				if ( !SerializeTypeFactory.serialize )
					throw new IOException( "java.io.Serializable class " + className + " is not handled unless electric.xml.io.serialize is enabled" );

				String base64 = reader.readText();
				byte[] data = Base64.fromBase64( base64 );

				ByteArrayInputStream bytes = new ByteArrayInputStream( data );
				final HashSet classes = new HashSet();
				// The allowed class names are collected before the stream is opened, because
				// resolveClass consults them for every class descriptor in the data.
				addClasses( _class, classes );
				ObjectInputStream ois = new ObjectInputStream( bytes )
				{
					// a class that an object of the named class is not made of, and that is not a java.* class
					// or an array of one or of a primitive, is refused before it is instantiated
					protected Class resolveClass( ObjectStreamClass desc ) throws IOException, ClassNotFoundException
					{
						// Strips the leading array brackets and an object-array L:
						// "[[Lexample.Point;" becomes "example.Point;" and "[I" becomes "I". A
						// remainder of length one marks a primitive array.
						String element = desc.getName().replaceFirst( "^\\[+L?", "" );
						// A descriptor passes if its exact name was collected, if its element
						// class is in a java. package, or if it is a primitive array; anything
						// else raises InvalidClassException before the class is resolved.
						if ( !classes.contains( desc.getName() ) && !element.startsWith( "java." ) && element.length() > 1 )
							throw new InvalidClassException( desc.getName(), "not part of a " + className );
						return super.resolveClass( desc );
					}
				};
				Object object = ois.readObject();
				// The top-level object must still be an instance of the named class; a null object
				// is accepted.
				if ( object != null && !_class.isInstance( object ) )
					throw new IOException( "stream object " + object.getClass().getName() + " is not a " + className );

				value.setObject( object );
			}
		}
		catch ( IOException e )
		{
			// IOExceptions, including the checks above, pass through unchanged. Other throwables,
			// such as a missing class or a failed instantiation, become an IOException that
			// carries only their toString text.
			throw e;
		}
		catch ( Throwable e )
		{
			throw new IOException( e.toString() );
		}
	}

	/**
	* Adds the names of the serializable class, its serializable superclasses, its array
	* component and the declared types of their serializable fields.
	*/
	static void addClasses( Class _class, HashSet classes )
	{
		// ObjectStreamClass.lookup returns null for classes that are not serializable, so
		// primitives, Object and other non-serializable types end the recursion.
		ObjectStreamClass stream = _class == null ? null : ObjectStreamClass.lookup( _class );
		// add returns false for a name already present, which stops cycles such as a class with a
		// field of its own type.
		if ( stream == null || !classes.add( _class.getName() ) )
			return;

		// For example, example.Point[] adds "[Lexample.Point;", then example.Point through the
		// component type, then its serializable superclasses and field types.
		addClasses( _class.getComponentType(), classes );
		addClasses( _class.getSuperclass(), classes );
		ObjectStreamField[] fields = stream.getFields();
		for ( int i = 0; i < fields.length; i++ )
			addClasses( fields[ i ].getType(), classes );
	}

	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			// Turns the checked exception into an error, so a missing class fails at first use.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
