package electric.util;

import java.io.IOException;

public final class HTTPUtil {
    
    /**
     * Maps an http XURL to the corresponding tcp URL; any other protocol maps to ssl.
     */
    public static XURL getTCPXURL( XURL url ) {
        // Only the exact lowercase protocol "http" maps to tcp. Any other value, null included,
        // maps to ssl; host and port are kept.
        if ("http".equals(url.getProtocol()))
        	return new XURL("tcp", url.getHost(), url.getPort(), null, null);
        else
        	return new XURL("ssl", url.getHost(), url.getPort(), null, null);
    }
    
    
    /**
     * Parses a list of parameters encoded in an html form where name and value pairs are 
     * encoded with an equal separator '='. And the pairs are separated with an ampersand, '&'
     */
    public static String[][] getParameters( String parameters )
        throws IOException 
    {
        Lex lex = new Lex( parameters, "=&", Lex.SKIP_WHITESPACE );
        
        // The array grows by one name/value pair per pass, so empty input gives a zero-length
        // array.
        String[][] results = new String[0][0];
        
        while ( !lex.eof()) {
            // Decoding runs before trim, so spaces produced by '+' or "%20" at the ends are
            // trimmed too.
            String name = HTTPUtil.fromHTTP( lex.readToken()).trim();
            lex.readChar( '=' );
            String value = HTTPUtil.fromHTTP( lex.readToPattern( "&", Lex.CONSUME | Lex.EOF_OK )).trim();
            results = (String[][])ArrayUtil.addElement( results, new String[]{ name, value });
        }
        
        return results;
    }
    
    
    /**
     * Transforms a string from a url query string back into a regular string. Converts any
     * hex encoded characters back into their normal format and replaces '+' characters with
     * space characters.
     */
    public static String fromHTTP( String text ) {
        // replace '+' with a space
        text = text.replace( '+', ' ' );
        
        // convert hex characters back into their native representation
        
        int index = text.indexOf( '%' );
        // '+' is replaced before escapes are decoded, so "%2B" still comes out as a literal plus.
        if ( index == -1 )
            return text;
        
        int length = text.length();
        // A '%' without two hex digits after it ends decoding, and the text from there on is
        // returned unchanged.
        if (index + 2 < length
            && isHex( text.charAt( index + 1 ))
            && isHex( text.charAt( index + 2 )))
        {
            StringBuffer buffer = new StringBuffer();
            buffer.append( text.substring( 0, index ));
            // Each %XX becomes one char with that code, e.g. "%41" gives 'A'. Recursion decodes
            // the escapes that follow.
            buffer.append( (char)Integer.parseInt( text.substring( index + 1, index + 3 ), 16 ));
            if ( index + 3 < length )
                buffer.append( fromHTTP( text.substring( index + 3 )));
            
            return buffer.toString();
        }
        else
            return text;
    }
    
    static boolean isHex( char c ) {
        return Character.digit( c, 16 ) != -1;
    }
}
