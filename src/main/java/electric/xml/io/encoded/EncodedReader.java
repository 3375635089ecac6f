/*
 * Reads SOAP-encoded data from an XML element tree. The primitive readers parse an element's
 * trimmed text. readValue turns the nil, id and href attributes into Value objects that the chosen
 * Type fills in. Child readers made by getReader, getReaderAt and getReaders keep their parent's
 * Types and Values, so every reader in one tree shares a single id table. Because of that sharing,
 * a multi-referenced element is read once, and each later href to it returns the same Value.
 */
package electric.xml.io.encoded;

import electric.util.Value;
import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.simple.AnyType;

import java.io.IOException;

/**
 * The EncodedReader implements the IReader interface to read Soap information from 
 * an xml element. 
 */
public final class EncodedReader implements IReader, ISchemaConstants
{
	/**
	 * Used when no Type is given: readValue() and the readObject overloads without a Type pass it
	 * on.
	 */
	static final AnyType anyType = new AnyType();
	/**
	 * The one instance readValue returns for every nil element, rather than a new Value each time.
	 */
	static final Value NIL = new Value( null, null);
	
	Element element;
	Types types;
	/**
	 * Maps id strings to the Values read for them. Child readers share this table, so an href
	 * anywhere in the tree finds a target registered anywhere else.
	 */
	Values values;
	
	/**
	 * Constructs a EncodedReader of the root element of the given document
	 */
	public EncodedReader( Document document )
	{
		this( document.getRoot()	);
	}
	
	/**
	 * Constructs a EncodedReader of the given element
	 */
	public EncodedReader( Element element )
	{
		this( element, Types.getDefaultTypes() );
	}
	
	/**
	 * Constructs a EncodedReader of the given element and Types repository
	 */
	public EncodedReader( Element element, Types types )
	{
		this.element = element;
		this.types   = types;
		
		// Each public construction starts an empty table, so ids recorded by another reader tree
		// are not seen here.
		values       = new Values();
	}

	/**
	 * Child-reader constructor. It shares the parent's Types and Values instead of creating new
	 * ones, which is what lets href lookups work across the whole tree.
	 */
	EncodedReader( Element element, EncodedReader reader )
	{
		this.element = element;
		this.types   = reader.types;
		this.values  = reader.values;
	}
	
	public Document getDocument()
	{
		return element.getDocument();
	}
	
	public Element getElement()
	{
		return element;
	}
	
	public Element readElement( String name )
	{
		return element.getElement( name );
	}
	
	public Elements readElements( String name )
	{
		return element.getElements( name );
	}
	
	public Elements readElements()
	{
		return element.getElements();
	}
	
	public String readName()
	{
		return element.getName();
	}
	
	public Attribute readAttribute( String name )
	{
		return element.getAttribute( name );
	}
	
	public String readAttributeValue( String name )
	{
		return element.getAttributeValue( name );
	}
	
	public String readTypeAttribute()
	{
		return element.getAttributeValue( "type" );
	}
	
	public boolean isNil()
	{
		// A nil attribute counts when it is true or 1; false or 0 leaves the content to be read.
		String nil = element.getAttributeValue( "nil" );
		return "true".equals( nil ) || "1".equals( nil );
	}
	
	public IReader getReaderAt( int index )
	{
		return new EncodedReader( element.getElementAt( index ), this );
	}

	public IReader getReader( String name )
	{
		Element element = this.element.getElement( name );
		// Null when no child has this name.
		return element == null ? null : new EncodedReader( element, this );
	}
	
	public IReader[] getReaders( String name )
	{
		return getReaders( element.getElements( name ) );
	}

	public IReader[] getReaders()
	{
		return getReaders( element.getElements() );
	}
	
	/**
	 * Assumes the Elements cursor starts at the first element. size() fixes the array length and
	 * next() is called that many times, giving one reader per child in document order.
	 */
	IReader[] getReaders( Elements elements )
	{
		EncodedReader readers[] = new EncodedReader[ elements.size() ];
		
		for( int i=0; i<readers.length; i++ )
		{
			readers[ i ] = new EncodedReader( elements.next(), this );
		}
		return readers;
	}
	
	public String readText()
	{
		return element.getTextString();
	}

	public boolean readBoolean()
	{
		return readBoolean( element );
	}
	
	public boolean readBoolean( String name )
	{
		return readBoolean( element.getElement( name ) );
	}
	
	boolean readBoolean( Element element )
	{
		// Trimming lets " True " read as true. Words match in any case, but digits only as 1 or 0,
		// so "yes" or "2" throws.
		String text = element.getTextString().trim();
		
		if ( text.equalsIgnoreCase( "true" ) || text.equals( "1" ) )
		{
			return true;
		}
		else if ( text.equalsIgnoreCase( "false" ) || text.equals( "0" ) )
		{
			return false;
		}
		throw new IllegalArgumentException( "invalid value for the boolean argument. expected \"true\" or \"false\", but received - "+text );
	}
	
	public byte readByte()
	{
		return readByte( element );
	}
	
	public byte readByte( String name )
	{
		return readByte( element.getElement( name ) );
	}	

