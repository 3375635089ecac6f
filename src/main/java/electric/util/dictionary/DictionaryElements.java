/*
 * Adapts a dictionary to an enumeration of its values: each call takes the next key from the
 * dictionary's key enumeration and looks up its value at that moment.
 */
package electric.util.dictionary;

import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Enumerates the values of a dictionary by walking its keys and getting the value of each.
 */
public class DictionaryElements implements Enumeration
{
  public DictionaryElements( Dictionary dictionary )
  {
    this.dictionary = dictionary;
    this.keys = dictionary.keys();
  }

  public boolean hasMoreElements()
  {
    return keys.hasMoreElements();
  }

  public Object nextElement()
  {
    return dictionary.get( keys.nextElement() );
  }

  Dictionary dictionary;
  Enumeration keys;
}
