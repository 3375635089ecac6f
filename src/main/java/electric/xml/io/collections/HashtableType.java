package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The HashtableType is used to read/write a Hashtable object. A HashtableType 
 * represents a java.util.Hashtable. A Hashtable is converted to xml in the form:
 * <pre>
 * &lt;Map>
 * 	&lt;item>
 * 		&lt;key>A&lt;/key>
 *		&lt;value>Lee&lt;/value>
 * 	&lt;/item>  
 * 	&lt;item>
 * 		&lt;key>B&lt;/key>
 *		&lt;value>Joe&lt;/value>
 * 	&lt;/item>
 * &lt;/Map> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;xsd:complexType name="Map">
 *	&lt;xsd:sequence>
 *		&lt;xsd:element name="item" minOccurs="0" maxOccurs="unbounded">
 *			&lt;xsd:complexType>
 *				&lt;xsd:sequence>
 *					&lt;xsd:element name="key" type="xsd:anyType"/>
 *					&lt;xsd:element name="value" type="xsd:anyType"/>
 *				&lt;/xsd:sequence>
 *			&lt;/xsd:complexType>
 *		&lt;/xsd:element>					 
 *	&lt;/xsd:sequence>
 * &lt;/xsd:complexType>
 * </pre>
 **/
public class HashtableType extends Type {	

	//{{{ HashtableType() constructor
	/**
	 * Constructor for the HashtableType object
	 */
	public HashtableType(){
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for Hashtable objects.
	 */
	public void writeSchema( Element parentElement ){		
		Element element = parentElement.addElement( "complexType" );
		// The schema type is named "Map", not after Hashtable.
		element.setAttribute( "name", "Map" );
			
		Element parent = element.addElement( "sequence" );
		element = parent.addElement( "element" );
		element.setAttribute( "name", "item" );			
		element.setAttribute( "minOccurs", "0" );
		element.setAttribute( "maxOccurs", "unbounded" );
		
		parent = element.addElement( "complexType" ).addElement( "sequence" );		
		element = parent.addElement( "element" );
		element.setAttribute( "name", "key" );
		// The type is computed once and reused for the value element, so keys and values both take
		// any type.
		String type = getName( element, Object.class );
		element.setAttribute( "type", type );
		
		element = parent.addElement( "element" );
		element.setAttribute( "name", "value" );
		element.setAttribute( "type", type );		
	}
	//}}}

	//{{{ writeObject() method
	/**
	 * Writes a java.util.Hashtable
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		// <Map>
		// <item><key>A</key><value>Lee</value></item>  
		// <item><key>B</key><value>Joe</value></item>
		// </Map>
		writer.writeType( this );
		
		Hashtable table = (Hashtable)object;
		// Enumeration order of Hashtable keys is unspecified, so item order can differ between
		// writes.
		Enumeration e = table.keys();
		while ( e.hasMoreElements() ){
			Object key = e.nextElement();
			// Each value is looked up again by its key instead of iterating over entries.
			Object value = table.get( key );
			
			IWriter item = writer.writeElement( "item" );			
			item.writeObject( "key", key );
			item.writeObject( "value", value );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.Hashtable
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		// Only children named "item" are read; others are ignored.
		IReader[] readers = reader.getReaders( "item" );

		Hashtable table = new Hashtable( readers.length );
		value.setObject( table );
		for ( int i=0; i<readers.length; i++ ){
			IReader item = readers[ i ];
			
			// Hashtable rejects null, so a key or value read as null throws NullPointerException.
			// A repeated key keeps the last value read.
			table.put( item.readObject( "key" ), item.readObject( "value" ));
		}
	}
	//}}}

}
