package electric.net.http;

import electric.security.IGuard;

import java.util.Enumeration;

/**
 * <p>
 * IGuards specifies the interface for storing a set of guards for a set of
 * resources. The resources are specified in terms of URL patterns, for example
 * *.jsp, /foo/*.jsp/servlet etc.
 * 
 * @see IGuard
 * 
 */

public interface IGuards
{
  /**
   * returns true if there are no guards defined.
   */

  public boolean isEmpty();


  /**
   * returns the set of guards protecting the specified uri.
   */

  public Enumeration getGuards( String uri );


  /**
   * bind the specified guard to the specifed uri.
   */

  public void addGuard( String uri, IGuard guard );
}
