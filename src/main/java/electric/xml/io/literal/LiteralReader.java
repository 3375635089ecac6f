/*
 * Reads values back out of an XML element tree for the literal mapping. Each reader wraps one
 * element and a Types registry, and the child readers made by getReader, getReaderAt and
 * getReaders share that registry. Primitive reads parse the element's text. Float and double reads
 * also accept the tokens NaN, INF and -INF that LiteralWriter produces. Object reads go through
 * readValue: an element whose nil attribute is "true" or "1" yields the shared NIL value, and any
 * other element has a Type fill a fresh Value by calling back into this reader.
 */
package electric.xml.io.literal;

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

public final class LiteralReader implements IReader, ISchemaConstants
{
	/**
	 * Type used by readValue() and readObject() when the caller names none; a single static
	 * instance serves every reader.
	 */
	static final AnyType anyType = new AnyType();
	/**
	 * Shared result for every nil element: all nil reads receive this same instance, so changing
	 * it would affect every later nil read.
	 */
	static final Value NIL = new Value(null,null);

	/**
	 * Accessors without a name argument work on this element; the name-taking ones look up its
	 * children.
	 */
	Element 		   element;
	/**
	 * Registry consulted by getType; it is handed unchanged to every child reader.
	 */
	Types 			   types;

	/**
	* Creates a new reader for the given document
	* @param document
	*/
	public LiteralReader( Document document )
	{
		this( document.getRoot() );
	}
	
	/**
	* Creates a new reader for the given element
	* @param element an element to read from
	*/
	public LiteralReader( Element element )
	{
		// Falls back to the shared registry from Types.getDefaultTypes().
		this( element, Types.getDefaultTypes() );
	}
	
	/**
	* Creates a new reader for the given element and types
	* @param element an element to read from
	* @param types the type registry to use when reading objects
	*/
	public LiteralReader( Element element, Types types )
	{
		this.element = element;
		this.types   = types;
	}
	
