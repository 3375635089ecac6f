package electric.net.http;

import electric.net.channel.IChannel;
import electric.net.servlet.Config;
import electric.net.servlet.ServletRequestDispatcher;
import electric.net.socket.SocketChannel;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.HTTPUtil;
import electric.util.Lex;
import electric.util.Streams;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.log.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
* An HTTP request
*/
public final class HTTPRequest extends HTTPMessage implements HttpServletRequest
{
	/**
	 * Shared empty tables used by every request until something is stored. They must never be
	 * written to, which is why setAttribute swaps in a private table first.
	 */
	static final Hashtable NO_ATTRIBUTES = new Hashtable();
	static final Hashtable NO_PARAMETERS = new Hashtable();
	static final String [][] NO_KEY_VALUE_PAIRS = new String[0][0];
	
	/**
	* the http method
	*/
	String    method;
	
	/**
	* the uri
	*/
	String    uri;
	
	/**
	* the query portion of the uri
	*/
	String    query;

	/**
	* attributes of this request
	*/
	Hashtable attributes = NO_ATTRIBUTES;

	/**
	* parameters of this request
	*/	
	Hashtable parameters = null;

	/**
	* current session for this request
	*/
	HTTPSession session;
	
	/**
	* the response to this request
	*/
	HTTPResponse httpResponse;
	
	/**
	* current authenticated user
	*/
	String user;



	/**
	* Construct HTTPRequest
	*/
	public HTTPRequest()
	{
	}


	/**
	* Construct HTTPRequest from given IChannel
	*/
	public HTTPRequest( IChannel channel )
	{
		super( channel );
	}


	/**
	* Read the HTTP request from the given input stream
	*
	* @param in the inputstream to read from
	*/
	public void readHeader( InputStream in )
		throws IOException
	{
		// read request line
		String request = Streams.readLine( in );
		
		// parse request
		Lex lex = new Lex( request, " \n\t", Lex.SKIP_WHITESPACE );

		method = lex.readToken();	
		uri    = lex.readToken();
		
		// check for query
		int index = uri.indexOf( '?' );
		// Splits at the first '?' only, so "/svc?a=1?b" gives uri "/svc" and query "a=1?b".
		// Without a '?', query keeps whatever value it had, normally null.
		if( index != -1 )
		{
			query = uri.substring( index + 1 );
			uri   = uri.substring( 0, index );
		}
		
		// Only the path is decoded here; the query stays encoded until its pairs are split.
		uri = HTTPUtil.fromHTTP( uri );
		
		// The protocol version is the third token of the request line.
		version = lex.readToken();
		
		// read headers
		readHeaders( in );
	}
	
	
	/**
	* Write the HTTP request to the given output stream
	*
	* @param out the outputstream to write to
	*/
	public void writeHeader( OutputStream out )
		throws IOException
	{
		// write request line
		out.write( method.getBytes() );
		out.write( ' ' );
		out.write( uri.getBytes() );
		// The '?' and query go back only when a query is present, so a request read by readHeader
		// is written with the same request line.
		if( query != null )
		{
			out.write( '?' );
			out.write( query.getBytes() );			
		}
		out.write( ' ' );
		out.write( version.getBytes() );
		out.write( EOL );		

		// write the headers
		writeHeaders( out );

		// done
		out.write( EOL );
	}
	

	public void readContent()
		throws IOException
	{
		// Content is read once and cached, because its bytes are already consumed from the stream.
		if( content != null )
			return;

		// read content
		int length = getContentLength();
		
		// A declared Content-Length wins over Transfer-Encoding. With neither header, content
		// stays null and nothing is read from the stream.
		if( length != -1 )
		{
			content = readBody( channel.getInputStream(), length );
		}
		else
		// check for chunked transfer
		if( getHeader( "Transfer-Encoding" ) != null )
		{
			content = readChunked();
			// Recording the de-chunked size lets getContentLength and the POST check in
			// getParameters see the real body length.
			setIntHeader( "Content-Length", content.length );
		}

			// log the request
			if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
				{
				Log.log( IHTTPConstants.HTTP_EVENT, "request from " + getRemoteHost() + "\n" + this + '\n' );
			}
	}

	
	/**
	* Reads the given number of bytes, growing the buffer as the data arrives.
	*/
	private static byte[] readBody( InputStream in, int length )
		throws IOException
	{
		byte[] buffer = new byte[ 8192 ];
		// Initial capacity is capped at the buffer size so a large declared length is not
		// allocated up front. It is floored at zero because a negative capacity throws. A length
		// of 100000 starts at 8192 bytes and grows as data arrives. A length of 0 or less returns
		// an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream( Math.max( 0, Math.min( length, buffer.length ) ) );
		int remaining = length;

		while( remaining > 0 )
		{
			// Never asks for more than the remaining bytes, so data after the body on a kept-alive
			// connection stays in the stream.
			int count = in.read( buffer, 0, Math.min( buffer.length, remaining ) );
			// A short body is an error rather than a truncated result.
			if( count == -1 )
				throw new EOFException( "unexpected end of request content" );

			out.write( buffer, 0, count );
			remaining -= count;
		}

		return out.toByteArray();
	}


