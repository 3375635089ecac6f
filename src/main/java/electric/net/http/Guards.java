/*
 * Maps URL patterns to guards and collects every guard whose pattern a uri matches. The order is
 * the exact path, then path prefixes from longest to shortest, then the extension, then /, with
 * duplicate guards dropped.
 */
package electric.net.http;

import electric.security.IGuard;
import electric.util.ArrayUtil;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>
 * Guards keeps the guards of a context by URL pattern, as servlet mappings do: an exact path
 * "/x", a path prefix "/dir/*", an extension "*.ext", and "/" or "/*" for every resource. A uri
 * is protected by the guards of every pattern it matches.
 */

public class Guards implements IGuards
{
  Hashtable patternToGuards = new Hashtable(); // pattern -> IGuard[]


  public boolean isEmpty()
  {
    return patternToGuards.isEmpty();
  }


  public synchronized Enumeration getGuards( String uri )
  {
    Vector guards = new Vector();

    if ( patternToGuards.isEmpty() )
      return guards.elements();

    addGuards( guards, uri );

    for ( int i = uri.lastIndexOf( '/' ); i >= 0; i = uri.lastIndexOf( '/', i - 1 ) )
      addGuards( guards, uri.substring( 0, i + 1 ) + "*" );

    int dot = uri.lastIndexOf( '.' );

    // Only a dot in the last segment counts, so /v1.2/x has no extension.
    if ( dot > uri.lastIndexOf( '/' ) )
      addGuards( guards, "*" + uri.substring( dot ) );

    if ( !uri.equals( "/" ) )
      addGuards( guards, "/" );

    return guards.elements();
  }


  public synchronized void addGuard( String uri, IGuard guard )
  {
    IGuard[] guards = (IGuard[]) patternToGuards.get( uri );
    // A pattern that already has guards gets the new guard appended to its array.
    patternToGuards.put( uri, guards == null ? new IGuard[]{ guard } : (IGuard[]) ArrayUtil.addElement( guards, guard ) );
  }


  void addGuards( Vector vector, String pattern )
  {
    IGuard[] guards = (IGuard[]) patternToGuards.get( pattern );

    for ( int i = 0; guards != null && i < guards.length; i++ )
      if ( !vector.contains( guards[ i ] ) )
        vector.addElement( guards[ i ] );
  }
}
