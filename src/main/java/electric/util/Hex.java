/*
 * Wraps an int so it prints and parses in base 16; equality and hashing use only the value, so
 * equal values make equal hash keys.
 */
package electric.util;

public final class Hex {
    
    // -- fields ----------------------------------------------------------------------------------
    
    public int value;
    
    // -- construction ----------------------------------------------------------------------------
    
    public Hex() {
    }
    
    
    public Hex( int value ) {
        this.value = value;
    }
    
    
    public Hex( String value ) 
        throws NumberFormatException
    {
        this.value = Integer.parseInt( value, 16 );
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public String toString() {
        // Negative values print as unsigned two's complement, so -10 gives FFFFFFF6, and 10 gives
        // A with no leading zeros.
        return Integer.toHexString( value ).toUpperCase();
    }
    
    
    public int hashCode() {
        return value;
    }
    
    
    public boolean equals( Object object ) {
        return object instanceof Hex && ((Hex)object).value == value;
    }
}
