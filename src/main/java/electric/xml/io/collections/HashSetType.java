package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The HashSetType is used to read/write a HashSet object. A HashSetType 
 * represents a java.util.HashSet. A HashSet is converted to xml in the form:
 * <pre>
 * &lt;hashset xsi:type="HashSet">
 *	&lt;item xsi:type="xsd:string">Lee&lt;/item>
 *	&lt;item xsi:type="xsd:string">Joe&lt;/item>
 * &lt;/hashset> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;xsd:complexType name="hashset">
 *	&lt;xsd:sequence>
 *		&lt;xsd:element name="item" type="xsd:anyType" minOccurs="0" maxOccurs="unbounded" />
 *	&lt;/xsd:sequence>
 * &lt;/xsd:complexType>
 * </pre>
 **/
public class HashSetType extends Type {	

	//{{{ HashSetType() constructor
	/**
	 * Constructor for the HashSetType object
	 */
	public HashSetType(){
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for HashSet objects.
	 */
	public void writeSchema( Element parentElement ){
		
		Element element = parentElement.addElement( "complexType" );
		element.setAttribute( "name", "hashset" );
			
		Element parent = element.addElement( "sequence" );
		element = parent.addElement( "element" );
		element.setAttribute( "name", "item" );			
		element.setAttribute( "minOccurs", "0" );
		element.setAttribute( "maxOccurs", "unbounded" );
		// Item type is the type registered for Object, so any element type fits the schema.
		String type = getName( element, Object.class );
		element.setAttribute( "type", type );
	}
	//}}}

	//{{{ writeObject() method
	/**
	 * Writes a java.util.HashSet
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		writer.writeType( this );
		
		// HashSet iteration order is unspecified, so item order in the output can vary between
		// writes. Anything other than a HashSet throws ClassCastException.
		Iterator e = ((HashSet)object).iterator();
		while ( e.hasNext() ){
			Object item = e.next();
			
			writer.writeObject( "item", item );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.HashSet
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		// Only children named "item" are read; others are ignored.
		IReader[] readers = reader.getReaders( "item" );

		HashSet set = new HashSet( readers.length );
		value.setObject( set );
		for ( int i=0; i<readers.length; i++ ){
			// Items that are equal collapse into one, so the set can end up smaller than the
			// number of items.
			set.add( readers[ i ].readObject() );
		}
	}
	//}}}
}
