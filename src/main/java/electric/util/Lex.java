/*
 * Lex moves the inherited index itself. readToken and readChar first call skipWhitespace, which,
 * under COMMENTS, adds every comment it skips to a buffer that keeps growing until clearComment.
 * readToken splits on whitespace and delimiters, and readToken(String) and readChar throw
 * IOException on unexpected input. readToPattern instead takes raw text from the current position,
 * whitespace included. The flags are bits and are combined with |.
 */
package electric.util;

import java.io.IOException;

/**
 * A lexer over a String. Tokens are separated by whitespace (any char up to ' ') and by the
 * delimiter chars, each of which is a token of its own. With the COMMENTS flag, Java comments
 * are skipped like whitespace and their raw text is collected for getComment().
 */
public class Lex extends FastReader {
    
    // -- statics ---------------------------------------------------------------------------------
    
    /**
     * Constructor flags.
     */
    public static final int SKIP_WHITESPACE = 1;
    public static final int COMMENTS = 128;
    /**
     * readToPattern flags.
     */
    public static final int CONSUME = 2;
    public static final int INCLUDE = 4;
    public static final int EOF_OK = 8;
    public static final int TRIM = 64;
    
    // -- fields ----------------------------------------------------------------------------------
    
    String delimiters;
    int flags;
    /**
     * Holds the comment texts skipped since the last clearComment, each followed by '\n'.
     */
    StringBuffer comment = new StringBuffer();
    
    // -- construction ----------------------------------------------------------------------------
    
    public Lex( String text ) {
        // With no delimiters only whitespace splits tokens.
        this( text, "", SKIP_WHITESPACE );
    }
    
    
    public Lex( String text, String delimiters, int flags ) {
        super( text );
        this.delimiters = delimiters;
        this.flags = flags;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns the next token, or null at the end of the text.
     */
    public String readToken()
        throws IOException
    {
        skipWhitespace();
        
        if ( eof() )
            return null;
        
        int start = index;
        
        // A delimiter is a one-char token even with no space around it: with "(" as delimiter,
        // "a(b" reads as "a", "(", "b".
        if ( delimiters.indexOf( text.charAt( index )) != -1 )
            return text.substring( start, ++index );
        
        // Comment openers are only seen at the start of a token, so "a//x" reads as the single
        // token "a//x".
        while ( !eof() && text.charAt( index ) > ' ' && delimiters.indexOf( text.charAt( index )) == -1 )
            index++;
        
        return text.substring( start, index );
    }
    
    
    /**
     * Reads the next token and throws an IOException if it is not the expected one.
     */
    public String readToken( String expected )
        throws IOException
    {
        String token = readToken();
        
        // At the end the token is null, expected.equals( null ) is false, and the message reads
        // "found null".
        if ( !expected.equals( token ))
            throw new IOException( "expected " + expected + " but found " + token );
        
        return token;
    }
    
    
    /**
     * Reads the expected char after any whitespace, or throws an IOException.
     */
    public void readChar( char expected )
        throws IOException
    {
        skipWhitespace();
        
        // At the end read returns -1, which never equals a char, so the end throws too.
        if ( read() != expected )
            throw new IOException( "expected " + expected );
    }
    
    
    /**
     * Returns the raw text up to the pattern. CONSUME also reads the pattern, INCLUDE adds it
     * to the result, EOF_OK returns the rest of the text when the pattern is missing (else an
     * IOException is thrown) and TRIM trims the result.
     */
    public String readToPattern( String pattern, int flags )
        throws IOException
    {
        // Whitespace is not skipped first, so leading blanks stay in the result unless TRIM is
        // set.
        int end = text.indexOf( pattern, index );
        
        if ( end == -1 ) {
            if ( (flags & EOF_OK) == 0 )
                throw new IOException( "expected " + pattern );
            
            // Under EOF_OK the result is the rest of the text and index ends at its end.
            end = text.length();
        }
        else if ( (flags & INCLUDE) != 0 )
            end += pattern.length();
        
        // Example with text "a-->b" at index 0 and pattern "-->": INCLUDE gives "a-->" with index
        // 4; CONSUME gives "a" with index 1 + 3 = 4; neither gives "a" and leaves index on the
        // pattern.
        String result = text.substring( index, end );
        index = end;
        
        // If the pattern was missing, end is already the text length and nothing is left to skip;
        // INCLUDE has already moved end past the pattern, so CONSUME adds nothing to it.
        if ( end < text.length() && (flags & CONSUME) != 0 && (flags & INCLUDE) == 0 )
            index += pattern.length();
        
        // TRIM changes only the returned text, not how far index moved.
        return ((flags & TRIM) != 0 ? result.trim() : result);
    }
    
    
    /**
     * Skips whitespace, and comments with the COMMENTS flag.
     */
    public void skipWhitespace() {
        while ( !eof() ) {
            // Any char up to ' ', control chars included, counts as whitespace.
            if ( text.charAt( index ) <= ' ' )
                index++;
            else if ( (flags & COMMENTS) != 0 && text.startsWith( "/*", index ))
                skipComment( text.indexOf( "*/", index + 2 ), 2 );
            else if ( (flags & COMMENTS) != 0 && text.startsWith( "//", index ))
                skipComment( text.indexOf( '\n', index ), 0 );
            else
                return;
        }
    }
    
    
    void skipComment( int end, int endLength ) {
        end = (end == -1 ? text.length() : end + endLength);
        comment.append( text.substring( index, end )).append( '\n' );
        index = end;
    }
    
    
    /**
     * Returns the raw comments skipped since the last clearComment(), or "".
     */
    public String getComment() {
        return comment.toString();
    }
    
    
    public void clearComment() {
        // Empties the buffer and keeps it for reuse.
        comment.setLength( 0 );
    }
}
