/*
 * Holds the state shared by HTTP requests and responses: an ordered list of header name/value
 * pairs, a body held as a byte array, and the channel whose streams they are read from and written
 * to. Subclasses supply the start line through readHeader and writeHeader, while readHeaders and
 * writeHeaders handle the field lines. Typed getters and setters convert ints and dates to and
 * from the stored string values. flushHeader and flushBuffer each write their part to the channel
 * at most once, and the flags they set make reset throw afterward.
 */
package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.servlet.Config;
import electric.util.Streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * An HTTPMessage models the common functionality of an HTTP request or response.
 * 
 * Developers need not instantiate a message directly, but rather the appropriate
 * request or response object should be used.
 */
public abstract class HTTPMessage implements IHTTPConstants 
{
	/**
	 * The line ending and the name/value separator written around each header field.
	 */
	static final byte[]			EOL = "\r\n".getBytes();
	static final byte[]			SEPARATOR = ": ".getBytes();
	static final String[][]		NO_HEADERS = new String [ 0 ][ 0 ];
	static TimeZone				gmt = TimeZone.getTimeZone( "GMT" );
	/**
	 * The three formats match RFC 1123, RFC 850 and asctime dates, all in GMT; formatting always
	 * uses the first, and parsing tries them in that order. SimpleDateFormat is not thread safe,
	 * so every use locks the formatter instance.
	 */
	static SimpleDateFormat		dateFormatter1 = new SimpleDateFormat( "EEE, dd MMM yyyy HH:mm:ss z", Locale.US );
	static SimpleDateFormat		dateFormatter2;
	static SimpleDateFormat		dateFormatter3;
	
	/**
	 * The time zones are set here so that parsed and formatted dates are in GMT whatever the
	 * host's zone.
	 */
	static
	{
		dateFormatter1.setTimeZone( gmt );
		dateFormatter2 = new SimpleDateFormat( "EEEEE, dd-MMM-yy HH:mm:ss z", Locale.US );
		dateFormatter2.setTimeZone( gmt );
		dateFormatter3 = new SimpleDateFormat( "EEE MMM dd HH:mm:ss yyyy", Locale.US );
		dateFormatter3.setTimeZone( gmt );
	}
	
	IChannel					channel;
	Config						config;
	String						version = "HTTP/1.1";
	/**
	 * Each entry is a {name, value} pair in arrival order; duplicates are allowed and lookups
	 * ignore case. The array starts as the shared empty array.
	 */
	String[][] 					headers = NO_HEADERS;
	byte[]						content;
	/**
	 * These flags are set once the header or the body has gone to the channel, and they keep
	 * flushHeader and flushBuffer from writing twice.
	 */
	boolean						flushedHeader = false;
	boolean						flushedBuffer = false;
	
	public HTTPMessage()
	{
	}
	
	public HTTPMessage(IChannel channel)
	{
		this.channel = channel;
	}
	
