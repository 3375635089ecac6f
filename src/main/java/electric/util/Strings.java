/*
 * Stateless helpers that work only on the strings and arrays they are given. tail and head split
 * at the last occurrence of a char, and getLocalJavaName is tail at '.'. toFilename and
 * fromFilename form an escape/unescape pair, and asJavaName maps any name onto Java identifier
 * rules.
 */
package electric.util;

/**
 * String helpers for command lines, paths, file names and Java names.
 */
public final class Strings {
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns the value of a command line option, args[ index ], or throws an
     * IllegalArgumentException if the value is missing.
     */
    public static String getString( String option, String[] args, int index ) {
        // index is the position of the value itself, usually just after the option; the message
        // puts '-' before the option name.
        if ( index >= args.length )
            throw new IllegalArgumentException( "missing value for -" + option );
        
        return args[ index ];
    }
    
    
    /**
     * Returns the package of a class name, or null if it has none.
     */
    public static String getJavaPackage( String className ) {
        int index = className.lastIndexOf( '.' );
        // "a.b.Foo" gives "a.b"; "Foo" gives null.
        return (index == -1 ? null : className.substring( 0, index ));
    }
    
    
    /**
     * Returns the class name without its package.
     */
    public static String getLocalJavaName( String className ) {
        return tail( className, '.' );
    }
    
    
    /**
     * Returns the text after the last c, or the whole string if there is none.
     */
    public static String tail( String string, char c ) {
        // With no c, lastIndexOf gives -1 and + 1 gives 0, so the whole string is kept; "a.b.Foo"
        // gives "Foo".
        return string.substring( string.lastIndexOf( c ) + 1 );
    }
    
    
    /**
     * Returns the text before the last c, or the whole string if there is none.
     */
    public static String head( String string, char c ) {
        int index = string.lastIndexOf( c );
        // "a/b/c" at '/' gives "a/b".
        return (index == -1 ? string : string.substring( 0, index ));
    }
    
    
    /**
     * Joins two path parts with exactly one '/', e.g. splice( "", "index.html" ) gives
     * "/index.html".
     */
    public static String splice( String path1, String path2 ) {
        // Only one slash is trimmed from each side, so "a//" and "b" give "a//b".
        if ( path1.endsWith( "/" ))
            path1 = path1.substring( 0, path1.length() - 1 );
        
        if ( path2.startsWith( "/" ))
            path2 = path2.substring( 1 );
        
        return path1 + "/" + path2;
    }
    
    
    /**
     * Replaces every occurrence of from with to.
     */
    public static String replace( String string, String from, String to ) {
        StringBuffer buffer = new StringBuffer();
        int start = 0;
        int index;
        
        // The search resumes after the matched text, so a replacement that contains from is not
        // scanned again: replace( "aaa", "a", "aa" ) gives "aaaaaa".
        while ( (index = string.indexOf( from, start )) != -1 ) {
            buffer.append( string.substring( start, index )).append( to );
            start = index + from.length();
        }
        
        return buffer.append( string.substring( start )).toString();
    }
    
    
    /**
     * For each name/value pair in target whose name is also in source, replaces the value
     * in place with the value from source.
     */
    public static void substitute( String[][] target, String[][] source ) {
        // target is changed in place, and every source pair with the name is applied in order, so
        // with duplicate names the last one in source wins; each pair needs at least two entries.
        for ( int i = 0; i < target.length; i++ )
            for ( int j = 0; j < source.length; j++ )
                if ( target[ i ][ 0 ].equals( source[ j ][ 0 ] ))
                    target[ i ][ 1 ] = source[ j ][ 1 ];
    }
    
    
    /**
     * Returns the extension of a file name without the dot, or "" if it has none.
     */
    public static String extension( String fileName ) {
        int index = fileName.lastIndexOf( '.' );
        
        // A dot that comes before a '/' belongs to a directory: "dir.v1/file" gives "", "a.tar.gz"
        // gives "gz", and a name ending in '.' gives "".
        if ( index == -1 || fileName.indexOf( '/', index ) != -1 )
            return "";
        
        return fileName.substring( index + 1 );
    }
    
    
    /**
     * Encodes a key as a file name: letters, digits, '-' and '_' are kept, any other char
     * becomes '%' and four hex digits. fromFilename reverses it.
     */
    public static String toFilename( String key ) {
        StringBuffer buffer = new StringBuffer();
        
        for ( int i = 0; i < key.length(); i++ ) {
            char c = key.charAt( i );
            
            // Only ASCII letters and digits are kept, so other letters are escaped too. 0x10000 |
            // c always has five hex digits, and substring( 1 ) keeps the last four with their
            // leading zeros: ' ' is 0x20, which gives "10020", then "0020", so the output is
            // "%0020".
            if ( (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' )
                buffer.append( c );
            else
                buffer.append( '%' ).append( Integer.toHexString( 0x10000 | c ).substring( 1 ));
        }
        
        return buffer.toString();
    }
    
    
    /**
     * Reverses toFilename. A '%' is decoded only when four chars follow it; a '%' near the end
     * stays literal, and four chars that are not hex digits throw NumberFormatException.
     */
    public static String fromFilename( String name ) {
        StringBuffer buffer = new StringBuffer();
        
        for ( int i = 0; i < name.length(); i++ ) {
            char c = name.charAt( i );
            
            if ( c == '%' && i + 4 < name.length() ) {
                buffer.append( (char)Integer.parseInt( name.substring( i + 1, i + 5 ), 16 ));
                // Skips the four hex digits; the loop's own i++ then moves past the last of them.
                i += 4;
            }
            else
                buffer.append( c );
        }
        
        return buffer.toString();
    }
    
    
    /**
     * Turns a schema name into a legal Java identifier; names that already are one are kept.
     */
    public static String asJavaName( String name ) {
        StringBuffer buffer = new StringBuffer();
        
        for ( int i = 0; i < name.length(); i++ ) {
            char c = name.charAt( i );
            // Each illegal char becomes one '_': "my-name" gives "my_name".
            buffer.append( Character.isJavaIdentifierPart( c ) ? c : '_' );
        }
        
        // An empty name or one that starts with a digit gets a leading '_': "1st" gives "_1st",
        // and "" gives "_".
        if ( buffer.length() == 0 || !Character.isJavaIdentifierStart( buffer.charAt( 0 )))
            buffer.insert( 0, '_' );
        
        return buffer.toString();
    }
}
