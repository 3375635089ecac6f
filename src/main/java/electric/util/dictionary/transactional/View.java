/*
 * Buffers one transaction's reads and writes over a TransactionalDictionary as operation records
 * keyed by string. The first access to a key stores a Get holding the value loaded from disk, so
 * later reads in the transaction see that snapshot. put and remove replace the record with a Put
 * or Remove. Commit applies every record to the persistent dictionary and rollback discards them;
 * both unregister the view.
 */
package electric.util.dictionary.transactional;

import electric.transaction.ITransactional;
import electric.transaction.Transaction;
import electric.transaction.TransactionException;
import electric.util.dictionary.DictionaryElements;
import electric.util.dictionary.persistent.PersistentDictionary;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

final class View extends Dictionary implements ITransactional
{
  TransactionalDictionary dictionary;
  Transaction transaction;
  /**
   * At most one operation per key; the latest put or remove replaces the earlier record.
   */
  Hashtable operations = new Hashtable();
  
  View( TransactionalDictionary dictionary, Transaction transaction )
  {
    this.dictionary = dictionary;
    this.transaction = transaction;
    transaction.addParticipant( this );
  }
  
  public synchronized Object get( Object key )
    throws IllegalArgumentException
  {
    if ( !(key instanceof String )) throw new IllegalArgumentException( "key must be a string" );
    IOperation operation = (IOperation)operations.get( key );
    if ( operation == null )
    {
      // The first read snapshots the on-disk value, so later changes by others stay hidden from
      // this transaction. An unknown key stores Get(null).
      operations.put( key, operation = new Get( dictionary.load( key )));
    }
    return operation.getObject();  
  }
  
  public synchronized Object put( Object key, Object value ) 
    throws IllegalArgumentException
  {    
    // get first validates the key and yields the value this transaction currently sees, which is
    // returned as the previous value.
    Object object = get( key );
    operations.put( key, new Put( value ));
    return object;
  }
  
  public synchronized Object remove( Object key ) 
    throws IllegalArgumentException
  {
    Object object = get( key );
    operations.put( key, new Remove( ));
    return object;
  }
  
  /**
   * Counts by walking keys(), since the total merges persistent keys with buffered puts and
   * removes; cost grows with both.
   */
  public int size()
  {
    int i = 0;
    for ( Enumeration enumeration = keys(); enumeration.hasMoreElements(); )
    {
      i++;
      enumeration.nextElement();
    }
    return i;
  }
  
  public boolean isEmpty()
  {
    return !keys().hasMoreElements();
  }
  
  public Enumeration keys()
  {
    return new ViewEnumeration( this );
  }
  
  public Enumeration elements()
  {
    return new DictionaryElements( this );
  }
  
  public synchronized Object peek( Object key )
    throws IllegalArgumentException
  {   
    IOperation operation = (IOperation)operations.get( key );
    if ( operation != null ) return operation.getObject();
    
    // Untouched keys fall back to the persistent dictionary's cached value without loading it.
    return dictionary.persistentDictionary.peek( key );    
  }
  
  ///////////////////////////////////////////////////////////////////////////////
  //
  //  ITransactional Implementation
  //
  ///////////////////////////////////////////////////////////////////////////////
  
  Transaction getTransaction()
  {
    return transaction;
  }

  public void commit()
    throws TransactionException
  {
    PersistentDictionary persistentDictionary = dictionary.persistentDictionary;
    
    // Records are applied in Hashtable order, not in the order they were made; Get records commit
    // as no-ops.
    for ( Enumeration enumeration = operations.keys(); enumeration.hasMoreElements(); )
    {
      String key = (String)enumeration.nextElement();
      IOperation operation = (IOperation)operations.get( key );
      
      operation.commitTransaction( persistentDictionary, key );
    }
    dictionary.removeView( transaction );
  }

  public void rollback()
    throws TransactionException
  {
    dictionary.removeView( transaction );
  }
}
