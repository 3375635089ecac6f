/*
 * The readFully variants and copy loop over InputStream.read until the count is met, because one
 * read may return fewer bytes than asked; a negative length means "until the end". readFully(in)
 * sends everything through copy into a ByteArrayOutputStream. readLine reads one byte at a time,
 * so it takes nothing from the stream beyond its line. Of the file helpers, saveFile closes the
 * one stream it opens itself.
 */
package electric.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stream and file helpers. None of them closes the streams it is given.
 */
public final class Streams {
    
    // -- statics ---------------------------------------------------------------------------------
    
    static final File[] NO_FILES = new File[ 0 ];
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Reads the stream to its end.
     */
    public static byte[] readFully( InputStream in )
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Length -1 copies to the end through a 4096-byte buffer.
        copy( in, out, -1, 4096 );
        return out.toByteArray();
    }
    
    
    /**
     * Reads exactly length bytes and no more, or to the end if length is negative. Throws an
     * EOFException if the stream ends early.
     */
    public static byte[] readFully( InputStream in, int length )
        throws IOException
    {
        if ( length < 0 )
            return readFully( in );
        
        // Length 0 gives an empty array, and the fill loop does not run.
        byte[] bytes = new byte[ length ];
        readFully( in, bytes, 0, length );
        return bytes;
    }
    
    
    /**
     * Fills bytes[ offset .. offset + length ), like DataInputStream.readFully. Does nothing if
     * length is not positive.
     */
    public static void readFully( InputStream in, byte[] bytes, int offset, int length )
        throws IOException
    {
        while ( length > 0 ) {
            // A short read leaves offset and length updated and the loop asks again for the rest.
            int count = in.read( bytes, offset, length );
            
            // The message gives the bytes still missing: asked for 10, got 6, then the end gives
            // "4 bytes early".
            if ( count == -1 )
                throw new EOFException( "stream ended " + length + " bytes early" );
            
            offset += count;
            length -= count;
        }
    }
    
    
    /**
     * Reads one line of bytes, keeping its '\n' terminator, or returns null at the end of the
     * stream.
     */
    public static String readLine( InputStream in )
        throws IOException
    {
        StringBuffer buffer = new StringBuffer();
        int c;
        
        while ( (c = in.read()) != -1 ) {
            // Each byte maps straight to the char with the same code (0 to 255); multi-byte
            // encodings such as UTF-8 are not decoded.
            buffer.append( (char)c );
            
            if ( c == '\n' )
                break;
        }
        
        // A last line with no '\n' is still returned; null comes only when the stream was already
        // at its end.
        return (c == -1 && buffer.length() == 0 ? null : buffer.toString());
    }
    
    
    /**
     * Copies length bytes, or everything up to the end if length is negative.
     */
    public static void copy( InputStream in, OutputStream out, int length, int bufferSize )
        throws IOException
    {
        byte[] buffer = new byte[ bufferSize ];
        
        // Length 0 copies nothing and never reads.
        while ( length != 0 ) {
            // Asks for no more than remains, so nothing past length is taken from the stream.
            // Example: length 10000 with a 4096 buffer reads 4096, 4096, then 1808.
            int count = in.read( buffer, 0, (length < 0 ? bufferSize : Math.min( bufferSize, length )));
            
            if ( count == -1 ) {
                if ( length < 0 )
                    return;
                
                throw new EOFException( "stream ended " + length + " bytes early" );
            }
            
            out.write( buffer, 0, count );
            
            // A negative length is never decreased, so only the end of the stream stops that loop.
            if ( length > 0 )
                length -= count;
        }
    }
    
    
    /**
     * Returns the file: URL of a file; the URL of a directory ends in '/'.
     */
    public static URL getURL( File file )
        throws MalformedURLException
    {
        // getAbsoluteFile resolves a relative path against the current directory before the URL is
        // built.
        return file.getAbsoluteFile().toURI().toURL();
    }
    
    
    /**
     * Returns the children of a directory, or no files if it is not one.
     */
    public static File[] listFiles( File dir ) {
        File[] files = dir.listFiles();
        // File.listFiles returns null for a non-directory or an I/O error; the shared empty
        // NO_FILES array stands in, so callers can always loop.
        return (files == null ? NO_FILES : files);
    }
    
    
    /**
     * Writes the contents to the file dir + name + extension, creating missing directories.
     */
    public static void saveFile( String dir, String name, String contents, String extension )
        throws IOException
    {
        // The three parts are joined with no separator, so dir must end with one if it needs one:
        // "out/" + "Foo" + ".java".
        File file = new File( dir + name + extension );
        // The absolute form gives even a bare file name a parent; mkdirs on an existing directory
        // only returns false, which is ignored.
        File parent = file.getAbsoluteFile().getParentFile();
        
        if ( parent != null )
            parent.mkdirs();
        
        OutputStream out = new FileOutputStream( file );
        
        try {
            // The text is encoded with the platform default charset.
            out.write( contents.getBytes() );
        }
        finally {
            // The file is closed even if the write fails.
            out.close();
        }
    }
}
