/*
 * Runs Java2Schema on Bean into a temporary folder. Checks that Bean.map holds a complexType for
 * Bean whose sequence lists the fields in declaration order.
 */
package electric.xml.io.tools;

import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

public class Java2SchemaTest
{
   @Test
   public void writesMapFileWithTheBeanFields() throws Exception
   {
      File dir = Files.createTempDirectory( "java2schema" ).toFile();
      Java2Schema.main( new String[] { "-d", dir.getPath(), "electric.xml.io.Bean" } );

      Element schema = new Document( new File( dir, "Bean.map" ) ).getRoot().getElement( "schema" );
      Element complexType = schema.getElement( "complexType" );
      assertEquals( "Bean", complexType.getAttributeValue( "name" ) );
      assertEquals( "electric.xml.io.Bean", complexType.getAttributeValue( "class" ) );

      String names = "";
      // Names are joined with a trailing space, so the expected string ends with one.
      for( Elements e = complexType.getElement( "sequence" ).getElements(); e.hasMoreElements(); )
         names += e.next().getAttributeValue( "name" ) + " ";
      assertEquals( "name numbers next list table ", names );
   }
}
