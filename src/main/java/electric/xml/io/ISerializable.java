package electric.xml.io;

import java.io.IOException;

/**
 * Implemented by classes that write and read themselves as XML. They need a public no-argument
 * constructor so a reader can create them.
 */
public interface ISerializable
{
   /**
    * writes this object as one child element of the writer
    */
   void write( IWriter writer ) throws IOException;

   /**
    * reads this object from the reader of that child element
    */
   void read( IReader reader ) throws IOException;
}
