/*
 * Chains several enumerations into one, returning every element of the first before moving on to
 * the next. The index field marks the current enumeration; hasMoreElements advances it past
 * exhausted ones, and nextElement relies on that call to land on a non-empty one before reading.
 */
package electric.util;

import java.util.Enumeration;

public final class Enumerations implements Enumeration {
    
    // -- statics ---------------------------------------------------------------------------------
    
    static final Enumeration[] NO_ENUMERATIONS = {};
    
    // -- fields ----------------------------------------------------------------------------------
    
    Enumeration[] enumerations = NO_ENUMERATIONS;
    int index = 0;
    
    // -- construction ----------------------------------------------------------------------------
    
    public Enumerations() {
    }
    
    public Enumerations( Enumeration one, Enumeration two ) {
        enumerations = new Enumeration[]{ one, two };
    }
    
    public Enumerations( Enumeration[] enumerations ) {
        this.enumerations = enumerations;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public void add( Enumeration enumeration ) {
        enumerations = (Enumeration[])ArrayUtil.addElement( enumerations, enumeration );
    }
    
    public boolean hasMoreElements() {
        if ( index >= enumerations.length )
            return false;
        
        if ( enumerations[index].hasMoreElements() )
            return true;
        
        // Skips an exhausted enumeration for good and recurses, once for each empty one in a row.
        index++;
        return hasMoreElements();
    }
    
    
    public Object nextElement() {
        // Gives null rather than throwing once every enumeration is exhausted.
        return hasMoreElements() ? enumerations[index].nextElement() : null;
    }
}
