package electric.net.http;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Streams;
import electric.util.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
* An HTTP response
*/
public final class HTTPResponse extends HTTPMessage implements HttpServletResponse
{
	/**
	* the response status code
	*/
	int status = 200; // OK
	
	/**
	* the response status message
	*/
	String message = "OK";
	
	/**
	* writer for content output stream
	*/
	PrintWriter writer = null;
	
	
	/**
	* Construct HTTPResponse
	*/
	public HTTPResponse()
	{
	}	


	/**
	* Construct HTTPResponse from given HTTP request
	*/
	public HTTPResponse( HTTPRequest request )
	{
		// Shares the request's channel and registers itself on the request, which getSession needs
		// to send a new session cookie.
		super( request.getChannel() );
		
		request.setHTTPResponse( this );
	}
	
		
	/**
	* Read the HTTP response from the given input stream
	*
	* @param in the input stream to read from
	*/
	public void readHeader( InputStream in )
		throws IOException
	{
		// read response
		String response = Streams.readLine( in );
		
		// A null line means the peer closed the connection before sending a status line.
		if( response == null )
			throw new IOException( "input stream broken" );
		
		// parse response
		Lex lex = new Lex( response, " \n\t", Lex.SKIP_WHITESPACE );
		
		version = lex.readToken();	
		// A non-numeric status code throws NumberFormatException, which is not an IOException.
		status  = Integer.parseInt( lex.readToken() );
		lex.skipWhitespace();
		message = lex.readToPattern( "\r", Lex.EOF_OK | Lex.TRIM );
		
		// read headers
		readHeaders( in );
		
		// An interim 100 Continue is dropped with its headers and the next status line is read in
		// its place. Consecutive 100 responses recurse once each.
		if( status == 100 ) // continue
			{
			// ignore and read next set of headers
			clearHeaders();
			
			// read again
			readHeader( in );
		}
	}
	
	
	/**
	* Write the HTTP response to the given output stream
	*
	* @param out the outputstream to write to
	*/
	public void writeHeader( OutputStream out )
		throws IOException
	{
		// write response line
		out.write( version.getBytes() );
		out.write( ' ' );
		out.write( String.valueOf( status ).getBytes() );
		out.write( ' ' );
		out.write( message.getBytes() );
		out.write( EOL );

		// write the headers
		writeHeaders( out );

		// done
		out.write( EOL );
	}
	
	
	public void readContent()
		throws IOException
	{
		if( content != null )
			return;
		
		// read content
		int length = getContentLength();
		
		// Content-Length wins, then chunked transfer. Otherwise the body runs to end of stream, so
		// the peer must close the connection to end it.
		if( length != -1 )
		{
			content = Streams.readFully( channel.getInputStream(), length );
		}
		else
		// check for chunked transfer
		if( getHeader( "Transfer-Encoding" ) != null )
		{
			content = readChunked();
			setIntHeader( "Content-Length", content.length );
		}
		else
		{
			// read whole content
			content = Streams.readFully( channel.getInputStream() );
			
			// Recording the actual size lets later getContentLength calls treat the content as
			// having a known length.
			setIntHeader( "Content-Length", content.length );
		}

		// log the response
		if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
			{
			Log.log( IHTTPConstants.HTTP_EVENT, "response from " + channel.getRemoteXURL() + "\n" + this + '\n' );
		}
	}
	

	/**
	* Writes the given content to the response
	*
	* @param request the source request
	* @param response the destination response
	* @param content the content to write
	*/
	public static void writeContent( HttpServletRequest request, HttpServletResponse response, byte[] content )
		throws IOException
	{
		// The length is set before any bytes are written so it can go out with the headers.
		response.setContentLength( content.length );
		
		response.getOutputStream().write( content );

		// log the response
		if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
			{
			Log.log(
				IHTTPConstants.HTTP_EVENT,
				"response to " + request.getRemoteHost() + '\n' + response + new String( content ) + '\n' );
		}
	}


	//------------------------------------------------------------------------	
	// javax.servlet.ServletResponse methods	
		
	/**
	* Flush the response
	*/
	public void flushBuffer()
		throws IOException
	{
		// flush the buffer and any writer
		super.flushBuffer();
		if( writer != null )
			writer.flush();
			
		// if no length then transfer is chunked or eos indicator
		if( getContentLength() == -1 )
		{
			// Without a length, the end of the body can only be signaled by closing the channel,
			// so such a connection is not reused.
			try { channel.close(); } catch( Exception ign ) { }
		}
	}
	
	
	//------------------------------------------------------------------------	
	// javax.servlet.http.HttpServletResponse methods		
		
