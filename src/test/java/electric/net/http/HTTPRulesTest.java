/*
 * Checks the message, cookie, range, session and guard rules directly on the classes, without any
 * server. channel() wraps a fixed string as the input of an IChannel and swallows its output, so a
 * message is read by readHeader and then readContent just as it would be from a socket. The static
 * block changes the default locale before any test runs, so date parsing and formatting are
 * checked under a non-English default.
 */
package electric.net.http;

import electric.net.channel.IChannel;
import electric.security.HasRole;
import electric.security.IGuard;
import electric.security.IsAuthenticated;
import electric.util.XURL;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The rules the server tests rest on: messages, bodies, cookies, sessions and guard patterns.
 */
public class HTTPRulesTest
{
  static
  {
    Locale.setDefault( Locale.GERMANY ); // HTTP's names of days and months stay English
  }

  @Test
  public void requestLineHeadersAndBodies() throws Exception
  {
    // Content-Length is 5, so readContent takes "hello" and leaves the trailing "GET" unread.
    HTTPRequest request = new HTTPRequest( channel( "POST /svc/a%20b?x=1 HTTP/1.0\r\nConnection: Keep-Alive\r\nContent-Length: 5\r\n\r\nhelloGET" ) );
    request.readHeader();
    request.readContent();
    // %20 in the path is decoded, and the query string is split off at '?'. HTTP/1.0 with a
    // Keep-Alive header keeps the connection open.
    assertEquals( "POST /svc/a b x=1 HTTP/1.0", request.getMethod() + " " + request.getRequestURI() + " " + request.getQueryString() + " " + request.getProtocol() );
    assertTrue( request.isKeepAlive() );
    assertEquals( "hello", new String( request.getContent() ) );

    // Headers A, B and C carry the same moment in the three date formats HTTP allows, and D is not
    // a date.
    request = new HTTPRequest( channel( "GET /a%3Fb?x=%26&y=%3D HTTP/1.1\r\nA: Sun, 06 Nov 1994 08:49:37 GMT\r\nB: Sunday, 06-Nov-94 08:49:37 GMT\r\nC: Sun Nov  6 08:49:37 1994\r\nD: soon\r\n\r\n" ) );
    request.readHeader();
    // %3F decodes to '?' only after the query is split off, so it stays in the URI. The query
    // string stays encoded, while the parameter values are decoded to "&" and "=".
    assertEquals( "/a?b x=%26&y=%3D & =", request.getRequestURI() + " " + request.getQueryString() + " " + request.getParameter( "x" ) + " " + request.getParameter( "y" ) );
    // All three formats parse to the same milliseconds. An unparseable header gives -1.
    assertEquals( List.of( 784111777000L, 784111777000L, 784111777000L, -1L ), List.of( request.getDateHeader( "A" ), request.getDateHeader( "B" ), request.getDateHeader( "C" ), request.getDateHeader( "D" ) ) );
    request.setDateHeader( "E", 784111777000L );
    // setDateHeader writes the first of the three formats, in English names whatever the default
    // locale is.
    assertEquals( "Sun, 06 Nov 1994 08:49:37 GMT", request.getHeader( "E" ) );

    // Chunk sizes are hex, 5 and 6, and the extension "; x=y" is ignored, giving 11 bytes. An
    // HTTP/1.1 request without a Connection header stays keep-alive.
    request = new HTTPRequest( channel( "POST / HTTP/1.1\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n6; x=y\r\n world\r\n0\r\n\r\n" ) );
    request.readHeader();
    request.readContent();
    assertEquals( "hello world", new String( request.getContent() ) );
    assertEquals( 11, request.getContentLength() );
    assertTrue( request.isKeepAlive() );

    HTTPResponse response = new HTTPResponse();
    // The interim 100 Continue is skipped, so readHeader returns the final 200. Its Connection:
    // close turns keep-alive off.
    response.setChannel( channel( "HTTP/1.1 100 Continue\r\n\r\nHTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok" ) );
    response.readHeader();
    response.readContent();
    assertEquals( 200, response.getStatus() );
    assertEquals( "ok", new String( response.getContent() ) );
    assertFalse( response.isKeepAlive() );
  }

