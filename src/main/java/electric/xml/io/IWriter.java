package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;

import java.io.IOException;

/**
 * Writing side of the mapping and the counterpart of IReader. The methods that add elements,
 * names, attributes, namespaces or types return an IWriter, so further writes can continue on the
 * result. The value writers return nothing. Each typed write has a form without a name and a form
 * taking a name, mirroring the read pairs in IReader. writeType and writeObject declare
 * IOException, and getType declares SchemaException.
 */
public interface IWriter
{

   /**
    * getDocument
    */
   Document getDocument();

   /**
    * retrieves the corresponding element for the current writer position
    */
   public Element getElement();

   /**
    * writes out a new element
    */
   public IWriter writeElement();

   /**
    * writes out a new element
    */
   public IWriter writeElement(String name);

   /**
    * writes out a new element
    */
   public IWriter writeElement(String name, String namespace);

   /**
    * adds the element as a child
    */
   public IWriter writeElement( Element element );

   /**
    * adds the name as a child element
    */
   public IWriter writeName(String name);

   /**
    * adds the name as a child element
    */
   public IWriter writeName(String name, String namespace);

   /**
    * writes out an attribute
    */
   public IWriter writeAttribute(String name, String value);

   /**
    * writes out an attribute
    */
   public IWriter writeAttribute(String prefix, String name, String value);

   /**
    * adds a new namespace to the current element
    * 
    *@param prefix - the namespace prefix
    *@param namespace - the namespace
    */
   public IWriter writeNamespace(String prefix, String namespace);


   /**
    * adds a new type to the current element
    */
   public IWriter writeType(String name) throws IOException;

   /**
    * adds a new type to the current element
    */
   public IWriter writeType(Type type) throws IOException;

   /**
    * gets the type for the java class
    */
   Type getType(Class javaClass) throws SchemaException;

   
   //
   // write methods for adding values to this IWriter
   //

   /**
    * writes the text value for the current element
    */
   public void writeText(String text);

   /**
    * writes a boolean value
    */
   public void writeBoolean(boolean value);

   /**
    * writes a boolean value
    */
   public void writeBoolean(String name, boolean value);

   /**
    * writes a char value
    */
   public void writeChar(char value);

   /**
    * writes a char value
    */
   public void writeChar(String name, char value);

   /**
    * writes a byte value
    */
   public void writeByte(byte value);

   /**
    * writes a byte value
    */
   public void writeByte(String name, byte value);

   /**
    * writes a short value
    */
   public void writeShort(short value);

   /**
    * writes a short value
    */
   public void writeShort(String name, short value);

   /**
    * writes a int value
    */
   public void writeInt(int value);

   /**
    * writes a int value
    */
   public void writeInt(String name, int value);

   /**
    * writes a long value
    */
   public void writeLong(long value);

   /**
    * writes a long value
    */
   public void writeLong(String name, long value);

   /**
    * writes a float value
    */
   public void writeFloat(float value);

   /**
    * writes a float value
    */
   public void writeFloat(String name, float value);

   /**
    * writes a double value
    */
   public void writeDouble(double value);

   /**
    * writes a double value
    */
   public void writeDouble(String name, double value);

   /**
    * writes a String value
    */
   public void writeString(String value);

   /**
    * writes a String value
    */
   public void writeString(String name, String value);

   /**
    * writes an object
    */
   public void writeObject(Object value) throws IOException;

   /**
    * writes an object with the specified child element name
    */
   public void writeObject(String name, Object value) throws IOException;

   /**
    * writes an object
    */
   public void writeObject(Object value, Type type) throws IOException;

   /**
    * writes an object with the specified child element name
    */
   public void writeObject(String name, Object value, Type type) throws IOException;

   /**
    * writes a nil value
    */
   public void writeNil();
}
