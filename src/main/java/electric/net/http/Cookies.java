/*
 * Parses and formats cookie headers and holds the client's cookie jar. Cookies parsed from
 * responses by getSetCookies go to addCookie under the server's XURL, which replaces any cookie
 * with the same name and path. Requests read the jar back through getCookieHolders, which drops
 * expired holders as a side effect. Both jar methods are synchronized on the class, guarding the
 * Vectors the jar holds.
 */
package electric.net.http;

import electric.util.XURL;

import java.io.IOException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * <p>
 * Cookies reads and writes the Cookie and Set-Cookie headers, and keeps the cookies that servers
 * set on the client, by the tcp or ssl XURL of the server, to send back with later requests.
 */

public final class Cookies
{
  static final Hashtable jar = new Hashtable(); // XURL -> Vector of CookieHolder


  /**
   * returns the cookies of a request's Cookie header, e.g. "$Version=1; a=b; $Path=/; c=d".
   */

  public static Cookie[] getCookies( String header )
  {
    Vector cookies = new Vector();
    // Commas as well as semicolons separate cookies.
    StringTokenizer tokenizer = new StringTokenizer( header, ";," );

    while ( tokenizer.hasMoreTokens() )
    {
      String[] pair = getPair( tokenizer.nextToken() );

      try
      {
        // Attributes starting with $ are not cookies. $Path sets the path of the cookie just
        // before it, and the others, such as $Version, are dropped, so $Version=1; a=b; $Path=/;
        // c=d yields a with path / and c.
        if ( pair[ 0 ].startsWith( "$" ) )
        {
          if ( pair[ 0 ].equalsIgnoreCase( "$Path" ) && !cookies.isEmpty() )
            ((Cookie) cookies.lastElement()).setPath( pair[ 1 ] );
        }
        else
          cookies.addElement( new Cookie( pair[ 0 ], pair[ 1 ] ) );
      }
      catch( IllegalArgumentException exception )
      {
        // not a valid cookie name
      }
    }

    Cookie[] array = new Cookie[ cookies.size() ];
    cookies.copyInto( array );
    return array;
  }


  /**
   * returns the cookie of one Set-Cookie header. the path is "/" unless the header gives one.
   */

  public static Cookie[] getSetCookies( String header )
  {
    // Only the first name=value pair becomes the cookie; later pairs are its attributes, matched
    // without regard to case.
    StringTokenizer tokenizer = new StringTokenizer( header, ";" );
    String[] pair = getPair( tokenizer.nextToken() );
    Cookie cookie = new Cookie( pair[ 0 ], pair[ 1 ] );
    cookie.setPath( "/" );
    long expires;

    while ( tokenizer.hasMoreTokens() )
    {
      pair = getPair( tokenizer.nextToken() );
      String name = pair[ 0 ].toLowerCase();

      // An Expires date becomes a Max-Age in whole seconds, never below 0, so a date in the past
      // gives 0 and addCookie then removes the cookie.
      if ( name.equals( "path" ) )
        cookie.setPath( pair[ 1 ] );
      else if ( name.equals( "domain" ) )
        cookie.setDomain( pair[ 1 ] );
      else if ( name.equals( "max-age" ) )
        cookie.setMaxAge( Integer.parseInt( pair[ 1 ] ) );
      else if ( name.equals( "version" ) )
        cookie.setVersion( Integer.parseInt( pair[ 1 ] ) );
      else if ( name.equals( "secure" ) )
        cookie.setSecure( true );
      else if ( name.equals( "expires" ) && (expires = parseDate( pair[ 1 ] )) != -1 ) // an unreadable date leaves the cookie to the session
        cookie.setMaxAge( (int) Math.max( 0, (expires - System.currentTimeMillis()) / 1000 ) );
    }

    return new Cookie[]{ cookie };
  }


  /**
   * returns the value of a Set-Cookie header for the cookie.
   */

  public static String toString( Cookie cookie )
  {
    StringBuffer buffer = new StringBuffer( cookie.getName() + "=" + cookie.getValue() );

    if ( cookie.getVersion() == 1 )
      buffer.append( "; Version=1" );

    // A negative max age means a session cookie, so no Max-Age is written; an empty path is
    // written as /.
    if ( cookie.getMaxAge() >= 0 )
      buffer.append( "; Max-Age=" + cookie.getMaxAge() );

    if ( cookie.getPath() != null )
      buffer.append( "; Path=" + (cookie.getPath().length() == 0 ? "/" : cookie.getPath()) );

    if ( cookie.getDomain() != null )
      buffer.append( "; Domain=" + cookie.getDomain() );

    if ( cookie.getSecure() )
      buffer.append( "; Secure" );

    return buffer.toString();
  }


  /**
   * returns the unexpired cookies kept for the server, or null if there are none.
   */

  public static synchronized CookieHolder[] getCookieHolders( XURL xurl ) throws IOException
  {
    Vector holders = (Vector) jar.get( xurl );

    if ( holders == null )
      return null;

    // Iterates over a copy so expired holders can be removed from the live Vector during the walk.
    for ( Enumeration e = ((Vector) holders.clone()).elements(); e.hasMoreElements(); )
    {
      CookieHolder holder = (CookieHolder) e.nextElement();

      if ( holder.expired() )
        holders.removeElement( holder );
    }

    CookieHolder[] array = new CookieHolder[ holders.size() ];
    holders.copyInto( array );
    // An empty list is reported as null, the same as a server with no entry.
    return array.length == 0 ? null : array;
  }


  /**
   * keeps the cookie for the server in place of one with the same name and path. a cookie with a
   * max age of 0 is removed.
   */

  public static synchronized void addCookie( XURL xurl, Cookie cookie ) throws IOException
  {
    Vector holders = (Vector) jar.get( xurl );

    if ( holders == null )
      jar.put( xurl, holders = new Vector() );

    // Walks backwards so removeElementAt does not skip the element that shifts into the removed
    // slot.
    for ( int i = holders.size() - 1; i >= 0; i-- )
    {
      Cookie old = ((CookieHolder) holders.elementAt( i )).cookie;

      if ( old.getName().equals( cookie.getName() ) && old.getPath().equals( cookie.getPath() ) )
        holders.removeElementAt( i );
    }

    // A max age of 0 only deletes, since the old cookie is already gone.
    if ( cookie.getMaxAge() != 0 )
      holders.addElement( new CookieHolder( cookie ) );
  }


  static String[] getPair( String text )
  {
    int equals = text.indexOf( '=' );
    String name = (equals == -1 ? text : text.substring( 0, equals )).trim();
    String value = equals == -1 ? "" : text.substring( equals + 1 ).trim();

    // Strips one pair of surrounding quotes, and the length check leaves a lone quote as it is. a
    // = "x y" gives { a, x y }, and a bare name gets an empty value.
    if ( value.length() > 1 && value.startsWith( "\"" ) && value.endsWith( "\"" ) )
      value = value.substring( 1, value.length() - 1 );

    return new String[]{ name, value };
  }


  static long parseDate( String text )
  {
    // dateFormatter2 is tried before dateFormatter1, and each shared formatter is locked while
    // parsing because date formats are not synchronized; -1 means neither could read the text.
    synchronized( HTTPMessage.dateFormatter2 )
    {
      Date date = HTTPMessage.dateFormatter2.parse( text, new ParsePosition( 0 ) );

      if ( date != null )
        return date.getTime();
    }

    synchronized( HTTPMessage.dateFormatter1 )
    {
      Date date = HTTPMessage.dateFormatter1.parse( text, new ParsePosition( 0 ) );
      return date == null ? -1 : date.getTime();
    }
  }
}
