package electric.xml.io;

import electric.util.Value;
import electric.xml.Attribute;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.IOException;

/**
 * Reading side of the XML mapping, positioned on one element of a Document. Navigation methods
 * expose that element, its attributes and children, and hand out further readers for child
 * elements by name or by index. Each typed read comes in two forms: one without a name and one
 * taking a name. readObject and readValue declare IOException and have overloads that accept a
 * Type. isNil reports whether the current node is nil.
 */
public interface IReader
{
   //
   // navigational methods
   //
   /**
    * gets the name of the current element
    */
   public String readName();

   /**
    * getDocument
    */
   public Document getDocument();

   /**
    * retrieves the corresponding element for the current reader position
    */
   Element getElement();

   /**
    * retrieves a child element
    */
   Element readElement(String name);

   /**
    * gets all child elements
    */
   Elements readElements();

   /**
    * gets all child elements with the specific name
    */
   Elements readElements(String name);

   /**
    * return the attribute by the name
    */
   Attribute readAttribute(String name);

   /**
    * return the attribute value by the name
    */
   String readAttributeValue(String name);

   /**
    * looks for a type attribute
    */
   String readTypeAttribute();

   /**
    * gets the type for the type with the corresponding name
    */
   Type getType(String name);

   /**
    * gets the reader for the element
    */
   IReader getReader(String name);

   /**
    * gets the reader for the element at the specified index
    */
   IReader getReaderAt(int index);

   /**
    * gets the readers for all the elements at the current navigation point
    */
   IReader[] getReaders();

   /**
    * gets the readers for all the elements at the current navigation point with the specific name
    */
   IReader[] getReaders(String name);

   //
   // read methods for retrieving specific types from an IReader
   //


   /**
    * reads the text value for the current element
    */
   String readText();

   /**
    * reads a boolean value
    */
   boolean readBoolean();

   /**
    * reads a boolean value
    */
   boolean readBoolean(String name);

   /**
    * reads a byte value
    */
   byte readByte();

   /**
    * reads a byte value
    */
   byte readByte(String name);

   /**
    * reads a char value
    */
   char readChar();

   /**
    * reads a char value
    */
   char readChar(String name);

   /**
    * reads a short value
    */
   short readShort();

   /**
    * reads a short value
    */
   short readShort(String name);

   /**
    * reads a int value
    */
   int readInt();

   /**
    * reads a int value
    */
   int readInt(String name);

   /**
    * reads a long value
    */
   long readLong();

   /**
    * reads a long value
    */
   long readLong(String name);

   /**
    * reads a float value
    */
   float readFloat();

   /**
    * reads a float value
    */
   float readFloat(String name);

   /**
    * reads a double value
    */
   double readDouble();

   /**
    * reads a double value
    */
   double readDouble(String name);

   /**
    * reads a String value
    */
   String readString();

   /**
    * reads a String value
    */
   String readString(String name);

   /**
    * reads an object value
    */
   Object readObject() throws IOException;

   /**
    * reads an object value
    */
   Object readObject(String name) throws IOException;

   /**
    * reads an object value
    */
   Object readObject(Type type) throws IOException;

   /**
    * reads an object value
    */
   Object readObject(String name, Type type) throws IOException;

   /**
    * reads a Value
    */
   Value readValue() throws IOException;

   /**
    * reads a Value
    */
   Value readValue(Type type) throws IOException;

   /**
    * return true if the IReader's current node is nil
    */
   boolean isNil();

}
