package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The VectorType is used to read/write a Vector object. A VectorType 
 * represents a java.util.Vector. A Vector is converted to xml in the form:
 * <pre>
 * &lt;vector xsi:type="Vector">
 *	&lt;item xsi:type="xsd:string">Lee&lt;/item>
 *	&lt;item xsi:type="xsd:string">Joe&lt;/item>
 * &lt;/vector> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;xsd:complexType name="vector">
 *	&lt;xsd:sequence>
 *		&lt;xsd:element name="item" type="xsd:anyType" minOccurs="0" maxOccurs="unbounded" />
 *	&lt;/xsd:sequence>
 * &lt;/xsd:complexType>
 * </pre>
 **/
public class VectorType extends Type {	

	//{{{ VectorType() constructor
	/**
	 * Constructor for the VectorType object
	 */
	public VectorType(){
		
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for Vector objects.
	 */
	public void writeSchema( Element parentElement ){
		
		Element element = parentElement.addElement( "complexType" );
		element.setAttribute( "name", "vector" );
			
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
	 * Writes a java.util.Vector
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		writer.writeType( this );
		
		// Anything other than a Vector throws ClassCastException here. Items are written in index
		// order.
		Enumeration e = ((Vector)object).elements();
		while ( e.hasMoreElements() ){
			Object item = e.nextElement();
			writer.writeObject( "item", item );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.Vector
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		// Only children named "item" are read; others are ignored.
		IReader[] readers = reader.getReaders( "item" );

		Vector vector = new Vector( readers.length );
		// The vector is sized to the item count and handed to the value before its items are read,
		// then filled in place.
		value.setObject( vector );
		for ( int i=0; i<readers.length; i++ ){
			vector.addElement( readers[ i ].readObject() );
		}
	}
	//}}}

	
}
