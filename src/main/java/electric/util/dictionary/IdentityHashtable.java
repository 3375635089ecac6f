/*
 * Backs the Dictionary methods with an IdentityHashMap, each method handing its call straight to
 * the map.
 */
package electric.util.dictionary;

import java.util.Collections;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.IdentityHashMap;

/**
 * A Dictionary that compares its keys by identity (==) rather than equals, so that equal but
 * distinct objects are different keys. It is not synchronized; callers lock it themselves.
 */
public class IdentityHashtable extends Dictionary {
    
    // -- fields ----------------------------------------------------------------------------------
    
    IdentityHashMap map = new IdentityHashMap();
    
    // -- construction ----------------------------------------------------------------------------
    
    public IdentityHashtable() {
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public int size() {
        return map.size();
    }
    
    
    public boolean isEmpty() {
        return map.isEmpty();
    }
    
    
    public Enumeration keys() {
        // Both enumerations walk live views of the map, so changing the table while one is in use
        // can make it throw ConcurrentModificationException.
        return Collections.enumeration( map.keySet() );
    }
    
    
    public Enumeration elements() {
        return Collections.enumeration( map.values() );
    }
    
    
    public Object get( Object key ) {
        // Finds only the very key object that was put, e.g. a second new String with the same text
        // gets null.
        return map.get( key );
    }
    
    
    public Object put( Object key, Object value ) {
        // Returns the value this key replaced, or null; unlike Hashtable, a null key or value is
        // accepted.
        return map.put( key, value );
    }
    
    
    public Object remove( Object key ) {
        return map.remove( key );
    }
}