	/**
	 * Child constructor: keeps the parent's registry so a whole tree of readers resolves types
	 * against the same Types.
	 */
	LiteralReader( Element element, LiteralReader reader )
	{
		this.element = element;
		this.types   = reader.types;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// IReader
	//////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	* Returns the document associated with this reader.
	*/
	public Document getDocument()
	{
		return element.getDocument();
	}
	
	/**
	* Returns the element associated with this reader.
	*/
	public Element getElement()
	{
		return element;
	}	
	
	/**
	* Returns the child element of this element at the given path.
	*
	* @param name local element name
	* @return the element specified by the path
	*/	
	public Element readElement( String name )
	{
		return element.getElement( name );
	}
	
	/**
	* Returns the elements matching the given path.
	*
	* @param name the path of the element
	*
	* @return the matching elements
	*/
	public Elements readElements( String name )
	{
		return element.getElements( name );
	}

	/**
	* Returns all child element of this element
	*
	* @return all child element of this element
	*/
	public Elements readElements()
	{
		return element.getElements();
	}
	
	/**
	* Returns the name of this element.
	*
	* @return this element's name
	*/	
	public String readName()
	{
		return element.getName();
	}
	
	/**
	* Finds the attribute with the given path, where the path can be of the form
	* <tt>prefix:name</tt>, or just <tt>name</tt>.
	* 
	* @param name the name or path of an attribute
	* @return null if no matching attribute can be found
	*/
	public Attribute readAttribute( String name )
	{
		return element.getAttribute( name );
	}
	
	/**
	* Returns the value of the attribute at the given path.
	* @param name the path of the attribute
	* @return the value of the attribute
	*/
	public String readAttributeValue( String name )
	{
		return element.getAttributeValue( name );
	}
	
	/**
	* Returns the value of the type attribute.
	* @return the value of the type attribute.
	*/
	public String readTypeAttribute()
	{
		// Looks up "type" by its plain name; no prefix such as xsi is passed in.
		return element.getAttributeValue( "type" );
	}
	
	/**
	* Return true if this element is nil, otherwise false
	*/
	public boolean isNil()
	{
		// Only "true" or "1" count, compared case-sensitively; the comparisons start from the
		// literals, so a null value simply yields false. LiteralWriter.writeNil writes "1".
		String nil = element.getAttributeValue( "nil" );
		return "true".equals( nil ) || "1".equals( nil );
	}
	
	/**
	* Returns a reader for the child element at the specified index.
	*
	* @param index position of element to return
	* @return IReader
	*/
	public IReader getReaderAt( int index )
	{
		// The new reader shares this reader's registry through the package constructor.
		return new LiteralReader( element.getElementAt( index ), this );
	}
	
	/**
	* Returns a reader for the child element at the specified path. Returns null if the element does not exist.
	*
	* @param name path of child element to return
	* @return null if the element does not exist
	*/
	public IReader getReader( String name )
	{
		// A missing child is reported as null here, whereas the primitive and readObject(name)
		// overloads use the lookup result directly.
		Element element = this.element.getElement( name );
		return element == null ? null : new LiteralReader( element, this );
	}
	
	/**
	* Returns array of readers over all child elements of the specified path.
	*
	* @param name path of child elements
	* @return IReader
	*/
	public IReader[] getReaders( String name )
	{
		return getReaders( element.getElements( name ) );

	}
		
	/**
	* Returns array of all child elements readers
	*
	* @return IReader
	*/
	public IReader[] getReaders()
	{
		return getReaders( element.getElements() );
	}
	
	/**
	 * Calls next() as many times as size() reports, so the Elements passed in must be positioned
	 * at its first entry; both callers pass a freshly obtained collection.
	 */
	IReader[] getReaders( Elements elements )
	{
		LiteralReader[] readers = new LiteralReader[ elements.size() ];
	
		for ( int i=0; i<readers.length; i++ )
			readers[ i ] = new LiteralReader( elements.next(), this );

		return readers;
	}
	
	/**
	* Returns the text of this element
	* @return the text of this element
	*/
	public String readText()
	{
		return element.getTextString();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////
	// Primitive accessors
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Reads this element as a boolean
	* @return a boolean read from this element
	*/
	public boolean readBoolean()
	{
		// Name-free overloads read this reader's own element; named ones pass the child found by
		// getElement(name) on without a null check, so that child must exist.
		return readBoolean( element );
	}

	/**
	* Reads the given child element as a boolean
	* @param name the path of a child element
	* @return a boolean read from the given child element
	*/
	public boolean readBoolean( String name )
	{
		return readBoolean( element.getElement( name ) );
	}
	
	boolean readBoolean( Element element )
	{
		String text = element.getTextString();
		// "true" matches in any case but "1" only exactly: "TRUE" gives true, while "yes", "0" and
		// "false" give false.
		return text.equalsIgnoreCase( "true" ) || text.equals( "1" );
	}
	
	/**
	* Reads this element as a byte
	* @return a byte read from this element
	*/
	public byte readByte()
	{
		return readByte( element );
	}

	/**
	* Reads the given child element as a byte
	* @param name the path of a child element
	* @return a byte read from the given child element
	*/
	public byte readByte( String name )
	{
		return readByte( element.getElement( name ) );
	}
	
	byte readByte( Element element )
	{
		String text = element.getTextString();
		// Byte.parseByte throws NumberFormatException for text outside -128..127, e.g. "200", or
		// for non-numeric text.
		return Byte.parseByte( text );
	}
	
	/**
	* Reads this element as a char
	* @return a char read from this element
	*/
	public char readChar()
	{
		return readChar( element );
	}

	/**
	* Reads the given child element as a char
	* @param name the path of a child element
	* @return a char read from the given child element
	*/
	public char readChar( String name )
	{
		return readChar( element.getElement( name ) );
	}
	
	char readChar( Element element )
	{
		String text = element.getTextString();
		// A char is stored as its numeric code, the form writeChar produces: "65" reads back as
		// 'A'. The cast keeps only the low 16 bits, so 65601 becomes 65, which is also 'A'.
		return (char)Integer.parseInt( text );
	}
	
	/**
	* Reads this element as a short
	* @return a short read from this element
	*/
	public short readShort()
	{
		return readShort( element );
	}

	/**
	* Reads the given child element as a short
	* @param name the path of a child element
	* @return a short read from the given child element
	*/
	public short readShort( String name )
	{
		return readShort( element.getElement( name ) );
	}
	
	short readShort( Element element )
	{
		String text = element.getTextString();
		return Short.parseShort( text );
	}
	
	/**
	* Reads this element as an int
	* @return an int read from this element
	*/
	public int readInt()
	{
		return readInt( element );
	}

	/**
	* Reads the given child element as an int
	* @param name the path of a child element
	* @return an int read from the given child element
	*/
	public int readInt( String name )
	{
		return readInt( element.getElement( name ) );
	}
	
	int readInt( Element element )
	{
		String text = element.getTextString();
		return Integer.parseInt( text );
	}
	
	/**
	* Reads this element as a long
	* @return a long read from this element
	*/
	public long readLong()
	{
		return readLong( element );
	}

	/**
	* Reads the given child element as a long
	* @param name the path of a child element
	* @return a long read from the given child element
	*/
	public long readLong( String name )
	{
		return readLong( element.getElement( name ) );
	}
	
	long readLong( Element element )
	{
		String text = element.getTextString();
		return Long.parseLong( text );
	}
	
	/**
	* Reads this element as a float
	* @return a float read from this element
	*/
	public float readFloat()
	{
		return readFloat( element );
	}

	/**
	* Reads the given child element as a float
	* @param name the path of a child element
	* @return a float read from the given child element
	*/
	public float readFloat( String name )
	{
		return readFloat( element.getElement( name ) );
	}
	
	float readFloat( Element element )
	{
		String text = element.getTextString();
		
		// Float.valueOf accepts "NaN" and "Infinity" but not "INF", so the schema spellings are
		// mapped first; writeFloat emits "INF" and "-INF", and Float.toString(NaN) gives "NaN".
		if ( text.equals( "NaN" ))
			return Float.NaN;

		if ( text.equals( "INF" ))
			return Float.POSITIVE_INFINITY;

		if ( text.equals( "-INF" ))
			return Float.NEGATIVE_INFINITY;
		
		// Any other text goes to Float.valueOf, so "1.5" gives 1.5f and "1.0E10" gives 1.0E10f;
		// unparsable text throws NumberFormatException.
		return Float.valueOf( text ).floatValue();
	}
	
	/**
	* Reads this element as a double
	* @return a double read from this element
	*/
	public double readDouble()
	{
		return readDouble( element );
	}

	/**
	* Reads the given child element as a double
	* @param name the path of a child element
	* @return a double read from the given child element
	*/
	public double readDouble( String name )
	{
		return readDouble( element.getElement( name ) );
	}
	
	double readDouble( Element element )
	{
		String text = element.getTextString();
		// Same token handling as readFloat, so NaN and both infinities survive a round trip
		// through writeDouble.
		if ( text.equals( "NaN" ))
			return Double.NaN;

		if ( text.equals( "INF" ))
			return Double.POSITIVE_INFINITY;

		if ( text.equals( "-INF" ))
			return Double.NEGATIVE_INFINITY;

		return Double.valueOf( text ).doubleValue();
	}
	
	/**
	* Reads this element as a String
	* @return a String read from this element
	*/
	public String readString()
	{
		return readString( element );
	}

	/**
	* Reads the given child element as a String
	* @param name the path of a child element
	* @return a String read from the given child element
	*/
	public String readString( String name )
	{
		return readString( element.getElement( name ) );
	}
	
	String readString( Element element )
	{
		String string = element.getTextString();
		// Null text becomes an empty string, so readString never returns null.
		return string != null ? string : "";
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Object accessors
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Returns a type defined for the given child element
	* @param name the path of a child element
	* @return a type defined for the given child element
	*/
	public Type getType( String name )
	{
		// Resolution is left to the registry, with this element as the context for the child path.
		return types.getType( element, name );
	}	

	/**
	* Reads this element as an Object
	* @return an Object read from this element
	*/
	public Object readObject()
		throws IOException
	{
		// For a nil element this returns whatever object the shared NIL holds.
		return (readValue()).getObject();
	}

	/**
	* Reads the given child element as an Object
	* @param name the path of a child element
	* @return an Object read from the given child element
	*/
	public Object readObject( String name )
		throws IOException
	{
		// getReader returns null for a missing child, so this call needs the child to exist.
		return getReader( name ).readObject();		
	}

	/**
	* Reads this element as a type Type
	* @param type a type to map the Object to
	* @return an Object read from this element
	*/
	public Object readObject( Type type )
		throws IOException
	{
		return (readValue( type )).getObject();
	}

	/**
	* Reads the given child element as a type Type
	* @param type a type to map the Object to
	* @param name the path of a child element
	* @return an Object read from the given child element
	*/
	public Object readObject( String name, Type type )
		throws IOException
	{
		return getReader( name ).readObject( type );
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	// Value accessors
	//////////////////////////////////////////////////////////////////////////////////////////

	/**
	* Reads this element as a given Value's container
	* @return a value read from this element
	*/
	public Value readValue()
		throws IOException
	{
		// Without an explicit type, the shared AnyType decides how the element is read.
		return readValue( anyType );
	}

	/**
	* Reads this element as a given Value's container
	* @param type the type to read the value with
	* @return a value read from this element
	*/
	public Value readValue( Type type )
		throws IOException
	{
		// Nil is checked before the type is consulted, so a type's readObject is never called for
		// a nil element.
		if ( isNil() )
			return NIL;

		Value value = new Value();
		// The type reads through this reader (text, attributes, children) and stores its result in
		// value; the type itself returns nothing.
		type.readObject( this, value );		
		return value;
	}
}
