package electric.xml.io.encoded;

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

/**
 * An EncodedWriter implements the IWriter interface for constructing xml elements 
 * to serialize Soap objects
 */
public final class EncodedWriter implements IWriter, ISchemaConstants
{
	Element element;
	Types   types;
	Ids     ids;
	
	/**
	 * Constructs a new EncodedWriter 
	 */
	public EncodedWriter( String name )
	{
		this( name, "http://www.w3.org/2001/XMLSchema" );
	}

	/**
	 * Construct a new EncodedWriter with the given name and schema
	 */
	public EncodedWriter( String name, String namespaceUri )
	{
		Document document = new Document();
		// The declaration is added before the root so it precedes it in the document.
		document.addChild( new XMLDecl( Document.DECLARATION ) );
		init( document.setRoot( name ), namespaceUri );
	}
	
	/**
	 * Constructs a new EncodedWriter at the specified element
	 */
	public EncodedWriter( Element element )
	{
		this( element, "http://www.w3.org/2001/XMLSchema" );
	}

	/**
	 * Constructs a new EncodedWriter at the specified element
	 */
	public EncodedWriter( Element element, String namespaceUri )
	{
		init( element, namespaceUri );
	}

	/**
	 * Constructs a new EncodedWriter at the specified element and using 
	 * the given Types repository.
	 */
	public EncodedWriter( Element element, Types types )
	{
		this(  element, types, null );
	}

	/**
	 * Constructs a new EncodedWriter at the specified element and using 
	 * the given Types repository.
	 */
	public EncodedWriter( Element element, Types types, Element root )
	{
		this.element = element;
		this.types   = types;
		// These constructors declare no xsi, xsd or soapenc namespaces. A null root keeps
		// multi-reference bodies inline.
		ids = new Ids( root );
	}

	EncodedWriter( Element element, EncodedWriter writer )
	{
		this.element = element;
		this.types   = writer.types;
		// Child writers share types and the id table, so one object anywhere in the tree gets one
		// id.
		this.ids     = writer.ids;
	}
	