	byte readByte( Element element )
	{
		// Non-numeric or out-of-range text, such as "200", makes Byte.parseByte throw
		// NumberFormatException.
		return Byte.parseByte( element.getTextString().trim() );
	}

	public char readChar()
	{
		return readChar( element );
	}
	
	public char readChar( String name )
	{
		return readChar( element.getElement( name ) );
	}
	
	char readChar( Element element )
	{
		// The text is the character's unsignedShort number. Non-numeric text throws NumberFormatException.
		return (char)Integer.parseInt( element.getTextString().trim() );
	}
	
	public short readShort()
	{
		return readShort( element );
	}
	
	public short readShort( String name )
	{
		return readShort( element.getElement( name ) );
	}
	
	short readShort( Element element )
	{
		return Short.parseShort( element.getTextString().trim() );
	}

	public int readInt()
	{
		return readInt( element );
	}
	
	public int readInt( String name )
	{
		return readInt( element.getElement( name ) );
	}
	
	int readInt( Element element )
	{
		return Integer.parseInt( element.getTextString().trim() );
	}

	public long readLong()
	{
		return readLong( element );
	}
	
	public long readLong( String name )
	{
		return readLong( element.getElement( name ) );
	}
	
	long readLong( Element element )
	{
		return Long.parseLong( element.getTextString().trim() );
	}

	public float readFloat()
	{
		return readFloat( element );
	}

	public float readFloat( String name )
	{
		return readFloat( element.getElement( name ) );
	}
	
	float readFloat( Element element )
	{
		String text = element.getTextString().trim();

		// The schema spellings NaN, INF and -INF are matched exactly, before Float.valueOf is
		// tried, because Float.valueOf rejects "INF". Lowercase "inf" falls through to
		// Float.valueOf and throws.
		if ( text.equals( "NaN" ) )
		{
			return Float.NaN;
		}
		else if ( text.equals( "INF" ) )
		{
			return Float.POSITIVE_INFINITY;
		}
		else if ( text.equals( "-INF" ) )
		{
			return Float.NEGATIVE_INFINITY;
		}
		else
		{
			return Float.valueOf( text ).floatValue();
		}
	}

	public double readDouble()
	{
		return readDouble( element );
	}
	
	public double readDouble( String name )
	{
		return readDouble( element.getElement( name ) );
	}
	
	double readDouble( Element element )
	{
		String text = element.getTextString().trim();

		// Same special spellings as readFloat, mapped to the double constants.
		if ( text.equals( "NaN" ) )
		{
			return Double.NaN;
		}
		else if ( text.equals( "INF" ) )
		{
			return Double.POSITIVE_INFINITY;
		}
		else if ( text.equals( "-INF" ) )
		{
			return Double.NEGATIVE_INFINITY;
		}
		else
		{
			return Double.valueOf( text ).doubleValue();
		}
	}

	public String readString()
	{
		return readString( element );
	}
	
	public String readString( String name )
	{
		return readString( element.getElement( name ) );
	}
	
	String readString( Element element )
	{
		// An element with no text gives an empty string rather than null.
		String text = element.getTextString();
		return text != null ? text : "";
	}
	
	public Type getType( String name )
	{
		return types.getType( element, name );
	}
	
	public Object readObject() throws IOException
	{
		return readValue().getObject();
	}
	
	public Object readObject( String name ) throws IOException
	{
		return getReader( name ).readObject();
	}
	
	public Object readObject( Type type ) throws IOException
	{
		return readValue( type ).getObject();
	}
	
	public Object readObject( String name, Type type ) throws IOException
	{
		return getReader( name ).readObject( type );
	}
	
	public Value readValue() throws IOException
	{
		return readValue( anyType );
	}
	
	public Value readValue( Type type ) throws IOException
	{
		// Nil is checked first, so a nil element yields NIL even if it also has an id or href.
		if ( isNil() )
		{
			return NIL;
		}
		
		String id = readAttributeValue( "id" );
		
		// An element with an id is a multi-reference target read in place. Its Value is registered
		// before type.readObject fills it, so an href back to this id met during the read gets
		// this same Value.
		if ( id != null )
		{
			Value value = values.newValue( id );
			type.readObject( this, value );
			return value;			
		}
		
		String href = readAttributeValue( "href" );
		
		if ( href == null )
		{
			// No id and no href means a single reference. The Value is filled but never recorded
			// in the table.
			Value value = new Value();
			type.readObject( this, value );
			return value;
		}
		else
		{
			// skip the leading '#' of the reference
			id = href.substring( 1 );

			// For href "#id3" the key is "id3". A Value already registered under that key, whether
			// finished or still being read, is returned as is, so two hrefs to one id yield one
			// object.
			Value value = values.getValue( id );

			if ( value == null )
			{
				// The target is located by id anywhere in the document and read by a child reader
				// at that element with the requested type. It is registered before the read, so
				// references that form a cycle still resolve.
				Element element = getElement().getDocument().getElementWithId( id );
				EncodedReader reader = new EncodedReader( element, this );
				value = values.newValue( id );
				type.readObject( reader, value );
			}
			return value;			
		}
	}
}
