/*
 * Gives event names bit codes and sends events to loggers whose masks hold those bits. getCode
 * hands each new name the next free bit, startLogging adds bits to a default logger it creates on
 * first use, and isLogging and log test a code against each logger's mask.
 */
package electric.util.log;

import electric.util.ArrayUtil;

import java.util.Date;
import java.util.Hashtable;

/**
 * The event log. Each event name has its own bit in a 64 bit code; an event is sent to every
 * logger whose mask contains its code. With no logger, nothing is logged.
 */
public final class Log {
    
    // -- statics ---------------------------------------------------------------------------------
    
    static final Hashtable nameToCode = new Hashtable();
    /**
     * Index i holds the name whose code is bit i, so getName can map a code back to a name.
     */
    static final String[] names = new String[ 64 ];
    static ILogger[] loggers = new ILogger[ 0 ];
    static WriterLogger defaultLogger;
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns the code of the named event; the same name always gives the same code.
     */
    public static synchronized long getCode( String eventName ) {
        Long code = (Long)nameToCode.get( eventName );
        
        if ( code == null ) {
            // Codes follow the order names are first asked for: the first gets 1, the second 2,
            // the third 4.
            int bit = nameToCode.size();
            names[ bit ] = eventName;
            code = new Long( 1L << bit );
            nameToCode.put( eventName, code );
        }
        
        return code.longValue();
    }
    
    
    /**
     * Returns true if some logger logs events with this code.
     */
    public static boolean isLogging( long code ) {
        // Reads the array once, so the loop walks one array even if startLogging assigns a new one
        // meanwhile.
        ILogger[] current = loggers;
        
        for ( int i = 0; i < current.length; i++ )
            if ( (current[ i ].getMask() & code) != 0 )
                return true;
        
        return false;
    }
    
    
    public static void log( long code, Object message ) {
        ILogger[] current = loggers;
        // One date is shared, so every logger records the same time for the event.
        Date date = new Date();
        
        for ( int i = 0; i < current.length; i++ )
            if ( (current[ i ].getMask() & code) != 0 )
                current[ i ].event( getName( code ), message, date );
    }
    
    
    static String getName( long code ) {
        // Takes the lowest named bit, e.g. a code of 6 gives the name of bit 1; a code with no
        // named bit, such as 0, gives "EVENT".
        for ( int i = 0; i < names.length; i++ )
            if ( (code & (1L << i)) != 0 && names[ i ] != null )
                return names[ i ];
        
        return "EVENT";
    }
    
    
    /**
     * Starts logging the named event to System.out, e.g. from a command file.
     */
    public static synchronized void startLogging( String eventName ) {
        if ( defaultLogger == null ) {
            // Starts with an empty mask, so it logs nothing until the line below adds the event's
            // bit.
            defaultLogger = new WriterLogger( 0L );
            loggers = (ILogger[])ArrayUtil.addElement( loggers, defaultLogger );
        }
        
        defaultLogger.setMask( defaultLogger.getMask() | getCode( eventName ));
    }
}