	/**
	* Reads the content of an HttpServletRequest.
	*
	* @param request the source HttpServletRequest
	* @return the content
	*/
	public static byte[] readContent( HttpServletRequest request )
		throws IOException
	{
		byte[] content;

		// Requests of this class go through the cached readContent, so the channel is read only
		// once. Other requests are read fully from their servlet input stream.
		if( request instanceof HTTPRequest )
		{
			HTTPRequest httpRequest = (HTTPRequest)request;

			httpRequest.readContent();
			content = httpRequest.getContent();
		}
		else
		{
			// read the content (if any)
			content =
				Streams.readFully(
					request.getInputStream(),
					request.getContentLength() );

			// log the request
			if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
				{
				Log.log(
					IHTTPConstants.HTTP_EVENT,
					"request from " + request.getRemoteHost() + '\n' + request + ( content == null ? "" : new String( content ) ) + '\n' );
			}
		}
		
		return content;
	}	
	
	//------------------------------------------------------------------------
	// javax.servlet.ServletRequest methods
	
	/**
	* Returns the value of the named attribute as an Object, or null if no attribute of the given name exists.
	*/
	public synchronized Object getAttribute( String name )
	{
		return attributes.get( name );
	}
	
	
	/**
	* Returns an Enumeration containing the names of the attributes available to this request.
	*/
	public synchronized Enumeration getAttributeNames()
	{
		return attributes.keys();
	}

	
	/**
	* Removes an attribute from this request.
	* @param name the name of the attribute to remove
	*/
	public synchronized void removeAttribute( String name )
	{
		attributes.remove( name );
	}
	
	
	/**
	* Stores an attribute in this request.
	* @param name the name of the attribute to set
	* @param value the object to be stored
	*/
	public synchronized void setAttribute( String name, Object value )
	{
		// The first stored attribute replaces the shared empty table with one owned by this
		// request.
		if( attributes == NO_ATTRIBUTES )
			attributes = new Hashtable();
		
		attributes.put( name, value );
	}
	