	/**
	 * toString converts the message to a String object.
	 */
	public String toString()
	{
		// Renders the start line, fields and body into memory, not to the channel; any failure is
		// returned as the exception's text rather than thrown.
		try 
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeHeader( out );
			if ( content != null ) out.write( content );
			return out.toString();
		} 
		catch (Exception e) 
		{
			return e.toString();
		}
	}
	
	/**
	 * Returns the channel associated with the message.
	 */
	public IChannel getChannel()
	{
		return channel;
	} 

	/**
	 * Sets the channel associated with the message.
	 */
	public void setChannel( IChannel channel )
	{
		this.channel = channel;
	}

	/**
	 * Sets the config associated with the message.
	 */
	public void setConfig( Config config )
	{
		this.config = config;
	}
	
	/**
	 * Reads the message header from the channel's input stream. This method
	 * does not set the content of the message. 
	 */
	public void readHeader() throws IOException
	{
		// Reads from the channel given to the constructor or to setChannel, so one must be set
		// first.
		readHeader( channel.getInputStream() );	
	}
	
	abstract void readHeader( InputStream in ) throws IOException;
	
	void readHeaders( InputStream in ) throws IOException
	{
		while ( true )
		{
			// read header and add to table
			String header = Streams.readLine( in );
			// Reading stops at end of stream or at a line of two characters or fewer, which ends
			// the header block.
			if ( header == null || header.length() <= 2 ) break;
			// Splitting at the first colon keeps later colons in the value, so "Host: a:80" gives
			// the name "Host" and the value "a:80".
			int colon = header.indexOf( ':' );    
			String name = header.substring( 0, colon ).trim();
			String value = header.substring( colon + 1, header.length() ).trim();
			addHeader( name, value );
		}
	}
	
	/**
	 * Writes the message header to the channel's output stream.
	 */
	public void writeHeader() throws IOException
	{
		writeHeader( channel.getOutputStream() );	
	}
	
	abstract void writeHeader( OutputStream out ) throws IOException;
	
	void writeHeaders( OutputStream out ) throws IOException
	{
		for ( int i=0; i<headers.length; i++ )
		{
			// Fields are written in stored order, and getBytes encodes them with the platform
			// default charset.
			out.write( headers[ i ][ 0 ].getBytes() );
			out.write( SEPARATOR );
			out.write( headers[ i ][ 1 ].getBytes() );
			out.write( EOL );
		}
	}

	/**
	 * Reads the http content. Content is not read
	 * by default. Call readContent() to read the http content.
	 */
	public abstract void readContent() throws IOException;
	
	/**
	 * getVersion returns the http version.
	 */
	public String getVersion()
	{
		return version;
	}
	
	/**
	 * setVersion sets the http version.
	 */
	public void setVersion( String version )
	{
		this.version = version;
	}

	public int getContentLength()
	{
		// Gives -1 when the header is absent; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		return getIntHeader( "Content-Length" );
	}
	
	public void setContentLength( int length )
	{
		setIntHeader( "Content-Length", length );
	}

	public String getContentType()
	{
		return getHeader( "Content-Type" );
	}

	public void setContentType( String contentType )
	{
		setHeader( "Content-Type", contentType );
	}
	
	/**
	 * getContent returns the http content.
	 */
	public byte[] getContent()
	{
		return content;
	}
	
	/**
	 * setContent sets the http content.
	 */
	public void setContent( byte[] content )
	{
		this.content = content;
		// Keeps Content-Length in step with the new body.
		setContentLength( content.length );
	}
	
	// **************************************************************
	//                HEADER MANAGEMENT
	// **************************************************************
	
	/**
	 * Returns the character encoding of this message.
	 */
	public String getCharacterEncoding()
	{
		String contentType = getContentType();
		if ( contentType == null ) return "ISO-8859-1";
		
		final String charset = "charset=";
		
		int i = contentType.indexOf( charset );
		if ( i == -1 ) return "ISO-8859-1";
		
		i = i + charset.length();

		// Characters are collected up to ';' and surrounding quotes are stripped, so "text/xml;
		// charset=\"utf-8\"; x=1" yields utf-8; with no content type or no charset, the result is
		// ISO-8859-1.
		StringBuffer out = new StringBuffer();
		while ( i < contentType.length() && contentType.charAt( i ) != ';' )
		{
			out.append( contentType.charAt( i++ ) );
		}
		
		String charsetValue = out.toString();
		if ( charsetValue.startsWith( "\"") )
		{
			return charsetValue.substring( 1, charsetValue.length() - 1 );
		}
		else
		{
			return charsetValue;
		}
	}

	public void clearHeaders()
	{
		// Reverts to the shared zero-length array, which has no slots that could be written
		// through.
		headers = NO_HEADERS;
	}
	
	/**
	 * getHeader returns the named field value.
	 */
	public String getHeader( String name )
	{
		for ( int i=0; i<headers.length; i++ )
		{
			// Returns the value of the first match only; getHeaders returns every value of a
			// repeated field.
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ] ) )
			{
				return headers[ i ][ 1 ];
			}
		}
		
		return null;
	}

	public Enumeration getHeaders( String name )
	{
		Vector list = new Vector();
		for ( int i=0; i<headers.length; i++ )
		{
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ] ) )
			{
				list.addElement( headers[ i ][ 1 ] );
			}
		}
		
		return list.elements();
	}
	
	public boolean containsHeader( String name )
	{
		return getHeader( name ) != null;
	}
	
	public Enumeration getHeaderNames()
	{
		Vector names = new Vector();
		for ( int i=0; i<headers.length; i++ )
		{
			// The duplicate check is case sensitive, so "Accept" and "accept" both appear.
			if ( !names.contains( headers[ i ][ 0 ] ) )
			{
				names.addElement( headers[ i ][ 0 ] );
			}
		}
		
		return names.elements();
	}
	
	/**
	 * setHeader sets an http field. If the field already exists,
	 * the value is updated with the new value.
	 */
	public void setHeader( String name, String value )
	{
		// if header exists, set value and return
		for ( int i=0; i<headers.length; i++ )
		{
			// Only the first match is changed, and its name takes the new spelling; later
			// duplicates keep their values.
			if ( name.equalsIgnoreCase( headers[ i ][ 0 ] ) )
			{
				headers[ i ][ 0 ] = name;
				headers[ i ][ 1 ] = value;
				return;
			}
		}
		
		// header not found, add header
		addHeader( name, value );
	}
	
	/**
	 * addHeader add an http field. Multiple fields with the same
	 * name can be added.
	 */
	public void addHeader( String name, String value )
	{
		// A fresh array one slot longer is built on every add; the inner pairs are shared with the
		// old array, not copied.
		String[][] newheaders = new String[ headers.length + 1 ][];
		System.arraycopy( headers, 0, newheaders, 0, headers.length );
		newheaders[ headers.length ] = new String[ 2 ];
		newheaders[ headers.length ][ 0 ] = name;
		newheaders[ headers.length ][ 1 ] = value;
		headers = newheaders;
	}

	/**
	 * getIntHeader returns the named field as an integer.
	 */
	public int getIntHeader( String name )
	{
		String value = getHeader( name );
		// -1 stands for an absent header, so a real value of -1 cannot be told apart from it.
		return value == null ? -1 : Integer.parseInt( value );
	}
	
	/**
	 * setIntHeader set the named field as an integer. If the
	 * field already exists, the value is updated.
	 */
	public void setIntHeader( String name, int value )
	{
		setHeader( name, String.valueOf( value ) );
	}
	
	public void addIntHeader( String name, int value )
	{
		addHeader( name, String.valueOf( value ) );
	}
	
	/**
	 * getDateHeader returns the named field as a date.
	 */
	public long getDateHeader( String name )
	{
		String value = getHeader( name );
		if ( value == null ) return -1;
	
		try 
		{
			synchronized( dateFormatter1 )
			{
				// parse with a ParsePosition returns null instead of throwing on a mismatch, and
				// calling getTime on that null raises the exception that moves parsing on to the
				// next format.
				return dateFormatter1.parse( value, new ParsePosition( 0 ) ).getTime();
			}
		} 
		catch (Exception exception) 
		{
			// bad format, try another 
			synchronized( dateFormatter2 )
			{
				Date date = dateFormatter2.parse( value, new ParsePosition( 0 ) );
				if ( date != null ) return date.getTime();
			}
			
			// then the asctime format; a value in none of the formats counts as no date
			synchronized( dateFormatter3 )
			{
				Date date = dateFormatter3.parse( value, new ParsePosition( 0 ) );
				return date == null ? -1 : date.getTime();
			}
		}		
	}
	
	/**
	 * setDateHeader sets the named field as a date. If the field already
	 * exists, the value is updated.
	 */
	public void setDateHeader( String name, long value )
	{
		synchronized( dateFormatter1 )
		{
			// Formatting and storing happen under the same lock because the formatter is shared by
			// all messages.
			setHeader( name, dateFormatter1.format( new Date( value ) ) );
		}
	}

	public void addDateHeader( String name, long value )
	{
		synchronized( dateFormatter1 )
		{
			addHeader( name, dateFormatter1.format( new Date( value ) ) );
		}
	}
	
	public void flushHeader() throws IOException
	{
		if ( !flushedHeader )
		{
			writeHeader();
			flushedHeader = true;
		}
	}
	
	public void flushBuffer() throws IOException
	{
		if ( !flushedBuffer )
		{
			// Sends the header first if it has not gone yet, then the body and a flush; a second
			// call writes nothing.
			flushHeader();
			if ( content != null )
			{
				channel.getOutputStream().write( content );
			}
			channel.getOutputStream().flush();
			flushedBuffer = true;
		}
	}
	
	public boolean isCommitted()
	{
		return flushedBuffer;	
	}
	
	public void setCommitted( boolean committed )
	{
		// Marking the message committed also marks the header as sent, so a later flush writes
		// neither part; clearing the flag lets both be written again.
		flushedBuffer = committed;
		flushedHeader = committed;
	}
	
	public void reset() throws IllegalStateException
	{
		if ( isCommitted() )
		{
			// Once the buffer is flushed the message cannot be reset; reset clears only the
			// headers and the body, not the version or the channel.
			throw new IllegalStateException( "cannot reset after flush" );
		}
		
		headers = NO_HEADERS;
		content = null;
	}
	
	public int getBufferSize()
	{
		// No buffer is kept apart from the content array, so the size is reported as 0 and
		// setBufferSize has no effect.
		return 0;
	}
	
	public void setBufferSize( int size )
	{
	}
	
	// **************************************************************
	//                CHUNKED ENCODING SUPPORT
	// **************************************************************
	
	/**
	 * readChunked reads content sent by the chunked transfer-encoding.
	 */
	byte[] readChunked() throws IOException
	{
		InputStream in = channel.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		do 
		{
			String line = Streams.readLine( in );
			StringTokenizer lineTokens = new StringTokenizer( line, "; " );
			// Each chunk starts with a size line in hex, with optional extensions after ';' or a
			// space, so "1a;name=x" means 26 bytes; a size of 0 ends the data.
			int chunkLength = Integer.parseInt( lineTokens.nextToken().trim(), 16 );
			
			// last chunk?
			if ( chunkLength == 0 ) break;
			
			// copy chunk data
			Streams.copy( in, out, chunkLength, 4096 );
			// Consumes the line break that follows each chunk's data.
			line = Streams.readLine( in );
		}
		while ( true );
		
		// read until end of headers for chunked encoding
		do 
		{
			// Trailer fields after the last chunk are read and dropped, up to the blank line.
			String trailer = Streams.readLine( in );
			if ( trailer == null || trailer.length() <= 2 ) break;
		} 
		while ( true );
		
		// return chunked data
		return out.toByteArray();
	}
	
	// **************************************************************
	//                PERSISTENT/KEEP-ALIVE
	// **************************************************************

	public boolean isKeepAlive()
	{
		String connection = getHeader( "Connection" );
		// HTTP/1.0 stays open only with an explicit "Connection: Keep-Alive"; any other version
		// string is handled as 1.1, which is persistent unless the header is "Connection: Close".
		if ( getVersion().equals( "HTTP/1.0" ) )
		{
			return connection != null && connection.equalsIgnoreCase( "Keep-Alive" );
		}
		else // HTTP 1.1
		{
			return connection == null || !connection.equalsIgnoreCase( "Close" );
		}
	}
	
	// **************************************************************
	//                I18N SUPPORT
	// **************************************************************

	public Enumeration getLocales()
	{
		return null;
	}

	public void setLocale( Locale locale )
	{
		// Stores Locale.toString(), for example "en_US", as the Accept-Language value, replacing
		// any earlier one.
		setHeader( "Accept-Language", locale.toString() );
	}
	
	public Locale getLocale()
	{
		return (Locale)getLocales().nextElement();
	}
}
