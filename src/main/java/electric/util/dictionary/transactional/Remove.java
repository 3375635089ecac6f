/*
 * Marks a key as removed within a transaction: reads give null, and commit removes the key from
 * the dictionary.
 */
package electric.util.dictionary.transactional;

import java.util.Dictionary;

/**
 * Records a key removed inside a transaction. It reads as absent, and commit removes the key.
 */
final class Remove implements IOperation
{
  Remove()
  {
  }

  public Object getObject()
  {
    return null;
  }

  public void commitTransaction( Dictionary dictionary, String key )
  {
    dictionary.remove( key );
  }
}