	/**
	* Returns the value of a request parameter as a String, or null if the parameter does not exist.
	*
	* If this request is an inbound request HTTP POST then any parameters specified in the inbound contents
	* will be returned.
	*
	* @param name the name of the parameter
	*/
	public String getParameter( String name )
	{		
		String [] params = getParameterValues( name );
		
		// Only the first of a repeated parameter's values is returned.
		return (params == null) ? null : params[ 0 ];
	}
	
	
	/**
	* Returns an Enumeration of String objects containing the names of the parameters contained in this request.
	*/
	public Enumeration getParameterNames()
	{
		return getParameters().keys();
	}
	
	
	/**
	* Returns an array of String objects containing all of the values the given request parameter has, or null 
	* if the parameter does not exist.
	* 
	* If this request is an inbound request HTTP POST then any parameters specified in the inbound contents
	* will be returned.
	*
	* @param name the name of the parameter
	*/
	public String [] getParameterValues( String name )
	{
		return (String [])getParameters().get( name );
	}	
	
	
	/**
	* Access the HTTP request parameters
	*/
	synchronized Hashtable getParameters()
	{			
		// cached?
		if( parameters != null )
			return parameters;
			
		String [][] params = NO_KEY_VALUE_PAIRS;
			
		try
		{
			// read request content
			readContent();
		
			// A POST with a positive length takes its parameters from the body only, and the query
			// string is then ignored. Any other request, or an empty POST, uses the query string.
			// readContent runs first so the length of a chunked body is known.
			if( method.equalsIgnoreCase( "POST" ) && getContentLength() > 0 )
				{
				// parameters are specified by post
				params = HTTPUtil.getParameters( new String( content ) );
			}
			else
			// no post content so try query
			if( query != null )
			{
				// parameters are in query string
				params = HTTPUtil.getParameters( query );
			}
		}
		catch( IOException e )
		{
			// A read failure is printed and treated as having no parameters.
			e.printStackTrace();
		}
		
		// An empty result returns the shared table without caching, so the next call parses again.
		// Callers must not modify the returned table.
		if( params.length == 0 )
			return NO_PARAMETERS;

		// generate parameters
		parameters = new Hashtable();
	
		for( int i=0; i<params.length; i++ )
			{
			String key   = params[ i ][ 0 ];
			String value = params[ i ][ 1 ];
			
			// Repeated keys collect all their values in one array, so "a=1&a=2" maps "a" to two
			// values.
			String [] values = (String [])parameters.get( key );
			
			if( values == null )
			{
				parameters.put( key, new String[] { value } );
			}
			else
			{
				parameters.put( key, ArrayUtil.addElement( values, value ) );
			}
		}
		
		return parameters;
	}	
	
	
	/**
	* Returns a RequestDispatcher object that acts as a wrapper for the resource located at the given path. 
	* A RequestDispatcher object can be used to forward a request to the resource or to include the resource 
	* in a response. The resource can be dynamic or static.
	*
	* The pathname must begin with a "/" and is interpreted as relative to the current context root. 
	* Use getContext to obtain a RequestDispatcher for resources in foreign contexts. This method 
	* returns null if the servlet container cannot return a RequestDispatcher.
	*
	* @param path a String specifying the pathname to the resource
	*/
	public RequestDispatcher getRequestDispatcher( String path )
	{
		// The target path is spliced onto the uri itself when it ends in '/', otherwise onto
		// Strings.head of the uri.
		path = Strings.splice( uri.endsWith( "/" ) ? uri : Strings.head( uri, '/' ), path );
		
		// get servlet for path
		Config servlet = config.getContext().getConfig( path );
		
		// No servlet configured for the resolved path yields null.
		if( servlet == null )
			return null;

		// done
		return new ServletRequestDispatcher( servlet, path );
	}


	//------------------------------------------------------------------------	
	// HttpServletRequest methods

	/**
	* Returns the name of the HTTP method with which this request was made, for example, GET, POST, or PUT.
	*/
	public String getMethod()
	{
		return method;
	}
	
	
	public void setMethod( String method )
	{
		this.method = method;
	}	
	
	
	/**
	* Returns the part of this request's URL from the protocol name up to the query string in the first line 
	* of the HTTP request.
	*
	* For example:
   	* /context-path /servlet-path /path-info
	* <P>
   	* /catalog/white-socks//catalog/lawn/index.html
   	* </P>
	*/
	public String getRequestURI()
	{			
		return uri;
	}
	

	public void setRequestURI( String uri )
	{			
		this.uri = uri;
	}	
		
