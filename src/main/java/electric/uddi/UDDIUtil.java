package electric.uddi;

import electric.glue.GLUE;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.XMLDecl;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Provides utility methods for the reading and writing of UDDI lists
 */
public final class UDDIUtil
{
	static final String UDDI_VERSION = "1.0";
	static final String UDDI_NAMESPACE = "urn:uddi-org:api";

	/**
	 * Loading this class starts GLUE, so the first call to any helper here does so as well.
	 */
	static
	{
		// force startup of GLUE services
		GLUE.startup();
	}

	/**
	 * Wraps a SOAP envelope Document around a given UDDI writer
	 */
	public static Document wrap( IWriter writer, String operator )
	{
		// write attributes and namespace
		writer.writeAttribute("generic", UDDI_VERSION);
		if( operator != null )
			writer.writeAttribute("operator", operator);

		// The UDDI element gets its own default namespace, separate from the SOAP one set on the
		// envelope below.
		writer.writeNamespace("", UDDI_NAMESPACE);

		// now construct a Document that contains the UDDI writer
		Document document = new Document();
		document.addChild( new XMLDecl(Document.DECLARATION) );

		Element envelope = document.newRoot();
		envelope.setNamespace("", "http://schemas.xmlsoap.org/soap/envelope/");
		envelope.setName( "Envelope" );

		Element body = envelope.addElement( "Body" );
		body.addElement( writer.getElement() );
		return document;
	}

	/**
	 * Unwraps a UDDI request result
	 */
	public static Element unwrap( Document document )
	{
		Element envelope = document.getRoot();
		Element body = envelope.getElement( "Body" );
		// Expects a root with a Body child, and returns the Body child at index 1 as electric.xml
		// numbers it.
		return body.getElementAt(1);
	}

	/**
	 * Writes out a list of ISerializable objects as a list named by the given
	 * element name
	 */
	public static void writeList( IWriter writer, String tag, ISerializable[] list ) throws IOException
	{
		IWriter listWriter = writer.writeElement(tag);
		for( int i=0; i < list.length; i++ )
			list[i].write( listWriter );
	}

	/**
	 * Read a list object as an array of the given class
	 */
	public static Object readList( IReader reader, Class type )
	{
		// A null reader gives an empty array of the given type, never null.
		if( reader == null )
			return Array.newInstance(type,0);

		IReader[] readers = reader.getReaders();
		return readList( readers, type );
	}

	/**
	 * Read a list object as an array of the given class
	 */
	public static Object readList( IReader[] readers, Class type )
	{
		// The array is built with type as its component type, so callers can cast the result to,
		// say, Business[].
		Object array = Array.newInstance(type,readers.length);
		for( int i=0; i < readers.length; i++ )
		{
			try
			{
				// type must implement ISerializable and have an accessible no-argument
				// constructor.
				ISerializable object = (ISerializable)type.newInstance();
				object.read( readers[i] );
				Array.set( array, i, object );
			}
			catch( Exception e )
			{
				// One failing entry drops the whole list: the result is null, not a partial array.
				e.printStackTrace();
				return null;
			}
		}
		return array;
	}

	/**
	 * Returns the texts of the specified sub elements
	 */
	public static String[] getTexts( IReader reader, String tag )
	{
		Elements elements = reader.getElement().getElements(tag);
		String[] array = new String[elements.size()];

		for( int i=0; i < array.length; i++ )
			array[i] = elements.next().getTextString();

		return array;
	}
}
