/*
 * Generates a WSDL for IAdmin with Java2WSDL and checks its main sections and endpoint. Then feeds
 * that WSDL to WSDL2Java and compiles the generated sources with the system compiler.
 */
package electric.wsdl.tools;

import java.io.File;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class WSDLToolsTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  File java2wsdl() throws Exception
  {
    File dir = folder.newFolder();
    Java2WSDL.main( new String[]{ "electric.admin.IAdmin", "-d", dir.getPath(), "-e", "http://127.0.0.1:8004/glue/system/admin" } );
    return new File( dir, "IAdmin.wsdl" );
  }

  @Test
  public void java2wsdlWritesFullWSDL() throws Exception
  {
    String wsdl = new String( Files.readAllBytes( java2wsdl().toPath() ), "UTF-8" );
    // Double quotes are turned into single ones, so each part matches whichever quote character
    // the writer used.
    for ( String part : new String[]{ "<types>", "name='ObjectServiceInfo'", "<message name='getObjectServiceInfos", "<portType", "<soap:binding", "<service", "http://127.0.0.1:8004/glue/system/admin" } )
      assertTrue( part + " in " + wsdl, wsdl.replace( '"', '\'' ).contains( part ) );
  }

  @Test
  public void wsdl2javaWritesSourcesThatCompile() throws Exception
  {
    File dir = folder.newFolder();
    WSDL2Java.main( new String[]{ java2wsdl().getPath(), "-d", dir.getPath(), "-p", "gen" } );
    String[] files = { "IIAdmin.java", "IAdminHelper.java", "ObjectServiceInfo.java", "IAdmin.map" };
    // The three empty slots take the paths of the .java files; the .map file is checked for but
    // not compiled.
    String[] args = { "-d", folder.newFolder().getPath(), "-cp", System.getProperty( "java.class.path" ), "", "", "" };
    for ( int i = 0; i < files.length; i++ )
    {
      assertTrue( files[ i ], new File( dir, files[ i ] ).exists() );
      if ( i < 3 )
        args[ 4 + i ] = new File( dir, files[ i ] ).getPath();
    }
    // Zero means the compilation succeeded. It uses the test run's class path so that the
    // generated code sees the electric classes.
    assertEquals( 0, ToolProvider.getSystemJavaCompiler().run( null, null, null, args ) );
  }
}