	/**
	* Returns the query string that is contained in the request URL after the path. 
	* This method returns null if the URL does not have a query string. Same as the value 
	* of the CGI variable QUERY_STRING.
	*/
	public String getQueryString()
	{			
		return query;
	}
	
	
	/**
	* Sets the query string that is contained in the request URL after the path. 
	*/
	public void setQueryString( String query )
	{			
		this.query = query;
	}
	
	
	/**
	* Returns the array of Cookie objects that's contained in the request. 
	*/
	public Cookie [] getCookies()
	{
		String header = getHeader( "Cookie" );
		
		return (header == null) ? null : Cookies.getCookies( header );
	}
	
	
	/**
	* Returns a Cookie by the given name, or null if none exists.
	*
	* @param name the name of the Cookie to retreive
	*/
	public Cookie getCookie( String name )
	{
		Cookie [] cookies = getCookies();
		if( cookies == null )
			return null;
		
		for( int i=0; i<cookies.length; i++ )
			if( cookies[ i ].getName().equals( name ) )
				return cookies[ i ];
		
		return null;
	}

	
	/**
	* Add the given cookie to the HTTP response.
	*
	* @param cookie the cookie to be set
	*/
	public void addCookie( Cookie cookie )
	{
		if( cookie.getVersion() == 0 )
			{
			// use netscape cookie formt
			addCookie0( cookie );	
		}
		else
		{
			// use rfc2109 cookie format
			addCookie1( cookie );		
		}
	}
	
	
	/**
	* Set netscape cookie
	*/
	void addCookie0( Cookie cookie )
	{
		// Each cookie adds its own Cookie header carrying only name and value. Path, domain and
		// max age are not sent.
		addHeader( "Cookie", cookie.getName() + '=' + cookie.getValue() );
	}
	
	
	/**
	* Set rfc2109 cookie
	*/
	void addCookie1( Cookie cookie )
	{
	}

	
	/**
	* Checks whether the requested session ID is still valid. 
	*/
	public boolean isRequestedSessionIdValid()
	{
		return false;
	}
	
	
	/**
	* Checks whether the requested session ID came in as a cookie.
	*/
	public boolean isRequestedSessionIdFromCookie()
	{
		return true;
	}
	
	
	/**
	* Checks whether the requested session ID came in as part of the request URL. 
	*/
	public boolean isRequestedSessionIdFromURL()
	{
		return false;
	}
	
	
	/**
	* Checks whether the requested session ID came in as part of the request URL. 
	*/
	public boolean isRequestedSessionIdFromUrl()
	{
		return false;
	}
	
	
	/**
	* Returns the current session associated with this request, or if the request does not have a session, creates one. 
	*/
	public HttpSession getSession()
	{
		return getSession( true );
	}
	
	
	/**
	* Returns the current HttpSession associated with this request or, if there is no current session and create is true, 
	* returns a new session.
	*
	* If create is false and the request has no valid HttpSession, this method returns null.
	*
	* @param create true to create if no session exists
	*/
	public synchronized HttpSession getSession( boolean create )
	{
		// already cached?
		if( session != null )
			return session;
	
		// The session is cached on the request, so later calls return the same object without
		// looking at the cookie again.
		HTTPContext context = (HTTPContext)config.getContext();
		
		// is cookie already set?
		Cookie cookie = getCookie( "GLUE-Session" );
	
		if( cookie != null )
		{
			session = context.getSession( cookie.getValue() );
		}
			
			// Session is still null here either when no cookie came in or when the context
			// returned none for its id.
			if( session != null )
			{
			session.accessed();
		}
		else
		if( create )
		{
			// httpResponse must already be set, which the HTTPResponse(HTTPRequest) constructor
			// does. Otherwise creating a session throws NullPointerException.
			session = context.newSession();

			// now create cookie at client
			cookie = new Cookie( "GLUE-Session", session.getId() );
			cookie.setVersion( 0 );
			// A version 0 cookie scoped to the context path lets the client return it for every
			// request in this context. It lives as long as the session's inactivity interval.
			cookie.setPath( config.getContext().getPath() );
			cookie.setMaxAge( session.getMaxInactiveInterval() );
			httpResponse.addCookie( cookie );
		}
			
		return session;
	}


	/**
	* Returns the session ID specified by the client. 
	*/
	public String getRequestedSessionId()
	{
		return null;
	}


	/**
	* Returns the login of the user making this request, if the user has been 
	* authenticated, or null if the user has not been authenticated.
	*/
	public String getRemoteUser()
	{
		return user;
	}


	/**
	* Indicates whether the authenticated user is included in the specified logical "role".
	*
	* @param role a String specifying the name of the role
	*/
	public boolean isUserInRole( String role )
	{
		// Only an authenticated user can have roles. They come from the context's realm, and a
		// null role list means none.
		if( user == null )
			{
			return false;
		}

		String [] roles =
				((HTTPContext)config.getContext()).getRealm().getRoles( user );

		if( roles == null )
			{
			return false;
		}

		for( int i=0; i<roles.length; i++ )
			if( role.equals( roles[ i ] ) )
			{
				return true;
			}

		return false;
	}
	

