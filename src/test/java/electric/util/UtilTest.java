/*
 * Checks the electric.util helpers through their visible results: XURL parsing, default ports and
 * equality, the string path helpers, array growth and removal, stream reads that stop where asked,
 * query parsing, and that Context keeps no ended thread alive.
 */
package electric.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.util.Hashtable;

import org.junit.Test;

public class UtilTest
{
  @Test
  public void xurlParsesAnyProtocolAndIsAKey() throws Exception
  {
    XURL tcp = new XURL( "tcp://127.0.0.1:8004" );
    assertEquals( "tcp", tcp.getProtocol() );
    assertEquals( "127.0.0.1", tcp.getHost() );
    assertEquals( 8004, tcp.getPort() );
    assertNull( tcp.getFile() );

    XURL http = new XURL( "http://localhost" );
    assertEquals( 80, http.getPort() );
    assertNull( http.getFile() );
    // A trailing slash gives "/", so an absent path (null) and the root path stay distinct.
    assertEquals( "/", new XURL( "http://h:8080/" ).getFile() );
    assertEquals( "", new XURL( "http://:80" ).getHost() );
    assertTrue( new XURL( "http://:80" ).hasLocalHost() );

    // equal XURLs, however made, are equal keys; toString parses back to an equal XURL
    Hashtable table = new Hashtable();
    // Built from parts, yet equal as a key to the parsed tcp XURL, so equals and hashCode must
    // agree across both constructors.
    table.put( new XURL( "tcp", "127.0.0.1", 8004, null, null ), "channel" );
    assertEquals( "channel", table.get( tcp ) );
    assertEquals( "channel", table.get( new XURL( tcp.toString() ) ) );
    // getTCPXURL keeps the host and port, drops the path and switches the protocol to tcp.
    assertEquals( tcp, HTTPUtil.getTCPXURL( new XURL( "http://127.0.0.1:8004/soap" ) ) );

    assertTrue( XURL.hasProtocol( "http://h/calc" ) );
    assertFalse( XURL.hasProtocol( "/calc" ) );
    try
    {
      new XURL( "calc" );
      fail();
    }
    catch ( MalformedURLException expected )
    {
    }
  }

  @Test
  public void stringPathHelpers()
  {
    assertEquals( "/a/b", Strings.head( "/a/b/c.esp", '/' ) );
    assertEquals( "int", Strings.tail( "int", '.' ) );
    assertEquals( "String", Strings.getLocalJavaName( "java.lang.String" ) );
    assertNull( Strings.getJavaPackage( "Foo" ) );
    assertEquals( "/x", Strings.splice( "/", "/x" ) );
    assertEquals( "/index.html", Strings.splice( "", "index.html" ) );
    assertEquals( "html", Strings.extension( "/a/b.html" ) );
    // Only the last path segment counts, so the dot in the directory name gives no extension.
    assertEquals( "", Strings.extension( "/a.b/readme" ) );
    assertEquals( "a%20b", Strings.replace( "a b", " ", "%20" ) );
    String key = "/system/admin:x.y";
    // toFilename must remove every dot, and fromFilename must restore the key exactly.
    assertEquals( -1, Strings.toFilename( key ).indexOf( '.' ) );
    assertEquals( key, Strings.fromFilename( Strings.toFilename( key ) ) );
  }

  @Test
  public void arraysGrowAndShrink()
  {
    int[] ports = (int[]) ArrayUtil.addElement( new int[]{ 80 }, new Integer( 8004 ) );
    assertArrayEquals( new int[]{ 80, 8004 }, ports );
    String[] names = { "a", "b", "c" };
    // A distinct String object is removed, so matching uses equals; when nothing matches, the very
    // same array comes back.
    assertArrayEquals( new String[]{ "a", "c" }, (String[]) ArrayUtil.removeElement( names, new String( "b" ) ) );
    assertSame( names, ArrayUtil.removeElement( names, "z" ) );
    assertTrue( ArrayUtil.equals( null, null ) );
  }

  @Test
  public void streamsAndLexReadNoMoreThanAsked() throws Exception
  {
    ByteArrayInputStream in = new ByteArrayInputStream( "GET / HTTP/1.1\r\nbody".getBytes() );
    // readLine keeps the CRLF and consumes nothing past it, and readFully then takes exactly two
    // bytes, leaving 'd' as the next byte.
    assertEquals( "GET / HTTP/1.1\r\n", Streams.readLine( in ) );
    assertEquals( "bo", new String( Streams.readFully( in, 2 ) ) );
    assertEquals( 'd', in.read() );

    String[][] params = HTTPUtil.getParameters( "a=1&b=x+y" );
    assertEquals( 2, params.length );
    assertEquals( "x y", params[ 1 ][ 1 ] );
  }

  @Test
  public void endedThreadsContextIsReleased() throws Exception
  {
    // If Context kept the ended thread, the weak reference would stay set. gc is requested up to
    // 50 times because System.gc is only a request.
    Thread thread = new Thread( Context::thread );
    thread.start();
    thread.join();
    WeakReference ended = new WeakReference( thread );
    thread = null;
    for ( int i = 0; i < 50 && ended.get() != null; i++ )
      System.gc();
    assertNull( ended.get() );
  }
}
