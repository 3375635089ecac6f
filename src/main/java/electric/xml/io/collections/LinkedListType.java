package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * The LinkedListType is used to read/write a LinkedList object. A LinkedListType 
 * represents a java.util.LinkedList. A LinkedList is converted to xml in the form:
 * <pre>
 * &lt;linkedlist xsi:type="LinkedList">
 *	&lt;item xsi:type="xsd:string">Lee&lt;/item>
 *	&lt;item xsi:type="xsd:string">Joe&lt;/item>
 * &lt;/linkedlist> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;xsd:complexType name="linkedlist">
 *	&lt;xsd:sequence>
 *		&lt;xsd:element name="item" type="xsd:anyType" minOccurs="0" maxOccurs="unbounded" />
 *	&lt;/xsd:sequence>
 * &lt;/xsd:complexType>
 * </pre>
 **/
public class LinkedListType extends Type {	

	//{{{ LinkedListType() constructor
	/**
	 * Constructor for the LinkedListType object
	 */
	public LinkedListType(){
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for LinkedList objects.
	 */
	public void writeSchema( Element parentElement ){
		
		Element element = parentElement.addElement( "complexType" );
		element.setAttribute( "name", "linkedlist" );
			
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
	 * Writes a java.util.LinkedList
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		writer.writeType( this );
		
		// Anything other than a LinkedList throws ClassCastException here.
		Iterator e = ((LinkedList)object).iterator();
		while ( e.hasNext() ){
			Object item = e.next();
			// Items are written in list order, which readObject keeps.
			writer.writeObject( "item", item );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.LinkedList
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		// Only children named "item" are read; others are ignored.
		IReader[] readers = reader.getReaders( "item" );

		// Unlike the other list types, no capacity is given, since LinkedList takes none.
		LinkedList list = new LinkedList();
		// The list is handed to the value before its items are read, then filled in place.
		value.setObject( list );
		for ( int i=0; i<readers.length; i++ ){
			list.add( readers[ i ].readObject() );
		}
	}
	//}}}
}
