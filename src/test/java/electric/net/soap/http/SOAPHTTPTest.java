/*
 * start() picks a free port, writes a command file that publishes Calc at /httpcalc, and sets the
 * admin credentials only while GLUEServer.main runs. stop() shuts the server down after all tests.
 * Every service is reached as url plus its registry path: through the Invoke tool, whose output
 * invoke() captures; through proxies that Registry.bind makes from the WSDL URL; through plain
 * HTTP GET and POST; and through post(), which sends hand-written envelopes. Services that tests
 * publish later are reachable at once under the same url.
 */
package electric.net.soap.http;

import electric.glue.tools.GLUEServer;
import electric.glue.tools.Invoke;
import electric.security.Login;
import electric.net.http.HTTPRequest;
import electric.net.http.WebServer;
import electric.net.soap.IHeaderProcessor;
import electric.registry.Registry;
import electric.server.Servers;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * One server, started by GLUEServer with a command file and the admin guard on a free port of
 * 127.0.0.1; every client call goes over HTTP through the URL registry.
 */
public class SOAPHTTPTest
{
  /**
   * Public fields with no accessors. move checks that both fields cross the wire.
   */
  public static class Point
  {
    public int x;
    public int y;
  }

  /**
   * Overloads add by arity and twice by argument type, so a client must choose the right
   * operation. check declares IOException so that a fault can come back as one.
   */
  public interface ICalc
  {
    int add( int a, int b );
    int add( int a, int b, int c );
    int twice( int i );
    String twice( String s );
    Point move( Point point, int dx );
    int sum( int[] values );
    void check( int i ) throws IOException;
  }

  public static class Calc implements ICalc
  {
    public int add( int a, int b ) { return a + b; }
    public int add( int a, int b, int c ) { return a + b + c; }
    public int twice( int i ) { return 2 * i; }
    public String twice( String s ) { return s + s; }
    /**
     * Changes the point it receives and returns it. The client sees the change only through the
     * return value.
     */
    public Point move( Point point, int dx ) { point.x += dx; return point; }
    /**
     * Reads exactly three elements.
     */
    public int sum( int[] values ) { return values[ 0 ] + values[ 1 ] + values[ 2 ]; }
    public void check( int i ) throws IOException { if ( i < 0 ) throw new IOException( "negative" ); }
  }

  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * Set once by start() and read by every test and by stop().
   */
  static int port;
  static String url;

  @BeforeClass
  public static void start() throws IOException
  {
    ServerSocket socket = new ServerSocket( 0 );
    port = socket.getLocalPort();
    socket.close();
    url = "http://127.0.0.1:" + port + "/soap";
    File commands = folder.newFile( "calc.xml" );
    FileOutputStream out = new FileOutputStream( commands );
    out.write( ("<commands><invoke class='electric.registry.Registry' method='publishInstance'><arg>/httpcalc</arg><arg>" + Calc.class.getName() + "</arg></invoke></commands>").getBytes() );
    out.close();
    // The admin guard takes these credentials at startup, so they are cleared as soon as main
    // returns.
    System.setProperty( "electric.admin.authUser", "admin" );
    System.setProperty( "electric.admin.authPassword", "secret" );
    try
    {
      GLUEServer.main( new String[]{ url, "-x", commands.getPath() } );
    }
    finally
    {
      System.clearProperty( "electric.admin.authUser" );
      System.clearProperty( "electric.admin.authPassword" );
    }
  }

  @AfterClass
  public static void stop() throws IOException
  {
    WebServer.getWebServer( port ).shutdown();
    Servers.removeServer( url );
  }

  @Test
  public void invokeToolPrintsResultOrException() throws Exception
  {
    // Invoke prints "exception: " instead of throwing, so the call to the missing mul still adds
    // to the output.
    String printed = invoke( new String[]{ url + "/httpcalc.wsdl", "add", "3", "4" } ) + invoke( new String[]{ url + "/httpcalc.wsdl", "mul", "3", "4" } );
    assertTrue( printed, printed.startsWith( "result = 7\nexception: " ) && printed.contains( "mul" ) );
  }

  @Test
  public void adminAnswersOnlyWithCredentials()
  {
    // Made before any credentials are set for the realm, so the server refuses it.
    String refused = invoke( new String[]{ url + "/system/admin.wsdl", "getEndpoints" } );
    Login.setCredentials( "/soap", "admin", "secret" ); // the realm is the server's path
    try
    {
      assertTrue( refused, refused.startsWith( "exception: " ) );
      String answered = invoke( new String[]{ url + "/system/admin.wsdl", "getEndpoints" } );
      // getEndpoints lists this server's url among its endpoints.
      assertTrue( answered, answered.startsWith( "result = [" ) && answered.contains( url ) );
    }
    finally
    {
      // Clears the realm's credentials so later tests run without them.
      Login.setCredentials( "/soap", null, null );
    }
  }

