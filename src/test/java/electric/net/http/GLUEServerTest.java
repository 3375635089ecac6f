/*
 * Starts web servers, service servers and a web application in this JVM on loopback ports, then
 * writes raw HTTP requests over sockets and checks the raw response text. files() builds two
 * temporary document trees once for the whole class. Each test takes a port from port(), which
 * records it in ports, and after all tests shutdown() stops the web server on every recorded port
 * and unregisters the /glue server there. get() sends one request with Connection: close and reads
 * until the server closes, so each assertion sees the status line, the headers and the body as one
 * string. Servers stay registered until shutdown(), so each test needs its own port.
 */
package electric.net.http;

import electric.directory.IDirectory;
import electric.glue.tools.GLUEServer;
import electric.net.socket.SocketChannel;
import electric.registry.Registry;
import electric.security.Login;
import electric.server.Servers;
import electric.server.http.HTTP;
import electric.util.HTTPUtil;
import electric.util.Streams;
import electric.util.XURL;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * Each test starts its server as the README says, through GLUEServer or HTTP.startup, on a free
 * port of 127.0.0.1, and speaks HTTP to it.
 */
public class GLUEServerTest
{
  /**
   * The command file names this class only by a string, so it is a public static nested class that
   * can be loaded by name.
   */
  public static class Calc
  {
    public int add( int a, int b ) { return a + b; }
  }

  /**
   * Counts GETs per session. The "count" attribute is 1 on a session's first request and grows by
   * one for each later request in the same session. The body is the greeting init-param, a space
   * and the count, for example "hi 1" and then "hi 2".
   */
  public static class Hello extends HttpServlet
  {
    protected void doGet( HttpServletRequest request, HttpServletResponse response ) throws IOException
    {
      HttpSession session = request.getSession();
      Integer count = (Integer) session.getAttribute( "count" );
      // A null count means this is the session's first request. The assignment inside the call
      // keeps the new value for the body line below.
      session.setAttribute( "count", count = new Integer( count == null ? 1 : count.intValue() + 1 ) );
      byte[] bytes = (getInitParameter( "greeting" ) + " " + count).getBytes();
      // The length is that of the encoded bytes, which is what the client reads, not the number of
      // characters in the string.
      response.setContentLength( bytes.length );
      response.getOutputStream().write( bytes );
    }
  }

  /**
   * Shared by every test in the class and deleted after the class ends. www and app live inside
   * it.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();
  /**
   * www holds index.html and sub/index.html. app is a web application root with WEB-INF/web.xml
   * and start.html.
   */
  static File www, app;
  /**
   * Raw Vector of Integer ports, filled only by port(), so shutdown() can reach every server the
   * tests started.
   */
  static Vector ports = new Vector();

  @BeforeClass
  public static void files() throws IOException
  {
    www = folder.newFolder( "www" );
    // "<html>hi</html>" is 15 bytes, which is the Content-Length and the Content-Range total that
    // the first test expects.
    write( new File( www, "index.html" ), "<html>hi</html>" );
    new File( www, "sub" ).mkdir();
    write( new File( www, "sub/index.html" ), "<p/>" );
    app = folder.newFolder( "app" );
    new File( app, "WEB-INF" ).mkdir();
    write( new File( app, "start.html" ), "<p/>" );
    write( new File( app, "WEB-INF/web.xml" ), "<web-app><welcome-file-list><welcome-file>none.html</welcome-file><welcome-file>start.html</welcome-file></welcome-file-list>" +
      "<security-constraint><web-resource-collection><url-pattern>/secure/*</url-pattern></web-resource-collection><user-data-constraint><transport-guarantee>CONFIDENTIAL</transport-guarantee></user-data-constraint></security-constraint><servlet><servlet-name>hello</servlet-name><servlet-class>" + Hello.class.getName() +
      "</servlet-class><init-param><param-name>greeting</param-name><param-value>hi</param-value></init-param></servlet>" +
      "<servlet-mapping><servlet-name>hello</servlet-name><url-pattern>/hello</url-pattern></servlet-mapping></web-app>" );
  }

