/*
 * Adds HTTP Basic credentials to outbound requests and parses them from inbound ones. A client
 * calls preAuthenticate before sending, and postAuthenticate after a 401 before it resends.
 * postAuthenticate records the realm for each target in the shared targetToRealm table, so later
 * preAuthenticate calls for that target send the realm's Login credentials up front rather than
 * waiting for another 401.
 */
package electric.net.http;

import electric.security.Login;
import electric.util.Base64;
import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.util.Hashtable;

/**
 * <p>
 * Authentication adds Basic credentials to outbound requests: those of the "authUser" and
 * "authPassword" properties of the request's context, and for a proxy those of "proxyUser" and
 * "proxyPassword". When a server answers 401, the credentials registered with Login for the realm
 * it names are used, and remembered for later requests to that server.
 */

public final class Authentication
{
  /**
   * Maps a target XURL to a realm name; postAuthenticate fills it and preAuthenticate reads it,
   * and as a Hashtable it can be shared by concurrent requests.
   */
  static final Hashtable targetToRealm = new Hashtable();


  public static void preAuthenticate( HTTPRequest request, XURL target, XURL proxy, Context context ) throws IOException
  {
    String realm = (String) targetToRealm.get( target );
    String[] credentials = realm == null ? null : Login.getCredentials( realm );

    // Explicit context credentials take precedence over those of any remembered realm.
    if ( context != null && context.getProperty( "authUser" ) != null )
      credentials = new String[]{ (String) context.getProperty( "authUser" ), (String) context.getProperty( "authPassword" ) };

    if ( credentials != null )
      request.setHeader( "Authorization", getBasic( credentials[ 0 ], credentials[ 1 ] ) );

    if ( proxy != null && context != null && context.getProperty( "proxyUser" ) != null )
      request.setHeader( "Proxy-Authorization", getBasic( (String) context.getProperty( "proxyUser" ), (String) context.getProperty( "proxyPassword" ) ) );
  }


  /**
   * called after a 401 to add the credentials of the realm named by the response to the request,
   * or to throw a SecurityException if there are none.
   */

  public static void postAuthenticate( HTTPRequest request, XURL target, HTTPResponse response ) throws IOException
  {
    String header = response.getHeader( "WWW-Authenticate" );
    int start = header == null ? -1 : header.indexOf( "realm=\"" );

    if ( start == -1 )
      throw new SecurityException( "authorization refused by " + target );

    // The realm is the text between realm=" and the next quote, and 7 is the length of realm=", so
    // for Basic realm="WS" the realm is WS.
    String realm = header.substring( start + 7, header.indexOf( '"', start + 7 ) );
    String[] credentials = Login.getCredentials( realm );

    if ( credentials == null )
      throw new SecurityException( "no credentials for realm " + realm );

    request.setHeader( "Authorization", getBasic( credentials[ 0 ], credentials[ 1 ] ) );
    targetToRealm.put( target, realm );
  }


  /**
   * returns the value of a Basic Authorization header.
   */

  static String getBasic( String user, String password )
  {
    // For user bob and password pw this is Basic followed by the Base64 of bob:pw.
    return "Basic " + Base64.toBase64( (user + ":" + password).getBytes() );
  }


  /**
   * returns { user, password } from the value of a Basic Authorization header, or null.
   */

  static String[] getCredentials( String authorization )
  {
    if ( authorization == null || !authorization.regionMatches( true, 0, "Basic ", 0, 6 ) )
      return null;

    String text = new String( Base64.fromBase64( authorization.substring( 6 ).trim() ) );
    int colon = text.indexOf( ':' );

    // Splits at the first colon, so the password may itself hold colons: bob:a:b gives { bob, a:b
    // }.
    return colon == -1 ? null : new String[]{ text.substring( 0, colon ), text.substring( colon + 1 ) };
  }
}