  @Test
  public void proxyPassesBeansArraysOverloadsAndFaults() throws Exception
  {
    // The proxy calls the service over HTTP, with operations taken from the served WSDL.
    ICalc calc = (ICalc) Registry.bind( url + "/httpcalc.wsdl", ICalc.class );
    Point point = new Point();
    point.y = 2;
    // The reply holds a new Point: x is 0 + 5 and y keeps its 2.
    point = calc.move( point, 5 );
    assertEquals( 5, point.x );
    assertEquals( 2, point.y );
    assertEquals( 6, calc.sum( new int[]{ 1, 2, 3 } ) );
    assertEquals( 9, calc.add( 2, 3, 4 ) );
    assertEquals( 6, calc.twice( 3 ) );
    assertEquals( "abab", calc.twice( "ab" ) );
    calc.check( 1 );
    try
    {
      // The fault from a negative argument comes back as an IOException that keeps the message
      // "negative".
      calc.check( -1 );
      fail( "no exception" );
    }
    catch ( IOException expected )
    {
      assertEquals( "negative", expected.getMessage() );
    }
  }

  @Test
  public void wsdlIsServedAndGeneratesJava() throws Exception
  {
    String wsdl = new String( HTTPRequest.get( url + "/httpcalc.wsdl", null ) );
    // The WSDL's address is the service URL without ".wsdl".
    assertTrue( wsdl, wsdl.contains( "<soap:address location=\"" + url + "/httpcalc\"/>" ) );
    File dir = folder.newFolder( "gen" );
    WSDL2Java.main( new String[]{ url + "/httpcalc.wsdl", "-d", dir.getPath() } );
    assertEquals( 4, dir.list().length );
  }

  @Test
  public void getPostBindingCallsTheMethod() throws Exception
  {
    // GET arguments are named arg0, arg1 by position, and the answer is the bare result as text.
    assertEquals( "7", new String( HTTPRequest.get( url + "/httpcalc/add?arg0=3&arg1=4", null ) ) );
    HttpURLConnection form = (HttpURLConnection) new URL( url + "/httpcalc/add" ).openConnection();
    form.setDoOutput( true ); // an HTML form posts its fields in the body only
    form.getOutputStream().write( "arg0=3&arg1=5".getBytes() );
    // next() reads the first whitespace-separated token of the answer.
    assertEquals( "8", new Scanner( form.getInputStream() ).next() );
  }

  @Test
  public void headerProcessorsAndMustUnderstand() throws Exception
  {
    // Records the name of each header entry the processor reads.
    final Vector headers = new Vector();
    Context context = new Context();
    // Registered under "headerIn". readHeader returns true only for an entry named "trace", so any
    // other entry marked mustUnderstand is left unprocessed.
    context.addProperty( "headerIn", new IHeaderProcessor()
    {
      public void writeHeader( IWriter out, Context context ) {}
      public boolean readHeader( IReader in, Context context ) { return headers.add( in.readName() ) && in.readName().equals( "trace" ); }
    } );
    Registry.publish( "/headercalc", new Calc(), context );
    assertEquals( "addResponse", post( "/headercalc", "<trace soap:mustUnderstand='1'/>" ).getName() );
    // Only the trace header was seen, and the call still answered.
    assertEquals( "[trace]", headers.toString() );
    Element fault = post( "/headercalc", "<other soap:mustUnderstand='1'/>" );
    // The unprocessed mustUnderstand entry makes the server answer with a MustUnderstand fault.
    assertEquals( "soap:MustUnderstand", fault.getTextString( "faultcode" ) );
  }

  @Test
  public void handlerMapsTheURIUnderTheServerToTheRegistryPath() throws Exception
  {
    Registry.publish( "/rules/deep", new Calc() );
    // The URI below /soap maps directly to the nested registry path.
    assertEquals( "addResponse", post( "/rules/deep", "" ).getName() );
    // A path with no service gives a fault whose faultstring names the path.
    assertTrue( post( "/rules/none", "" ).getTextString( "faultstring" ).contains( "/rules/none" ) );
    try
    {
      // A WSDL request for a missing service fails, and get throws IOException.
      HTTPRequest.get( url + "/rules/none.wsdl", null );
      fail( "no such service" );
    }
    catch ( IOException expected )
    {
    }
  }

  /**
   * Captures what Invoke.main prints, restores System.out in finally, and removes \r so expected
   * text can use \n on every platform.
   */
  static String invoke( String[] args )
  {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try
    {
      Invoke.main( args );
    }
    finally
    {
      System.setOut( out );
    }
    return printed.toString().replace( "\r", "" );
  }

  // posts add(3, 4) with the given header entries and returns the first child of the reply's Body
  static Element post( String path, String header ) throws Exception
  {
    Document request = new Document( "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
      + " xmlns:xsd='http://www.w3.org/2001/XMLSchema'><soap:Header>" + header + "</soap:Header><soap:Body><n:add xmlns:n='urn:calc'>"
      + "<a xsi:type='xsd:int'>3</a><b xsi:type='xsd:int'>4</b></n:add></soap:Body></soap:Envelope>" );
    return new SOAPReference( new XURL( url + path ) ).invoke( request, "\"add\"", false, null ).getRoot().getElement( "Body" ).getElementAt( 1 );
  }
}
