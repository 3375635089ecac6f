/*
 * Pairs a transaction's view of a key with the change it makes to the dictionary on commit.
 */
package electric.util.dictionary.transactional;

import java.util.Dictionary;

/**
 * The last operation on a key inside a transaction: the value it shows to the transaction, and
 * what it does to the stored dictionary on commit.
 */
interface IOperation
{
  public Object getObject();

  public void commitTransaction( Dictionary dictionary, String key );
}