	/**
	* Returns a java.security.Principal object containing the name of the current authenticated user.
	*/
	public Principal getUserPrincipal()
	{
		if( user == null )
			{
			return null;
		}

		return
			((HTTPContext)config.getContext()).getRealm().
			getPrincipal( user );
	}

	
	/**
	* Returns the name of the authentication scheme used to protect the servlet.
	*/
	public String getAuthType()
	{
		return ((HTTPContext)config.getContext()).getAuthMethod();
	}
	
	
	/**
	* Returns the portion of the request URI that indicates the context of the request.
	*/
	public String getContextPath()
	{
		return config.getContext().getPath();
	}
	
	
	/**
	* Returns the part of this request's URL that calls the servlet. 
	*/
	public String getServletPath()
	{
		return config.getServletPath( getRequestURI() );
	}
	
	
	/**
	* Returns any extra path information associated with the URL the client sent when it made this request. 
	*/
	public String getPathInfo()
	{
		// Path info is what remains after the context and servlet paths. Uri "/ctx/svc/more" with
		// context "/ctx" and servlet path "/svc" gives "/more". The uri must begin with both
		// paths.
		return getRequestURI().substring( getContextPath().length() + getServletPath().length() );
	}
	
	
	/**
	* Returns a String containing the real path for a given virtual path. 
	* For example, the path "/index.html" returns the absolute file path on the server's filesystem would be served by a request for "http://host/contextPath/index.html", where contextPath is the context path of this ServletContext..
	*/
	public String getRealPath( String path )
	{
		return config.getContext().getRealPath( path );
	}	
	
	
	/**
	* Returns any extra path information after the servlet name but before the query string, and translates it to a real path. 
	*/
	public String getPathTranslated()
	{
		return config.getContext().getRealPath( getPathInfo() );
	}
	

	//------------------------------------------------------------------------	
	// javax.servlet.ServletRequest methods
	
	/**
	* Returns the Internet Protocol (IP) address of the client that sent the request.
	*/
	public String getRemoteAddr()
	{
		return channel.getRemoteXURL().getHost();
	}
	

	/**
	* Returns the fully qualified name of the client that sent the request.
	*/
	public String getRemoteHost()
	{			
		return getHostName( channel.getRemoteXURL() );
	}
	
	
	/**
	* Returns the name of the scheme used to make this request, for example, http or https.
	*/
	public String getScheme()
	{
		return isSecure() ? "https" : "http";
	}


	/**
	* Returns the host name of the server to which the request was sent. 
	*/
	public String getServerName()
	{
		return getHostName( channel.getLocalXURL() );
	}
	
	
	/**
	* Returns the port number to which the request was sent. 
	*/
	public int getServerPort()
	{
		return channel.getLocalXURL().getPort();
	}
	
	
	/**
	* Returns a boolean indicating whether this request was made using a secure channel, such as HTTPS.
	*/
	public boolean isSecure()
	{
		// Security is decided by the local endpoint's protocol, not by any request header.
		return channel.getLocalXURL().getProtocol().equals( "ssl" );
	}
	

	/**
	* Returns the name and version of the protocol the request uses 
	 * in the form protocol/majorVersion.minorVersion, for example, HTTP/1.1.
	*/
	public String getProtocol()
	{
		return version;
	}

	
	/**
	* Helper method for getting local and remote host names.
	*
	* @param xurl the host xurl
	* @return the host name
	*/
	String getHostName( XURL xurl )
	{
		try
		{
			// Does a name lookup on every call. Any failure falls back to the host string as given
			// in the URL.
			return InetAddress.getByName( xurl.getHost() ).getHostName();
		}
		catch( Throwable t )
		{
			return xurl.getHost();
		}
	}
	

	/**
	* Retrieve the servlet input stream
	*/
	public ServletInputStream getInputStream()
		throws IOException
	{
		// Each call makes a new wrapper, and all wrappers share the channel's one input stream.
		return new ServletInput( channel.getInputStream() );
	}


	
	
	
	/**
	* Retrieves the body of the request as character data using a BufferedReader. 
	* The reader translates the character data according to the character encoding 
	* used on the body. Either this method or getInputStream() may be called to read the body, not both. 
	*/
	public BufferedReader getReader()
		throws IOException
	{
		InputStreamReader isr;
		
		isr = new InputStreamReader( channel.getInputStream(), getCharacterEncoding() );
		
		return new BufferedReader( isr );
	}
	
	
	//------------------------------------------------------------------------

	public void setHTTPResponse( HTTPResponse httpResponse )
	{
		this.httpResponse = httpResponse;
	}
	

	//------------------------------------------------------------------------	
	// glue methods
	
