/*
 * Wraps a PersistentDictionary so that work done inside a transaction goes to a per-transaction
 * View and reaches the files only when that transaction commits. Each call asks getDictionary for
 * its target: the persistent dictionary when no transaction is current, otherwise the current
 * transaction's View, created and enrolled on first use. A View removes itself from the map on
 * commit or rollback.
 */
package electric.util.dictionary.transactional;

import electric.transaction.Transaction;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class TransactionalDictionary extends Dictionary
{
  PersistentDictionary persistentDictionary;
  /**
   * One View per active transaction, keyed by the Transaction.
   */
  Hashtable transactionToView = new Hashtable();
  
  public TransactionalDictionary( String root )
  {
    this( root, false );
  }
  
  public TransactionalDictionary( String root, boolean clear )
  {
    // noCreate is true, so the root directory is created on the first put that reaches the
    // persistent dictionary.
    persistentDictionary = new PersistentDictionary( root, clear, true );
  }

  public String getRoot()
  {
    return persistentDictionary.getRoot();
  }
  
  public void delete()
  {
    persistentDictionary.delete();
  }
  
  public Object get( Object key )
  {
    return getDictionary().get( key );
  }
  
  public Object put( Object key, Object value )
  {
    return getDictionary().put( key, value );
  }
  
  public Object remove( Object key )
  {
    return getDictionary().remove( key );
  }
  
  public int size()
  {
    return getDictionary().size();
  }
  
  public boolean isEmpty()
  {
    return getDictionary().isEmpty();
  }
  
  public Enumeration keys()
  {
    return getDictionary().keys();
  }
  
  public Enumeration elements()
  {
    return getDictionary().elements();
  }
  
  /**
   * Fresh read from disk; View uses it to snapshot keys it has not touched yet.
   */
  Object load( Object key )
  {
    return persistentDictionary.load( key );
  }

  /**
   * Dispatches on the current context, since PersistentDictionary and View each have their own
   * peek.
   */
  public Object peek( Object key )
  {
    Dictionary dictionary = getDictionary();
    if ( dictionary instanceof PersistentDictionary )
    {
      return ((PersistentDictionary)dictionary).peek( key );
    }
    else
    {
      return ((View)dictionary).peek( key );
    }
  }
    
  public void setSync( boolean sync )
  {
    persistentDictionary.setSync( sync );
  }
  
  public boolean getSync()
  {
    return persistentDictionary.getSync();
  }

  
  //
  //return the current Dictionary, be it a View or the PersistentDictionary itself
  //
  synchronized Dictionary getDictionary()
  {
    Transaction transaction = Transaction.current();
    if ( transaction == null )
    {
      return persistentDictionary;
    }
    else
    {
      View view = (View)transactionToView.get( transaction );
      // Created once per transaction; the View constructor enrolls itself as a participant so
      // commit and rollback reach it.
      if ( view == null )
      {
        transactionToView.put( transaction, view = new View( this, transaction ));
      }
      return view;
    }
  }
  
  void removeView( Transaction transaction )
  {
    transactionToView.remove( transaction );
  }

  public PersistentDictionary getPersistentDictionary()
  {
    return persistentDictionary;
  }
}
