/*
 * Runs a command file that invokes this class's static call and checks the trimmed, entity-decoded
 * arguments. An unknown class in a parsed Document must raise ClassNotFoundException.
 */
package electric.util.command;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import electric.xml.Document;

public class CommandsTest
{
  /**
   * Static, because the command file names only a class and a method and gives no instance.
   */
  static String called;

  public static void call( String first, String second )
  {
    called = first + "," + second;
  }

  @Test
  public void commandFileCallsStaticMethods() throws Exception
  {
    File file = File.createTempFile( "commands", ".xml" );
    file.deleteOnExit();
    FileOutputStream out = new FileOutputStream( file );
    out.write( ("<?xml version='1.0'?><commands><!-- calls -->"
      + "<invoke class='electric.util.command.CommandsTest' method='call'><arg> a </arg><arg>b &amp; c</arg></invoke>"
      + "</commands>").getBytes( "UTF-8" ) );
    out.close();
    Commands.execute( file.getPath() );
    assertEquals( "a,b & c", called );

    try
    {
      Commands.execute( new Document( "<commands><invoke class='no.such.Class' method='startup'/></commands>" ) );
      fail();
    }
    catch( ClassNotFoundException exception )
    {
    }
  }
}
