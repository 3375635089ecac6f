/*
 * Enumerates the keys a View sees in two passes. The first pass lists the persistent dictionary's
 * keys and skips those the View removed. The second lists the View's Put keys that are not yet in
 * the persistent dictionary. key holds the next element, and null marks the end.
 */
package electric.util.dictionary.transactional;

import java.util.Dictionary;
import java.util.Enumeration;

final class ViewEnumeration implements Enumeration
{
  View view;
  Dictionary dictionary;
  boolean persistent = true;
  Enumeration enumeration;
  String key = null;
  
  ViewEnumeration( View view )
  {
    this.view = view;
    dictionary = view.dictionary.persistentDictionary;
    enumeration = dictionary.keys();
    // Primes key so hasMoreElements is right before the first nextElement.
    next();
  }

  public boolean hasMoreElements()
  {
    return key != null;
  }

  public Object nextElement()
  {
    Object object = currentElement();
    next();
    return object;
  }
  
  Object currentElement()
  {
    return key;
  }
  
  void next()
  {
    if ( persistent )
    {
      while ( enumeration.hasMoreElements() )
      {
        key = (String)enumeration.nextElement();
        if ( !(getOperation( key ) instanceof Remove) )
        {
          return;
        }
      }
      // First pass exhausted: switch to the view's own operations.
      persistent = false;
      key = null;
      enumeration = view.operations.keys();
    }
     
    while ( enumeration.hasMoreElements() )
    {
      key = (String)enumeration.nextElement();
      if ( getOperation( key ) instanceof Put )
      {
        // Puts on existing keys were already listed in the first pass. Example: persistent {a, b}
        // with view Remove a, Put b, Put c yields b, then c.
        if ( dictionary.get( key ) == null )
        {
          return;
        }
      }
    }
    key = null;
  }
  
  IOperation getOperation( String key )
  {
    return (IOperation)view.operations.get( key );
  } 
}
