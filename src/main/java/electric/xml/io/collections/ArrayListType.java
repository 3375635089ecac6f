package electric.xml.io.collections;

import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The ArrayListType is used to read/write a ArrayList object. A ArrayListType 
 * represents a java.util.ArrayList. A ArrayList is converted to xml in the form:
 * <pre>
 * &lt;ArrayList xsi:type="ArrayList">
 * 	&lt;item xsi:type="xsd:string">Lee&lt;/item>
 *	&lt;item xsi:type="xsd:string">Joe&lt;/item>
 * &lt;/ArrayList> 
 * </pre>
 *
 * The matching schema for the example looks like:
 * <pre>
 * &lt;complexType name="arraylist">
 *	&lt;xsd:sequence>
 *		&lt;xsd:element name="item" type="namepace:type" minOccurs="0" maxOccurs="unbounded" />
 *	&lt;/xsd:sequence>
 * &lt;/complexType>
 * </pre>
 **/
public class ArrayListType extends Type {	

	//{{{ ArrayListType() constructor
	/**
	 * Constructor for the ArrayListType object
	 */
	public ArrayListType(){
	}
	//}}}

	//{{{ writeSchema() method
	/**
	 * Writes the schema for ArrayList objects.
	 */
	public void writeSchema( Element parentElement ){		
		Element element = parentElement.addElement( "complexType" );
		element.setAttribute( "name", "arraylist" );
			
		Element parent = element.addElement( "sequence" );
		element = parent.addElement( "element" );
		element.setAttribute( "name", "item" );			
		element.setAttribute( "minOccurs", "0" );
		element.setAttribute( "maxOccurs", "unbounded" );
		// The item type comes from the type registered for Object, so items of any type fit the
		// schema.
		String type = getName( element, Object.class );
		element.setAttribute( "type", type );
	}
	//}}}

	//{{{ writeObject() method
	/**
	 * Writes a java.util.ArrayList
	 */
	public void writeObject( IWriter writer, Object object ) throws IOException {
		// The type is written before the items, so it lands on the list element and not on an
		// item.
		writer.writeType( this );
		
		// Anything other than an ArrayList throws ClassCastException here.
		Iterator e = ((ArrayList)object).iterator();
		while ( e.hasNext() ){
			Object item = e.next();

			// Items are written in list order, which readObject keeps.
			writer.writeObject( "item", item );
		}
	}

	//}}}

	//{{{ readObject() method
	/**
	 * Read a java.util.ArrayList
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		// Only children named "item" are read; other children are ignored.
		IReader[] readers = reader.getReaders( "item" );

		ArrayList list = new ArrayList( readers.length );
		// The list is handed to the value before its items are read, then filled in place.
		value.setObject( list );
		for ( int i=0; i<readers.length; i++ ){
			list.add( readers[ i ].readObject() );
		}
	}
	//}}}
}