	void init( Element element, String namespaceUri )
	{
		this.element = element;
		this.types = Types.getDefaultTypes();
		// A root-less Ids keeps every multi-reference body inline at its first occurrence.
		ids   = new Ids( null );
		
		// The xsi URI is the schema URI with "-instance" appended. The xsd and soapenc prefixes
		// are what the xsi:type values and soapenc:root below rely on.
		element.setNamespace( "xsi", namespaceUri + "-instance" );
		element.setNamespace( "xsd", namespaceUri );
		element.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#getDocument()
	 */
	public Document getDocument()
	{
		return element.getDocument();
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#getElement()
	 */
	public Element getElement()
	{
		return element;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeElement()
	 */
	public IWriter writeElement()
	{
		return new EncodedWriter( element.addElement(), this );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeElement(java.lang.String)
	 */
	public IWriter writeElement( String name )
	{
		return new EncodedWriter( element.addElement( name ), this );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeElement(java.lang.String, java.lang.String)
	 */
	public IWriter writeElement( String name, String uri )
	{
		return new EncodedWriter( element.addElement( name, uri ), this );		
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeElement(electric.xml.Element)
	 */
	public IWriter writeElement( Element element )
	{
		return new EncodedWriter( this.element.addElement( element ), this );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeName(java.lang.String)
	 */
	public IWriter writeName( String name )
	{
		this.element.setName( name );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeName(java.lang.String, java.lang.String)
	 */
	public IWriter writeName( String name, String uri )
	{
		this.element.setName( name, uri );
		return this;		
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeAttribute(java.lang.String, java.lang.String)
	 */
	public IWriter writeAttribute( String name, String value )
	{
		this.element.setAttribute( name, value );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeAttribute(java.lang.String, java.lang.String, java.lang.String)
	 */
	public IWriter writeAttribute( String prefix, String name, String value )
	{
		this.element.setAttribute( prefix, name, value );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeNamespace(java.lang.String, java.lang.String)
	 */
	public IWriter writeNamespace( String prefix, String uri )
	{
		element.setNamespace( prefix, uri );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeType(electric.xml.io.Type)
	 */
	public IWriter writeType( Type type ) throws IOException
	{
		return writeType( type.getName( element ) );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeType(java.lang.String)
	 */
	public IWriter writeType( String typeName ) throws IOException
	{
		element.setAttribute( "xsi", "type", typeName );
		return this;
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#getType(java.lang.Class)
	 */
	public Type getType( Class c ) throws SchemaException
	{
		return types.getTypeForJavaClass( c );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeText(java.lang.String)
	 */
	public void writeText( String text )
	{
		// Null text adds nothing and leaves the element empty.
		if ( text != null )
		{
			element.addChild( new Text( text ) );
		}
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeBoolean(boolean)
	 */
	public void writeBoolean( boolean value )
	{
		writeBoolean( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeBoolean(java.lang.String, boolean)
	 */
	public void writeBoolean( String name, boolean value )
	{
		writeBoolean( element.addElement( name ), value );
	}
	
	void writeBoolean( Element element, boolean value )
	{
		element.setAttribute( "xsi", "type", "xsd:boolean" );
		// readBoolean accepts these spellings back, along with 1 and 0.
		element.addChild( new Text( value ? "true" : "false" ) );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeChar(char)
	 */
	public void writeChar( char value )
	{
		writeChar( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeChar(java.lang.String, char)
	 */
	public void writeChar( String name, char value )
	{
		writeChar( element.addElement( name ), value );
	}

	void writeChar( Element element, char value  )
	{
		element.setAttribute( "xsi", "type", "xsd:unsignedShort" );
		// The text is the character's number, as unsignedShort asks, which readChar parses back.
		element.addChild( new Text( Integer.toString( value ) ) );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeByte(byte)
	 */
	public void writeByte( byte value )
	{
		writeByte( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeByte(java.lang.String, byte)
	 */
	public void writeByte( String name, byte value )
	{
		writeByte( element.addElement( name ), value );
	}
	
	void writeByte( Element element, byte value )
	{
		element.setAttribute( "xsi", "type", "xsd:byte" );
		element.addChild( new Text( Byte.toString( value ) ) );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeShort(short)
	 */
	public void writeShort( short value )
	{
		writeShort( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeShort(java.lang.String, short)
	 */
	public void writeShort( String name, short value )
	{
		writeShort( element.addElement( name ), value );
	}
	
	void writeShort( Element element, short value )
	{
		element.setAttribute( "xsi", "type", "xsd:short" );
		element.addChild( new Text( Short.toString(value) ) );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeInt(int)
	 */
	public void writeInt( int value )
	{
		writeInt( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeInt(java.lang.String, int)
	 */
	public void writeInt( String name, int value )
	{
		writeInt( element.addElement( name ), value );
	}
	
	void writeInt( Element element, int value )
	{
		element.setAttribute( "xsi", "type", "xsd:int" );
		element.addChild( new Text( Integer.toString(value) ) );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeLong(long)
	 */
	public void writeLong( long value )
	{
		writeLong( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeLong(java.lang.String, long)
	 */
	public void writeLong( String name, long value )
	{
		writeLong( element.addElement( name ), value );
	}
	
	void writeLong( Element element, long value )
	{
		element.setAttribute( "xsi", "type", "xsd:long" );
		element.addChild( new Text( Long.toString( value ) ) );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeFloat(float)
	 */
	public void writeFloat( float value )
	{
		writeFloat( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeFloat(java.lang.String, float)
	 */
	public void writeFloat( String name, float value )
	{
		writeFloat( element.addElement( name ), value );
	}

	void writeFloat( Element element, float value )
	{
		element.setAttribute( "xsi", "type", "xsd:float" );

		// Infinities use the INF and -INF spellings that readFloat maps back. NaN goes through
		// Float.toString as "NaN", which readFloat also maps.
		if ( value == Float.POSITIVE_INFINITY )
		{
			element.addChild( new Text( "INF" ) );
		}
		else if ( value == Float.NEGATIVE_INFINITY )
		{
			element.addChild( new Text( "-INF" ) );
		}
		else
		{
			element.addChild( new Text( Float.toString( value ) ) );
		}
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeDouble(double)
	 */
	public void writeDouble( double value )
	{
		writeDouble( element, value );
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeDouble(java.lang.String, double)
	 */
	public void writeDouble( String name, double value )
	{
		writeDouble( element.addElement( name ), value );
	}

	void writeDouble( Element element, double value )
	{
		element.setAttribute( "xsi", "type", "xsd:double" );

		// These are the same spellings as in writeFloat, matched by readDouble.
		if ( value == Double.POSITIVE_INFINITY )
		{
			element.addChild( new Text( "INF" ) );
		}
		else if ( value == Double.NEGATIVE_INFINITY )
		{
			element.addChild( new Text( "-INF" ) );
		}
		else
		{
			element.addChild( new Text( Double.toString( value ) ) );
		}
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeString(java.lang.String, java.lang.String)
	 */
	public void writeString( String name, String value )
	{
		writeString( element.addElement( name ), value );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeString(java.lang.String)
	 */
	public void writeString( String value )
	{
		writeString( element, value );
	}
	
	void writeString( Element element, String value )
	{
		// The type is set even for null, so null becomes a typed element with no text, not nil.
		element.setAttribute( "xsi", "type", "xsd:string" );
		if ( value != null )
		{
			element.addChild( new Text( value ) );
		}
	}
	
	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeNil()
	 */
	public void writeNil()
	{
		// EncodedReader.isNil reads "1" as nil, as it does "true".
		element.setAttribute( "xsi", "nil", "1" );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeObject(java.lang.String, java.lang.Object)
	 */
	public void writeObject( String name, Object o ) throws IOException
	{
		// The object is written on a new child element named name.
		writeElement( name ).writeObject( o );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeObject(java.lang.Object)
	 */
	public void writeObject( Object o ) throws IOException
	{
		if ( o == null )
		{
			writeNil();			
		}
		else
		{
			writeObject( o, getType( o.getClass() ) );
		}
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeObject(java.lang.String, java.lang.Object, electric.xml.io.Type)
	 */
	public void writeObject( String name, Object o, Type type ) throws IOException
	{
		writeElement( name ).writeObject( o, type );
	}

	/* (non-Javadoc)
	 * @see electric.xml.io.IWriter#writeObject(java.lang.Object, electric.xml.io.Type)
	 */
	public void writeObject( Object o, Type type ) throws IOException
	{
		// Null becomes xsi:nil. AnyType is replaced by the type of the runtime class and checked
		// again. Other single-reference types are written inline with xsi:type.
		if ( o == null )
		{
			writeNil();
		}		
		else if ( type  instanceof AnyType )
		{
			// This recurses with the runtime class's type, so xsi:type names the concrete type
			// rather than anyType.
			writeObject( o, getType( o.getClass() ) );
		}
		else if ( !type.isMultiReference() )
		{
			writeType( type );
			type.writeObject( this, o );
		}
		else
		{
			Integer id = ids.getId( o );
			
			if ( id != null )
			{
				// An object already seen gets only a reference, such as "#id0". EncodedReader
				// strips the '#' to find "id0".
				writeAttribute( "href", "#id" + id );
			}
			else
			{
				// The id is assigned before the body is written, so a cycle back to o writes an
				// href instead of recursing without end. Ids count from 0 in first-seen order, so
				// the third new object is written as "id2".
				id = ids.newId( o );
				
				// With no root, the body stays inline at the first occurrence. With a root, the
				// body goes under the root as a child named "id<n>", marked soapenc:root="0", and
				// only an href is left here.
				if ( ids.root == null )
				{
					writeAttribute( "id", "id" + id );
					writeType( type );
					type.writeObject( this, o );
				}
				else
				{
					// write a reference here and the object itself under the root
					writeAttribute( "href", "#id" + id );
					Element element = ids.root.addElement( "id" + id );
					element.setAttribute( "id", "id" + id );
					element.setAttribute( "soapenc", "root", "0" );
					EncodedWriter writer = new EncodedWriter( element, this );
					writer.writeType( type );
					type.writeObject( writer, o );
				}
			}
		}
	}
}