  @AfterClass
  public static void shutdown() throws IOException
  {
    for ( int i = 0; i < ports.size(); i++ )
    {
      int port = ((Integer) ports.elementAt( i )).intValue();
      // Stops the web server bound to that port, then removes any service server registered under
      // /glue on the same port.
      WebServer.getWebServer( port ).shutdown();
      Servers.removeServer( "http://127.0.0.1:" + port + "/glue" );
    }
  }

  @Test
  public void webServerServesFilesWelcomeFilesAnd404() throws Exception
  {
    int port = port();
    // The URL has no path, so files are served from the root. -d gives the document directory and
    // -f gives the welcome file.
    GLUEServer.main( new String[]{ "http://127.0.0.1:" + port, "-d", www.getPath(), "-f", "index.html" } );
    String page = get( port, "/index.html", "" );
    // Because of Connection: close, the string holds the whole response, so the body follows
    // directly after the blank line.
    assertTrue( page, page.startsWith( "HTTP/1.1 200 " ) && page.endsWith( "\r\n\r\n<html>hi</html>" ) );
    assertTrue( page, page.contains( "Content-Type: text/html\r\n" ) && page.contains( "Content-Length: 15\r\n" ) );
    // A directory request is answered with a redirect to its welcome file rather than with the
    // file itself. This holds for /sub without a trailing slash too.
    assertTrue( get( port, "/", "" ).contains( "Location: /index.html\r\n" ) );
    assertTrue( get( port, "/sub", "" ).contains( "Location: /sub/index.html\r\n" ) );
    assertTrue( get( port, "/nothing.html", "" ).startsWith( "HTTP/1.1 404 " ) );
    // Bytes 0-5 are "<html>", so bytes 6-7 are "hi". The reply is 206 with the total 15 after the
    // slash.
    String part = get( port, "/index.html", "Range: bytes=6-7\r\n" );
    assertTrue( part, part.startsWith( "HTTP/1.1 206 " ) && part.contains( "Content-Range: bytes 6-7/15\r\n" ) && part.endsWith( "\r\n\r\nhi" ) );
    assertTrue( get( port, "/index.html", "Range: bytes=0-1,6-7\r\n" ).endsWith( "\r\n\r\n<html>hi</html>" ) ); // several ranges get the whole file
  }

  @Test
  public void serviceServerStartsUnderItsPathWithRegistryRoot() throws Exception
  {
    int port = port();
    String url = "http://127.0.0.1:" + port + "/glue";
    // System.out is swapped only to catch the startup message. The finally block puts it back even
    // if main throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut( new PrintStream( printed, true ) );
    try
    {
      // -r sets the registry root. getRoot() is expected to return it with a trailing slash added,
      // "/services/".
      GLUEServer.main( new String[]{ url, "-d", www.getPath(), "-r", "/services" } );
    }
    finally
    {
      System.setOut( out );
    }
    assertTrue( printed.toString(), printed.toString().contains( "startup server on " + url ) );
    assertEquals( "/services/", Servers.getServer( url ).getRoot() );
    // With a server path of /glue, files are served below /glue, and /glue/ redirects to its
    // welcome file.
    assertTrue( get( port, "/glue/", "" ).contains( "Location: /glue/index.html\r\n" ) );
    assertTrue( get( port, "/glue/index.html", "" ).endsWith( "<html>hi</html>" ) );
  }

  @Test
  public void commandFilePublishesIntoPersistentRoot() throws Exception
  {
    File commands = folder.newFile( "publish.xml" );
    // The command file calls Registry.publishInstance with the path /xcalc and the class name of
    // Calc.
    write( commands, "<commands><invoke class='electric.registry.Registry' method='publishInstance'><arg>/xcalc</arg><arg>" + Calc.class.getName() + "</arg></invoke></commands>" );
    File root = folder.newFolder( "root" );
    // The root directory is saved and restored in finally, so whatever -pd installs at "/" does
    // not reach later tests.
    IDirectory old = Registry.getDirectory( "/" );
    try
    {
      GLUEServer.main( new String[]{ "-pd", root.getPath(), "-x", commands.getPath() } );
      assertNotNull( Registry.get( "/xcalc" ) );
      // The published service is stored in the persistent directory as a file named after its
      // path.
      assertTrue( new File( root, "xcalc.xml" ).exists() );
      GLUEServer.main( new String[]{ "-pd", root.getPath() } ); // a restart keeps what was stored
      assertNotNull( Registry.get( "/xcalc" ) );
    }
    finally
    {
      Registry.setDirectory( "/", old );
    }
  }

