package electric.xml.io;

import electric.xml.Document;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.*;

public class EncodingTest
{
   @Test
   public void beanRoundTripsEncodedAndLiteral() throws Exception
   {
      Bean bean = new Bean();
      bean.name = "a < b & c";
      bean.numbers = new int[] { 1, 2, 3 };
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
}
