package electric.util.dictionary.persistent;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * One daemon thread that calls sync() on every registered dictionary each cycle. Dictionaries are
 * held by weak references, so registering one does not stop it from being collected.
 */
final class Sync implements Runnable
{
  //dictionaries to update
  static final Vector dictionaries = new Vector();
  
  //daemon thread
  static Sync sync = null;
  
  int cycle;
  
  static synchronized void setSyncCycle( int cycle )
  {
    // A thread is started by a positive cycle when none runs, also after a cycle of zero or less
    // ended the last one. Other calls only change the interval.
    if ( ( sync == null || sync.cycle <= 0 ) && cycle > 0 )
    {
      sync = new Sync( cycle );
      Thread thread = new Thread( sync );
      thread.setDaemon( true );
      thread.start();
    }
    else if ( sync != null )
    {
      sync.cycle = cycle;
    }
  }
  
  static synchronized void addDictionary( PersistentDictionary dictionary )
  {
    dictionaries.addElement( new WeakReference( dictionary ));
  }
  
  static synchronized void removeDictionary( PersistentDictionary dictionary )
  {
    for ( int i=0; i<dictionaries.size(); i++ )
    {
      if ( ((WeakReference)dictionaries.elementAt( i )).get() == dictionary )
      {
        dictionaries.removeElementAt( i );
        return;
      }
    }
  }
  
  Sync( int cycle )
  {
    this.cycle = cycle;
  }
  
  public void run()
  {
    while ( true )
    {
      // A cycle of zero or less ends the loop and the thread.
      if ( cycle <= 0 ) return;
      try{ Thread.sleep( cycle ); } catch (Exception e){}
      // Errors in one pass are swallowed so later cycles still run.
      try{ sync(); } catch (Throwable t){}
    }
  }
  
  static synchronized void sync()
  {
    int i = 0;
    while ( i<dictionaries.size() )
    {
      PersistentDictionary dictionary = (PersistentDictionary)((WeakReference)dictionaries.elementAt( i )).get();
      // Collected dictionaries are dropped. i is not advanced because the next element moves into
      // slot i.
      if ( dictionary == null ) 
      {
        dictionaries.removeElementAt( i );
      }
      else
      {
        dictionary.sync();     
        i++;   
      }
    }
  }
}