  @Test
  public void cookiesAreParsedWrittenAndKept() throws Exception
  {
    // $Version is not a cookie, and $Path attaches to the cookie before it, a. The quotes around
    // "d e" are removed.
    Cookie[] cookies = Cookies.getCookies( "$Version=1; a=b; $Path=/x; c=\"d e\"" );
    assertEquals( 2, cookies.length );
    assertEquals( "a=b /x c=d e", cookies[ 0 ].getName() + "=" + cookies[ 0 ].getValue() + " " + cookies[ 0 ].getPath() + " " + cookies[ 1 ].getName() + "=" + cookies[ 1 ].getValue() );

    Cookie set = Cookies.getSetCookies( "s=1; Path=/app; Max-Age=60; Secure" )[ 0 ];
    // Max-Age is written before Path, whatever order the input had.
    assertEquals( "s=1; Max-Age=60; Path=/app; Secure", Cookies.toString( set ) );
    Cookie old = Cookies.getSetCookies( "t=2; expires=Wednesday, 09-Jun-2040 10:18:14 GMT" )[ 0 ];
    // A cookie without Path gets "/", and a future expires date becomes a positive max age.
    assertEquals( "/", old.getPath() );
    assertTrue( old.getMaxAge() > 0 );
    Cookie session = new Cookie( "GLUE-Session", "42" );
    session.setPath( "" );
    // An empty path is written as "/".
    assertEquals( "GLUE-Session=42; Path=/", Cookies.toString( session ) );

    // Port 1 only keys the client's cookie store. Nothing connects to it.
    XURL server = new XURL( "tcp://127.0.0.1:1" );
    Cookies.addCookie( server, set );
    // A cookie with the same name and path replaces the stored one, so one holder remains, with
    // value 2.
    Cookies.addCookie( server, Cookies.getSetCookies( "s=2; Path=/app" )[ 0 ] );
    assertEquals( 1, Cookies.getCookieHolders( server ).length );
    assertEquals( "2", Cookies.getCookieHolders( server )[ 0 ].cookie.getValue() );
    Cookies.addCookie( server, Cookies.getSetCookies( "s=; Path=/app; Max-Age=0" )[ 0 ] );
    // Max-Age=0 removes the cookie, and a server with no cookies left gives null rather than an
    // empty array.
    assertNull( Cookies.getCookieHolders( server ) );
  }

  @Test
  public void byteRangesOfAFile()
  {
    // Each range is {first, last, length}. "0-9" gives 0..9, the suffix "-5" gives the last 5
    // bytes 995..999, and "990-" runs to the last byte 999.
    long[][] ranges = new HTTPGet().getRanges( "bytes=0-9, -5, 990-", 1000 );
    assertArrayEquals( new long[]{ 0, 9, 10 }, ranges[ 0 ] );
    assertArrayEquals( new long[]{ 995, 999, 5 }, ranges[ 1 ] );
    assertArrayEquals( new long[]{ 990, 999, 10 }, ranges[ 2 ] );
    // "10-99" stops at byte 14, giving 5 bytes. A suffix longer than the file, "-99", covers the
    // whole file 0..14.
    ranges = new HTTPGet().getRanges( "bytes=10-99, -99", 15 ); // cut to the end of the file
    assertArrayEquals( new long[]{ 10, 14, 5 }, ranges[ 0 ] );
    assertArrayEquals( new long[]{ 0, 14, 15 }, ranges[ 1 ] );
  }

  @Test
  public void sessionAttributesAreBoundAndUnbound()
  {
    // Records "+name" when the listener is bound and "-name" when it is unbound.
    final StringBuffer events = new StringBuffer();
    HttpSessionBindingListener listener = new HttpSessionBindingListener()
    {
      public void valueBound( HttpSessionBindingEvent event ) { events.append( "+" + event.getName() ); }
      public void valueUnbound( HttpSessionBindingEvent event ) { events.append( "-" + event.getName() ); }
    };
    HTTPSession session = new HTTPContext( "." ).newSession();
    session.setAttribute( "a", listener );
    // Replacing the listener with another value unbinds it ("-a"). Setting null unbinds it too and
    // leaves the attribute null.
    session.setAttribute( "a", "x" );
    session.setAttribute( "b", listener );
    session.setAttribute( "b", null );
    assertEquals( "+a-a+b-b x null", events + " " + session.getAttribute( "a" ) + " " + session.getAttribute( "b" ) );
  }

  @Test
  public void guardPatterns()
  {
    Guards guards = new Guards();
    assertTrue( guards.isEmpty() );
    IGuard prefix = new IsAuthenticated(), extension = new HasRole( "r" ), exact = new IsAuthenticated();
    guards.addGuard( "/dir/*", prefix );
    guards.addGuard( "*.jsp", extension );
    guards.addGuard( "/x", exact );
    // A path may match several patterns. Prefix matches come before extension matches in the
    // result.
    assertEquals( List.of( prefix, extension ), Collections.list( guards.getGuards( "/dir/a/p.jsp" ) ) );
    assertEquals( List.of( exact ), Collections.list( guards.getGuards( "/x" ) ) );
    // An exact pattern matches only its own path, so "/y" matches nothing.
    assertFalse( guards.getGuards( "/y" ).hasMoreElements() );
  }

  /**
   * Serves the whole string as input. Output goes to a buffer nobody reads, close does nothing,
   * and both addresses are null.
   */
  static IChannel channel( final String text )
  {
    final InputStream in = new ByteArrayInputStream( text.getBytes() );
    final OutputStream out = new ByteArrayOutputStream();

    return new IChannel()
    {
      public InputStream getInputStream() { return in; }
      public OutputStream getOutputStream() { return out; }
      public void close() {}
      public XURL getLocalXURL() { return null; }
      public XURL getRemoteXURL() { return null; }
    };
  }
}