  @Test
  public void webApplicationSessionIsFoundAgainThroughItsCookie() throws Exception
  {
    int port = port();
    // -w takes the application's URL and its directory, so the application is served under /app.
    GLUEServer.main( new String[]{ "-w", "http://127.0.0.1:" + port + "/app", app.getPath() } );
    String first = get( port, "/app/hello", "" );
    // 12 is the length of "Set-Cookie: ". The cookie keeps only the text up to the first ';', that
    // is, name=value without its attributes.
    int start = first.indexOf( "Set-Cookie: " ) + 12;
    String cookie = first.substring( start, first.indexOf( ';', start ) );
    // Path=/app limits the session cookie to the application's path.
    assertTrue( first, first.endsWith( "\r\n\r\nhi 1" ) && cookie.startsWith( "GLUE-Session=" ) && first.contains( "Path=/app" ) );
    // Sending the cookie back finds the same session, so the count becomes 2. The request after it
    // has no cookie, so it starts a new session at 1.
    assertTrue( get( port, "/app/hello", "Cookie: " + cookie + "\r\n" ).endsWith( "hi 2" ) );
    assertTrue( get( port, "/app/hello", "" ).endsWith( "hi 1" ) );
    assertTrue( get( port, "/app/", "" ).contains( "Location: /app/start.html\r\n" ) );
    // /secure/x matches the CONFIDENTIAL constraint. Over plain HTTP the server answers 403 rather
    // than serving it.
    assertTrue( get( port, "/app/secure/x", "" ).startsWith( "HTTP/1.1 403 " ) );
  }

  @Test
  public void adminGuardAsksForBasicCredentials() throws Exception
  {
    int port = port();
    // The admin credentials are set only while the server starts and are cleared right after. The
    // guard is still expected to work later, so it takes them at startup.
    System.setProperty( "electric.admin.authUser", "admin" );
    System.setProperty( "electric.admin.authPassword", "secret" );
    try
    {
      // Starts the same kind of server directly instead of through GLUEServer, under the path
      // /glue.
      HTTP.startup( "http://127.0.0.1:" + port + "/glue", "/", www.getPath(), null );
    }
    finally
    {
      System.clearProperty( "electric.admin.authUser" );
      System.clearProperty( "electric.admin.authPassword" );
    }
    String refused = get( port, "/glue/system/admin", "" );
    // The Basic realm is the server's path, /glue.
    assertTrue( refused, refused.startsWith( "HTTP/1.1 401 " ) && refused.contains( "WWW-Authenticate: Basic realm=\"/glue\"\r\n" ) );
    assertTrue( get( port, "/glue/system/admin", "Authorization: " + Authentication.getBasic( "admin", "wrong" ) + "\r\n" ).startsWith( "HTTP/1.1 401 " ) );
    // Any status other than 401 shows that the guard let the request through. What the admin page
    // itself answers is not checked.
    assertFalse( get( port, "/glue/system/admin", "Authorization: " + Authentication.getBasic( "admin", "secret" ) + "\r\n" ).startsWith( "HTTP/1.1 401 " ) );

    // the client answers the 401 with the credentials given to Login for the realm
    Login.setCredentials( "/glue", "admin", "secret" );
    HTTPRequest request = new HTTPRequest();
    request.setMethod( "GET" );
    request.setRequestURI( "/glue/system/admin" );
    // Only the status is checked. Anything but 401 shows that the retry carried the credentials
    // set for the realm.
    assertTrue( request.send( new XURL( "tcp://127.0.0.1:" + port ), 2, null ).getStatus() != 401 );
  }

