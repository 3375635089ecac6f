/*
 * Lets a stored value take care of its own saving and deletion.
 */
package electric.util.dictionary.persistent;

/**
 * A value that keeps itself in storage, so a PersistentDictionary writes no file for it and
 * asks it to save or delete itself instead.
 */
public interface IEntry
{
  public void saveEntry();

  public void deleteEntry();
}