	/**
	* Returns the status code of this response.
	*/
	public int getStatus()
	{
		return status;
	}
	
	
	/**
	* Set the status code for this response.
	*
	* @param sc the status code
	*/
	public void setStatus( int sc )
	{
		setStatus( sc, HTTPError.getStatusMessage( sc ) );
	}
	
	
	/**
	* Sets the status of this response. 
	*
	* @param sc the status code
	* @param message the status message
	*/
	public void setStatus( int sc, String message )
	{
		this.status = sc;
		this.message = message;
	}	
	

	/**
	* Returns the status message of this response.
	*/
	public String getMessage()
	{
		return message;
	}
	

	/**
	* Send an error response to the client
	*
	* @param sc the status code
	*/
	public void sendError( int sc )
	{
		sendError( sc, HTTPError.getStatusMessage( sc ) );
	}
	
	
	/**
	* Send an error response to the client
	*
	* @param sc      the status code
	* @param message the status message
	*/
	public void sendError( int sc, String message )
	{
		// Only records the status and message. Nothing is written to the client here.
		setStatus( sc, message );
		
		this.message = message;
	}	
	
	
	/**
	* Sends a temporary redirect response to the client using the specified redirect location URL
	*/
	public void sendRedirect( String location )
		throws IOException
	{
		// set status code to redirct
		setStatus( SC_MOVED_TEMPORARILY );
		
		// set redirect location
		setHeader( "Location", location );
		
		// write page for people with a non redirect compliant browser
		setContent( ("redirect to <a href=\"" + location + "\"/>").getBytes() );
	}
		

	
	
	
	//------------------------------------------------------------------------	
	// javax.servlet.ServletResponse methods

	
	/**
	* Return the servlet output stream
	*/
	public ServletOutputStream getOutputStream()
		throws IOException
	{
		return new ServletOutput( this, channel.getOutputStream() );
	}

	
	/**
	* Returns a print writer for this response.
	*/
	public PrintWriter getWriter()
			throws IOException
	{
		// flush response header
		flushHeader();

		// create print writer
		OutputStreamWriter osw =
			new OutputStreamWriter(
				channel.getOutputStream(),
				getCharacterEncoding() );
				
		// The header is flushed before the writer exists so its text follows the headers. The
		// writer is kept so flushBuffer can flush its buffered text.
		this.writer = new PrintWriter( osw );
			
		return writer;		
	}
	
	
	//------------------------------------------------------------------------
	// javax.servlet.http.HttpServletResponse methods
		
	/**
	* Add the specified cookie to the response.
	*/
	public void addCookie( Cookie cookie )
	{
		addHeader( "Set-Cookie", Cookies.toString( cookie ) );
	}


	/**
	* Returns the array of Cookie objects the response has for this request. 
	*/
	public Cookie [] getCookies()
	{
		try
		{
			// Null means no Set-Cookie header. Any parse failure also yields null, dropping every
			// cookie of the response.
			if( !containsHeader( "Set-Cookie" ) )
				return null;
			
			// build list of cookies
			Cookie [] cookies = new Cookie[ 0 ];
			
			// process cookie headers
			Enumeration enu = getHeaders( "Set-Cookie" );
			
			while( enu.hasMoreElements() )
			{
				// add cookie to list
				cookies = (Cookie[])ArrayUtil.addElements( cookies, Cookies.getSetCookies( (String)enu.nextElement() ) );
			}
	
			return cookies;
		}
		catch( Exception e )
		{
			return null;
		}
	}	
		
	
	/**
	* Encodes the specified URL for use in the sendRedirect method or, if encoding is not needed, returns the URL unchanged.
	*/
	public String encodeRedirectURL( String url )
	{
		// Returned unchanged, since session ids travel only in cookies.
		return url;
	}
	
	
	/**
	* Encodes the specified URL for use in the sendRedirect method or, if encoding is not needed, returns the URL unchanged.
	*/
	public String encodeRedirectUrl( String url )
	{
		return encodeRedirectURL( url );
	}
	
	
	/**
	* Encodes the specified URL by including the session ID in it, or, if encoding is not needed, returns the URL unchanged. 
	*/
	public String encodeURL( String url )
	{
		return url;
	}
	
	
	/**
	* Encodes the specified URL by including the session ID in it, or, if encoding is not needed, returns the URL unchanged. 
	*/
	public String encodeUrl( String url )
	{
		return encodeURL( url );
	}
}