  @Test
  public void clientGetReusesKeptAliveConnection() throws Exception
  {
    int port = port();
    GLUEServer.main( new String[]{ "http://127.0.0.1:" + port, "-d", www.getPath() } );
    String url = "http://127.0.0.1:" + port + "/index.html";
    // The pool is keyed by the tcp form of the URL, the same key the client uses when it returns a
    // channel.
    XURL target = HTTPUtil.getTCPXURL( new XURL( url ) );
    assertEquals( "<html>hi</html>", new String( HTTPRequest.get( url, null ) ) );
    // After a kept-alive GET, the channel goes back into the pool instead of being closed.
    Object channel = Channels.pool.peek( target );
    assertNotNull( channel );
    assertEquals( "<html>hi</html>", new String( HTTPRequest.get( url, null ) ) );
    // The second GET took the pooled channel and gave the same object back.
    assertSame( channel, Channels.pool.peek( target ) );
    Channels.setMaxCacheSize( 0 ); // a pool of no channels closes each
    try
    {
      assertEquals( "<html>hi</html>", new String( HTTPRequest.get( url, null ) ) );
      assertNull( Channels.pool.peek( target ) );
    }
    finally
    {
      // Set back to 20 in finally, so later requests pool channels again even if an assertion
      // fails.
      Channels.setMaxCacheSize( 20 );
    }
  }

  @Test
  public void routeForwardsAChunkedBody() throws Exception
  {
    int port = port();
    // A plain server socket on a free loopback port is the route's target, so the test reads
    // exactly what the web server forwards.
    ServerSocket target = new ServerSocket( 0, 1, InetAddress.getByName( "127.0.0.1" ) );
    // Requests under /r are forwarded to /t on the target, so /r/x arrives there as /t/x.
    WebServer.startWebServer( "http://127.0.0.1:" + port ).addRoute( "/r", "http://127.0.0.1:" + target.getLocalPort() + "/t" );
    Socket client = new Socket( "127.0.0.1", port );
    // One chunk of 5 bytes, "hello", then the zero-length chunk that ends the body.
    client.getOutputStream().write( "POST /r/x HTTP/1.1\r\nTransfer-Encoding: chunked\r\nConnection: close\r\n\r\n5\r\nhello\r\n0\r\n\r\n".getBytes() );
    // Blocks until the web server opens its forwarding connection. The request written above is
    // what causes that connection.
    Socket socket = target.accept();
    // A read on the forwarded connection fails after 5 seconds instead of hanging the test.
    socket.setSoTimeout( 5000 );
    HTTPRequest routed = new HTTPRequest( new SocketChannel( socket, "tcp" ) );
    routed.readHeader();
    routed.readContent();
    // The forwarded path is rewritten under /t, and the body arrives whole as "hello".
    assertEquals( "/t/x hello", routed.getRequestURI() + " " + new String( routed.getContent() ) );
    // The target answers with a fixed-length body and closes. The web server relays this answer to
    // the client.
    socket.getOutputStream().write( "HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\nok".getBytes() );
    socket.close();
    target.close();
    // readFully returns once the connection closes, which the client's Connection: close header
    // asks for.
    assertTrue( new String( Streams.readFully( client.getInputStream() ) ).endsWith( "\r\n\r\nok" ) );
    client.close();
  }

  /**
   * Binding to port 0 lets the system choose a free port. The socket is closed at once so a server
   * can bind that port, and the port is recorded for shutdown().
   */
  static int port() throws IOException
  {
    ServerSocket socket = new ServerSocket( 0 );
    Integer port = new Integer( socket.getLocalPort() );
    socket.close();
    ports.addElement( port );
    return port.intValue();
  }

  /**
   * Opens one connection per request. Each header passed in must end with \r\n. Connection: close
   * makes the server end the stream so readFully returns, and the result is the whole raw
   * response, status line and headers included.
   */
  static String get( int port, String uri, String headers ) throws IOException
  {
    Socket socket = new Socket( "127.0.0.1", port );
    try
    {
      socket.getOutputStream().write( ("GET " + uri + " HTTP/1.1\r\nHost: 127.0.0.1\r\n" + headers + "Connection: close\r\n\r\n").getBytes() );
      return new String( Streams.readFully( socket.getInputStream() ) );
    }
    finally
    {
      socket.close();
    }
  }

  /**
   * Writes the text in the platform's default charset. All the text written here is ASCII.
   */
  static void write( File file, String text ) throws IOException
  {
    FileOutputStream out = new FileOutputStream( file );
    out.write( text.getBytes() );
    out.close();
  }
}