	/**
	* Send the given request to the host at the given address
	*
	* @param  xurl        the destination xurl to send request to
	* @param  tries       the number of tries to attempt
	* @param  context     the context
	* @return the HTTP response
	* @exception IOException in the case of network failure
	*/
	public HTTPResponse send( XURL xurl, int tries, Context context )
		throws IOException
	{
		// get proxy
		XURL proxy = Channels.getProxy( context );

		// do we have any cookies to send?
		CookieHolder [] holders = Cookies.getCookieHolders( xurl );
		if( holders != null )
		{
			for( int i=0; i<holders.length; i++ )
				{
				// Only stored cookies whose path is a prefix of the request uri are sent.
				if( uri.startsWith( holders[ i ].cookie.getPath() ) )
					{
					addCookie( holders[ i ].cookie );
				}
			}
		}
		
		// allow authentication objects to add stuff to outgoing request
		Authentication.preAuthenticate( this, xurl, proxy, context );
		
		int                 attempts = 0;
		// Allows exactly one retry after a 401. A second 401 fails the send.
		boolean             auths    = false;
		SocketChannel       channel  = null;
		
		while( true )
			{
			try
			{							
				if( Log.isLogging( IHTTPConstants.HTTP_EVENT ) )
					Log.log( IHTTPConstants.HTTP_EVENT, "outbound request to " + xurl + '\n' + this + '\n' );

				// obtain the connection
				channel = Channels.getChannel( this, xurl, proxy, context );
				// Each attempt binds the request to the new channel and clears the committed flag,
				// so the whole request, headers included, is written again.
				setChannel( channel );
				setCommitted( false );
				flushBuffer();
				
				// read response
				HTTPResponse httpResponse = new HTTPResponse( this );
				// The constructor registers the response on this request. The content is read
				// fully before the channel can go back to the pool.
				httpResponse.readHeader();
				httpResponse.readContent();
				
				// was connection kept alive?
				channel.setKeepAlive( httpResponse.isKeepAlive() );

				// save any cookies
				Cookie [] cookies = httpResponse.getCookies();
				if( cookies != null )
				{

					for( int i=0; i<cookies.length; i++ )
						Cookies.addCookie( xurl, cookies[ i ] );
				}
					
				// A SecurityException thrown below is caught by its own handler and rethrown as an
				// IOException, so it ends the send without another attempt.
				int status = httpResponse.getStatus();
					
				// authorization refused?
				if( status == 407 )
					throw new SecurityException( "proxy authorization refused" );
						
				// authentication refused?
				if( status == 401 )
					{
					// can we authorize?
					if( auths )
						throw new SecurityException( "authorization refused" );
					
					// allow authentication object to add to request
					Authentication.postAuthenticate( this, xurl, httpResponse );
					// continue runs the finally block, so this channel is pooled before the retry
					// obtains one.
					auths = true;
					
					// now loop and retry
					continue;
				}
				
				// Returning also runs the finally block, which hands the channel back to the pool.
				return httpResponse;
			}
			catch( IOException e )
			{
				// a failure on a kept-alive connection does not count as an attempt
				if( channel == null || !channel.getKeptAlive() )
					++attempts;
				
				if( channel != null )
					{
					// close the channel and this will cause us to reconnect
					try { channel.close(); } catch( Exception ign ) { }
					// Clearing the reference keeps the finally block from pooling a closed
					// channel.
					channel = null;
				}
				
				// With tries of 2, a second failure on a fresh connection ends the send with that
				// exception.
				if( attempts >= tries )
					throw e;
			}
			catch( SecurityException e )
			{
				throw new IOException( e.toString() );
			}
			finally
			{
				// close or return to pool
				if( channel != null )
					{
					// return to pool or close
					Channels.putChannel( xurl, proxy, channel );
					// the pool owns it now, so a failure of the next attempt leaves it alone
					channel = null;
				}
			}
		}
	}
	
	
	/**
	* send a simple HTTP GET to the given location
	*
	* @param url the server to connect to
	* @return the response from GET request
	*/
	public static byte [] get( String url, Context context )
		throws IOException
	{
		XURL xurl  = new XURL( url );
		XURL sXurl = HTTPUtil.getTCPXURL( xurl );
	
		// get a suitable request
		HTTPRequest request = new HTTPRequest();
		
		request.setMethod( "GET" );
		request.setVersion( "HTTP/1.1" );
		// The Host header carries the TCP host and port explicitly, as "host:port".
		request.setHeader( "Host", sXurl.getHost()+":"+sXurl.getPort() );
		request.setHeader( "Connection", "Keep-Alive" );
		request.setRequestURI( xurl.getFile() );
		
		// send request
		HTTPResponse response = request.send( sXurl, 2, context );
		
		// check the status code
		if( response.getStatus() != 200 )
		{
			// Any status other than 200, redirects included, is reported as an error.
			throw new IOException( "HTTP GET error: " + url + " " + response.getMessage() );
		}
		
		return response.getContent();
	}
}
