/*
 * Runs submitted Runnables on a bounded set of worker threads that share one FIFO queue. run(task)
 * queues the task and starts a new worker only when none is idle and fewer than threads.length
 * have been started. Each worker loops, taking the oldest task and running it. The tasks Vector is
 * also the lock for the queue, the counters and the threads array.
 */
package electric.util.thread;

import java.util.Vector;

public final class ThreadPool implements Runnable
{
	static final int DEFAULT_MAX_THREADS = 10;
	static final ThreadPool SHARED = new ThreadPool( DEFAULT_MAX_THREADS, true );
	
    Vector     tasks = new Vector();
    boolean    stop;
    boolean    daemons;
    Thread[]   threads;
    /**
     * total counts started workers and is also the next free slot in threads; waiting counts
     * workers inside the queue-wait block.
     */
    int        total, waiting;


    public ThreadPool( int max, boolean daemons )
    {
        threads = new Thread[ max ];

        this.daemons = daemons;
    }
    
    
    public int getMaxThreads()
    {
        return threads.length;

    }

    
    public void setMaxThreads( int max )
    {
        //  the tasks lock also guards the threads array
        
        synchronized ( tasks )
        {        
            Thread[] bigger = new Thread[ max ];
            
            // Copies the started threads into the new array; max must be at least the current
            // length, or arraycopy throws.
            System.arraycopy( threads, 0, bigger, 0, threads.length );
            
            threads = bigger;
        }            
    }
    
    
    public void run( Runnable task )
    {
        synchronized ( tasks )
        {
            if ( !stop && waiting == 0 && total < threads.length )
            {
                Thread t = new Thread( this );

                t.setDaemon( daemons );
                threads[ total++ ] = t;
                t.start();
            }
            
            tasks.addElement( task );
            // Wakes one waiting worker; with none idle, the task stays queued until a busy worker
            // finishes its current task.
            tasks.notify();            
        }
    }


    public void run()
    {
        while ( !stop )
        {
            try
            {
                Object task = null;
                
                synchronized ( tasks )
                {
                	// Counting itself as waiting before it blocks stops run(task) from starting
                	// another thread while this one is free.
                	waiting++;
                    while ( tasks.isEmpty() )
                        tasks.wait();                	
                    
                    task = tasks.elementAt( 0 );
                    tasks.removeElementAt( 0 );		                	
                	
                	waiting--;
                }

                ((Runnable)task).run();
            }
            catch ( Exception e )
            {
            }
        }            
    }


    //  stops the threads
    
    public void shutdown()
    {
        // Workers check stop only between tasks; the interrupts below wake those blocked in wait,
        // whose InterruptedException is swallowed before the loop checks stop again.
        stop = true;
        
        //  interrupt every started thread while holding the tasks lock
        
        synchronized ( tasks )
        {
            for ( int i = 0; i < threads.length; i++ )
            {
                if ( threads[ i ] != null )
                    threads[ i ].interrupt();
            }
        }
    }
    
    
    //  return a shared thread pool
    
    public static ThreadPool getShared()
    {
        return SHARED;
    }
}
