/*
 * Runs a set of named Runnable tasks over and over on whichever thread calls run. Each cycle
 * sleeps one period and then runs every registered task in turn, until stop is called. addTask and
 * removeTask hold the same lock as execute, so other threads cannot change the table during a
 * pass.
 */
package electric.util.thread;

import java.util.Enumeration;
import java.util.Hashtable;

//  runs every registered task once per period until stopped
public class Scheduler implements Runnable
{   
    /**
     * Keyed by task name; adding under a name already in use replaces the earlier task.
     */
    Hashtable tasks = new Hashtable();
    long      period; 
    /**
     * Volatile so the loop sees a stop made from another thread; it is checked only after the
     * current sleep and pass finish.
     */
    volatile boolean stopped = false;
    
    
    public Scheduler( long period )
    {
        this.period = period;
    }
    
    
    public void run()
    {
        while ( !stopped )
        {
            try
            {
                Thread.sleep( period );
                
                execute();
            } catch ( Exception e ){}
        }
    }
    
    
    synchronized void execute()
    {
        Enumeration enumeration = tasks.elements();
        
        while ( enumeration.hasMoreElements() )
        {
            try
            {
                Runnable task = (Runnable)enumeration.nextElement();
                
                task.run();
            } catch ( Exception e ){}
        }        
    }
    
    
    public void stop()
    {
        stopped = true;
    }
    
    
    public synchronized void addTask( String name, Runnable task )
    {
        tasks.put( name, task );
    }
    
    
    public synchronized void removeTask( String name )
    {
        tasks.remove( name );
    }
    

}
