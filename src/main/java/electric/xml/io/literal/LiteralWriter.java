/*
 * Builds XML element trees for the literal mapping, mirroring LiteralReader. Each writer wraps one
 * element and a Types registry. The writeElement variants add a child and return a new writer for
 * it that shares the registry. Primitive writes append text, using "INF" and "-INF" for infinities
 * so the reader can map them back, and writeNil marks the element with xsi:nil="1". Object writes
 * either go to the shared AnyType or, when a Type is given, call that type's writeObject with this
 * writer, which then writes attributes, text and children back through these methods.
 */
package electric.xml.io.literal;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Text;
import electric.xml.XMLDecl;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.simple.AnyType;

import java.io.IOException;

public final class LiteralWriter implements IWriter, ISchemaConstants
{
	/**
	 * Used by writeObject(Object) to decide how an untyped value is written; one static instance
	 * serves all writers.
	 */
	static final AnyType anyType = new AnyType();

	/**
	 * Target element: the name and attribute setters change it, and writeElement adds children to
	 * it.
	 */
	Element element;
	Types   types;

	/**
	* Creates a new writer with the given document root name and a namespace mapping
	* for the standard XML Schema namespace
	*
	* namespace 'xsi' -> http://www.w3.org/2001/XMLSchema-instance
	* namespace 'xsd' -> http://www.w3.org/2001/XMLSchema
	* namespace 'soapenc' -> http://schemas.xmlsoap.org/soap/encoding/
	*
	* @param root document root name
	*/
	public LiteralWriter( String root )
	{
		// Starts a fresh document with an XML declaration placed ahead of the root element.
		Document doc = new Document();
		doc.addChild( new XMLDecl( Document.DECLARATION ) );
		this.element = doc.setRoot( root );
		// Declared on the root so that the xsi attributes written by writeType and writeNil in any
		// descendant element are in scope.
		this.element.setNamespace( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
		this.element.setNamespace( "xsd", "http://www.w3.org/2001/XMLSchema" );
		this.element.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		this.types = Types.getDefaultTypes();
	}
	
	/**
	* Creates a new output for the given element.
	* @param element output destination
	*/
	public LiteralWriter( Element element )
	{
		this( element, Types.getDefaultTypes() );
	}
	
	/**
	* Creates a new output for the given element.
	* @param element output destination
	* @param types the type registry to use when writing objects
	*/
	public LiteralWriter( Element element, Types types )
	{
		this.element = element;
		this.types   = types;
	}
	
	/**
	 * Child constructor: reuses the parent's registry.
	 */
	LiteralWriter( Element element, LiteralWriter writer )
	{
		this.element = element;
		this.types   = writer.types;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// IWriter
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	* Returns the document of the element which this writer is writing to.
	*/
	public Document getDocument()
	{
		return element.getDocument();
	}
	
	/**
	* Returns the element which this writer is writing to.
	*/
	public Element getElement()
	{
		return element;
	}
	
	/**
	* Creates a new child of this element.
	*
	* @return a writer for the new element
	*/
	public IWriter writeElement()
	{
		// Adds an unnamed child; writeName on the returned writer can name it later.
		return new LiteralWriter( element.addElement(), this );
	}
	
	/**
	* Adds a non-namespaced element with the given name.
	*
	* @param name the name of the new element
	*/
	public IWriter writeElement( String name )
	{
		return new LiteralWriter( element.addElement( name ), this );
	}
	
	/**
	* Adds a namespaced element with the given name and namespace.
	*
	* @param name the name of the new element
	* @param namespace the namespace of the new element
	*/
	public IWriter writeElement( String name, String namespace )
	{
		return new LiteralWriter( element.addElement( name, namespace ), this );
	}
	
	/**
	* Adds the given element
	*
	* @param element the element to be added
	*/
	public IWriter writeElement( Element element )
	{
		return new LiteralWriter( this.element.addElement( element ), this );
	}
	
	/**
	* Sets the name of this element to the given non-namespaced value.
	*
	* @param name the new name
	*/
	public IWriter writeName( String name )
	{
		element.setName( name );
		// Returns this writer so that setter calls can be chained.
		return this;
	}
	
	/**
	* Sets the name of this element to the given namespaced value.
	*
	* @param name the new namespaced name
	* @param namespace the new namespace
	*/
	public IWriter writeName( String name, String namespace )
	{
		element.setName( name, namespace );
		return this;
	}
	
	/**
	* Sets an attribute with the given non-namespaced name
	*
	* @param name the name of the new attribute
	* @param value the value of the new attribute
	*/
	public IWriter writeAttribute( String name, String value )
	{
		element.setAttribute( name, value );
		return this;
	}
	
	/**
	* Adds a new namespaced attribute.
	*
	* @param prefix the namespace prefix of the new attribute
	* @param name the name of the new attribute
	* @param value the value of the new attribute
	*/
	public IWriter writeAttribute( String prefix, String name, String value )
	{
		element.setAttribute( prefix, name, value );
		return this;
	}
	
	/**
	* Adds a namespace with the given prefix and namespace URI
	*/
	public IWriter writeNamespace( String prefix, String namespace )
	{
		element.setNamespace( prefix, namespace );
		return this;
	}
	
	/**
	* Writes an <tt>xsi:type</tt> attribute.
	*
	* @param type type associated with the element
	*/
	public IWriter writeType( Type type )
		throws IOException
	{
		// The type supplies its qualified name relative to this element, stored as xsi:type. Only
		// the root-name constructor declares the xsi prefix, so with the other constructors the
		// caller must have declared it.
		String qname = type.getName( element );
		element.setAttribute( "xsi", "type", qname );
		return this;
	}
	
	/**
	* Writes no attribute for primitive values.
	*
	* @param type represents the type of object being written.
	*/
	public IWriter writeType( String type )
		throws IOException
	{
		return this;
	}
	
	/**
	* Returns the mapped type for the given java class.
	*
	* @param _class java class
	* @throws SchemaException
	* @return the mapped type
	*/
	public Type getType( Class _class )
		throws SchemaException
	{
		// The mapping comes from the registry, whose lookup may raise SchemaException.
		return types.getTypeForJavaClass( _class );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Primitive mutators
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Adds the given text to this element.
	*/
	public void writeText( String value )
	{
		// A null value adds nothing, leaving the element without a text child.
		if ( value != null )
			element.addChild( new Text( value ) );
	}
	
	/**
	* Writes this element as a boolean.
	* @param value value to write
	*/
	public void writeBoolean( boolean value )
	{
		writeBoolean( element, value );
	}

	/**
	* Writes an element with the given path name as a boolean
	* @param name a path name
	* @param value value to write
	*/
	public void writeBoolean( String name, boolean value )
	{
		// Named overloads first add a new child with that name and write into it; calling one
		// twice with the same name produces two sibling elements.
		writeBoolean( element.addElement( name ), value );
	}

	void writeBoolean( Element element, boolean value )
	{
		// Always writes lowercase "true" or "false", both of which readBoolean accepts.
		element.addChild( new Text( value ? "true" : "false" ) );
	}
	
	/**
	* Writes this element as a char.
	* @param value value to write
	*/
	public void writeChar( char value )
	{
		writeChar( element, value );
	}

	/**
	* Writes an element with the given path name as a char 
	* @param name a path name
	* @param value value to write
	*/
	public void writeChar( String name, char value )
	{
		writeChar( element.addElement( name ), value );
	}

	void writeChar( Element element, char value )
	{
		// Writes the numeric code, not the character itself: 'A' becomes "65", which readChar
		// parses back.
		element.addChild( new Text( Integer.toString( value ) ) );
	}
	
	/**
	* Writes this element as a byte.
	* @param value value to write
	*/
	public void writeByte( byte value )
	{
		writeByte( element, value );
	}

	/**
	* Writes an element with the given path name as a byte
	* @param name a path name
	* @param value value to write
	*/
	public void writeByte( String name, byte value )
	{
		writeByte( element.addElement( name ), value );
	}
	
	void writeByte( Element element, byte value )
	{
		element.addChild( new Text( Byte.toString(value) ) );
	}

	/**
	* Writes this element as a short.
	* @param value value to write
	*/
	public void writeShort( short value )
	{
		writeShort( element, value );
	}

	/**
	* Writes an element with the given path name as a short
	* @param name a path name
	* @param value value to write
	*/
	public void writeShort( String name, short value )
	{
		writeShort( element.addElement( name ), value );
	}

	void writeShort( Element element, short value )
	{
		element.addChild( new Text( Short.toString( value ) ) );
	}
	
	/**
	* Writes this element as an int.
	* @param value value to write
	*/
	public void writeInt( int value )
	{
		writeInt( element, value );
	}

	/**
	* Writes an element with the given path name as an int
	* @param name a path name
	* @param value value to write
	*/
	public void writeInt( String name, int value )
	{
		writeInt( element.addElement( name ), value );
	}
	
	void writeInt( Element element, int value )
	{
		element.addChild( new Text( Integer.toString(value) ) );
	}

	/**
	* Writes this element as a long.
	* @param value value to write
	*/
	public void writeLong( long value )
	{
		writeLong( element, value );
	}

	/**
	* Writes an element with the given path name as a long,
	* @param name a path name
	* @param value value to write
	*/
	public void writeLong( String name, long value )
	{
		writeLong( element.addElement( name ), value );
	}

	void writeLong( Element element, long value )
	{
		element.addChild( new Text( Long.toString(value) ) );
	}
	
	/**
	* Writes this element as a float.
	* @param value value to write
	*/
	public void writeFloat( float value )
	{
		writeFloat( element, value );
	}

	/**
	* Writes an element with the given path name as a float,
	* @param name a path name
	* @param value value to write
	*/
	public void writeFloat( String name, float value )
	{
		writeFloat( element.addElement( name ), value );
	}
	
	void writeFloat( Element element, float value )
	{
		// Infinities use "INF" and "-INF", which readFloat maps back; NaN falls through to
		// Float.toString, which yields "NaN", a token readFloat also checks.
		if ( value == Float.POSITIVE_INFINITY )
			element.addChild( new Text( "INF" ));
		else 
		if ( value == Float.NEGATIVE_INFINITY )
			element.addChild( new Text( "-INF" ));
		else
		{
			// Float.toString may use exponent form, e.g. 1.0E10, which Float.valueOf parses back
			// to the same value.
			element.addChild( new Text( Float.toString(value) ) );
		}
	}
	
	/**
	* Writes this element as a double.
	* @param value value to write
	*/	
	public void writeDouble( double value )
	{
		writeDouble( element, value );
	}

	/**
	* Writes an element with the given path name as a double,
	* @param name a path name
	* @param value value to write
	*/
	public void writeDouble( String name, double value )
	{
		writeDouble( element.addElement( name ), value );
	}
	
	void writeDouble( Element element, double value )
	{
		// Same mapping as writeFloat, for doubles.
		if ( value == Double.POSITIVE_INFINITY )
			element.addChild( new Text( "INF" ));
		else 
		if ( value == Double.NEGATIVE_INFINITY )
			element.addChild( new Text( "-INF" ));
		else
		{
			element.addChild( new Text( Double.toString(value) ) );
		}
	}

	/** 
	* Writes this element as a String.
	* @param value value to write
	*/
	public void writeString( String value )
	{
		writeString( element, value );
	}

	/**
	* Writes an element with the given path name as a String
	* @param name a path name
	* @param value value to write
	*/
	public void writeString( String name, String value )
	{
		writeString( element.addElement( name ), value );
	}
	
	void writeString( Element element, String value )
	{
		// Null adds no text; with the named overload the child element is still created, so a null
		// string is written as an empty element rather than as nil.
		if ( value != null )
			element.addChild( new Text( value ) );
	}

	/**
	* Sets the element to be nil
	*/
	public void writeNil()
	{
		// Uses "1", one of the two values LiteralReader.isNil accepts; existing text or children
		// are left in place.
		element.setAttribute( "xsi", "nil", "1" );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Object mutators
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Writes an Object to an element with the given path name
	* @param name a path name
	* @param value object to write
	*/
	public void writeObject( String name, Object value )
		throws IOException
	{
		// The child writer handles the value, so any xsi:type or nil marking lands on the child,
		// not on this element.
		writeElement( name ).writeObject( value );
	}

	/**
	* Writes this element as an Object.
	*
	* @param value object to write
	*/
	public void writeObject( Object value )
		throws IOException
	{
		// The value goes straight to the shared AnyType with this writer as target; unlike
		// writeObject(Object, Type), null is not checked here.
		anyType.writeObject( this, value );
	}
	
	/**
	* Writes a child element as an Object of given type
	*
	* @param name path name of element to write
	* @param value object to write, can be null
	* @param type a type to map the Object to
	*/
	public void writeObject( String name, Object value, Type type )
		throws IOException
	{
		writeElement( name ).writeObject( value, type );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Value mutators
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Writes this element as an Object of given type, or as nil if the object is null.
	*
	* @param value object to write
	* @param type the type to write the object with
	*/
	public void writeObject( Object value, Type type )
		throws IOException
	{
		// Null becomes xsi:nil, so the type is never asked to write a null value.
		if ( value == null )
			writeNil();
		else
			type.writeObject( this, value );
	}
}
