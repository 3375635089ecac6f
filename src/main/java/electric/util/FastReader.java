/*
 * Reads a String through one cursor, index, which read and read(char[], ...) advance and which
 * peek and eof only inspect. The Lex subclass moves text and index directly. Nothing is locked and
 * close does nothing, so reads still work after close.
 */
package electric.util;

import java.io.Reader;

/**
 * An unsynchronized reader of the characters of a String.
 */
public class FastReader extends Reader {
    
    // -- fields ----------------------------------------------------------------------------------
    
    String text;
    /**
     * Position of the next char, from 0 to text.length(); the code never moves it past the length.
     */
    int index;
    
    // -- construction ----------------------------------------------------------------------------
    
    public FastReader( String text ) {
        this.text = text;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns the next char, or -1 at the end.
     */
    public int read() {
        // The char widens to an int from 0 to 65535, so it can never be mistaken for the -1 end
        // marker.
        return (index < text.length() ? text.charAt( index++ ) : -1);
    }
    
    
    /**
     * Returns the next char without reading it, or -1 at the end.
     */
    public int peek() {
        return (index < text.length() ? text.charAt( index ) : -1);
    }
    
    
    public boolean eof() {
        return index >= text.length();
    }
    
    
    public int read( char[] buffer, int offset, int length ) {
        // A request for zero chars before the end returns 0, not -1.
        if ( eof() )
            return -1;
        
        // Caps the count at what is left. Example: a 10-char text at index 7 asked for 5 copies 3,
        // leaves index at 10, and the next call returns -1.
        length = Math.min( length, text.length() - index );
        text.getChars( index, index + length, buffer, offset );
        index += length;
        return length;
    }
    
    
    public void close() {
    }
}
