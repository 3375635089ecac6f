package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The HashMapType is used to read/write a HashMap object. A HashMapType 
 * represents a java.util.HashMap. A HashMap is converted to xml in the form:
 * <pre>
 * &lt;hashmap xsi:type="HashMap">
 * 	&lt;item>
 * 		&lt;key xsi:type="xsd:string">A&lt;/key>
 *		&lt;value xsi:type="xsd:string">Lee&lt;/value>
 * 	&lt;/item>  
 * 	&lt;item>
 * 		&lt;key xsi:type="xsd:string">B&lt;/key>
 *		&lt;value xsi:type="xsd:string">Joe&lt;/value>
 * 	&lt;/item>
 * &lt;/hashmap> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;xsd:complexType name="hashmap">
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
public class HashMapType extends Type {	

	//{{{ HashMapType() constructor
	/**
	 * Constructor for the HashMapType object
	 */
	public HashMapType(){
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for HashMap objects.
	 */
	public void writeSchema( Element parentElement ){
		
		Element element = parentElement.addElement( "complexType" );
		element.setAttribute( "name", "hashmap" );
			
		Element parent = element.addElement( "sequence" );
		element = parent.addElement( "element" );
		element.setAttribute( "name", "item" );			
		element.setAttribute( "minOccurs", "0" );
		element.setAttribute( "maxOccurs", "unbounded" );
		
		// The key and value elements sit inside an anonymous complexType nested in each item.
		parent = element.addElement( "complexType" ).addElement( "sequence" );		
		element = parent.addElement( "element" );
		element.setAttribute( "name", "key" );
		// The type is computed once and used for both the key and the value, so both take any
		// type.
		String type = getName( element, Object.class );
		element.setAttribute( "type", type );
		
		element = parent.addElement( "element" );
		element.setAttribute( "name", "value" );
		element.setAttribute( "type", type );
	}
	//}}}

	//{{{ writeObject() method
	/**
	 * Writes a java.util.HashMap
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		writer.writeType( this );
		
		// HashMap iteration order is unspecified, so the order of items can differ between writes
		// of equal maps.
		Iterator e = ((HashMap)object).entrySet().iterator();
		while ( e.hasNext() ){
			Map.Entry entry = (Map.Entry)e.next();
			
			// Each entry gets its own item element, with the key and value written inside it.
			IWriter item = writer.writeElement( "item" );			
			item.writeObject( "key", entry.getKey() );
			item.writeObject( "value", entry.getValue() );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.HashMap
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		IReader[] readers = reader.getReaders( "item" );

		HashMap map = new HashMap( readers.length );
		value.setObject( map );
		for ( int i=0; i<readers.length; i++ ){
			IReader item = readers[ i ];
			
			// The key is read before the value, as Java evaluates arguments left to right. A
			// repeated key keeps the last value read.
			map.put( item.readObject( "key" ), item.readObject( "value" ) );
		}
	}
	//}}}
}
