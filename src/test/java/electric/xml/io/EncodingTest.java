/*
 * Round-trips a bean graph through the encoded and the literal writers and readers. Also checks
 * chars, nil='false' and array item names taken from a schema. Finally checks that a serialized
 * object relabelled as another class is refused before its readObject runs.
 */
package electric.xml.io;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class EncodingTest
{
   static
   {
      // Set in a static block so it is in place before any test uses the electric.xml.io classes.
      System.setProperty( "electric.xml.io.serialize", "true" );
   }

   @Test
   public void beanRoundTripsEncodedAndLiteral() throws Exception
   {
      Bean bean = new Bean();
      // Markup characters must survive escaping.
      bean.name = "a < b & c";
      bean.numbers = new int[] { 1, 2, 3 };
      // The inner bean leaves numbers, list and table null; check expects numbers to come back
      // null.
      bean.next = new Bean();
      bean.next.name = "inner";
      bean.list = new Vector();
      bean.list.addElement( "x" );
      bean.list.addElement( new Integer( 7 ) );
      bean.table = new Hashtable();
      bean.table.put( "k", "v" );
      bean.table.put( "n", new Double( 2.5 ) );

      EncodedWriter encoded = new EncodedWriter( "bean" );
      encoded.writeObject( bean );
      // Reading from the printed text, not the writer's tree, tests the full path through XML
      // text.
      check( (Bean)new EncodedReader( new Document( encoded.getDocument().toString() ) ).readObject() );

      LiteralWriter literal = new LiteralWriter( "bean" );
      literal.writeObject( bean );
      check( (Bean)new LiteralReader( new Document( literal.getDocument().toString() ) ).readObject() );
   }

   static void check( Bean copy )
   {
      assertEquals( "a < b & c", copy.name );
      assertArrayEquals( new int[] { 1, 2, 3 }, copy.numbers );
      assertEquals( "inner", copy.next.name );
      assertNull( copy.next.numbers );
      assertEquals( "x", copy.list.elementAt( 0 ) );
      assertEquals( new Integer( 7 ), copy.list.elementAt( 1 ) );
      assertEquals( "v", copy.table.get( "k" ) );
      assertEquals( new Double( 2.5 ), copy.table.get( "n" ) );
   }

   @Test
   public void charsNilFalseAndSchemaArrayItems() throws Exception
   {
      EncodedWriter encoded = new EncodedWriter( "c" );
      encoded.writeObject( new Character( '7' ) );
      // '7' is written as its char code, 55, and read back as a Character.
      assertEquals( "55", encoded.getElement().getTextString() );
      assertEquals( new Character( '7' ), new EncodedReader( new Document( encoded.getDocument().toString() ) ).readObject() );

      String xsd = "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'";
      // xsi:nil='false' must not make the value null.
      assertEquals( "text", new LiteralReader( new Document( "<s " + xsd + " xsi:type='xsd:string' xsi:nil='false'>text</s>" ) ).readObject() );

      Element schema = new Document( "<complexType " + xsd + " name='ArrayOfString'><sequence><element name='item' type='xsd:string'/></sequence></complexType>" ).getRoot();
      encoded = new EncodedWriter( "a" );
      encoded.writeObject( new String[] { "x" }, Types.getDefaultTypes().getType( "urn:t", null, schema ) );
      // The schema's sequence names the array items item; index 1 is the first child element.
      assertEquals( "item", encoded.getElement().getElementAt( 1 ).getName() );
   }

   @Test
   public void serializedObjectReadsBackAndAnotherClassIsRefusedUnread() throws Exception
   {
      EncodedWriter encoded = new EncodedWriter( "v" );
      encoded.writeObject( new BigDecimal( "1.5" ) );
      assertEquals( new BigDecimal( "1.5" ), new EncodedReader( new Document( encoded.getDocument().toString() ) ).readObject() );

      encoded = new EncodedWriter( "v" );
      encoded.writeObject( new Counted() );
      // Replacing the class name makes the serialized data claim another class. The reader must
      // fail with IOException without running Counted.readObject, so read stays 0.
      String other = encoded.getDocument().toString().replace( Counted.class.getName(), "java.math.BigDecimal" );
      try
      {
         new EncodedReader( new Document( other ) ).readObject();
         fail();
      }
      catch( IOException e )
      {
         assertEquals( 0, Counted.read );
      }
   }

   static class Counted implements Serializable
   {
      /**
       * Counts calls of readObject across the whole run.
       */
      static int read;

      private void readObject( ObjectInputStream in ) throws IOException, ClassNotFoundException
      {
         read++;
         in.defaultReadObject();
      }
   }
}
