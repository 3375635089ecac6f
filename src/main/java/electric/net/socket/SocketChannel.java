/*
 * Wraps a connected socket as a buffered channel and keeps a per-protocol table of socket
 * factories. A protocol maps first to a cached factory instance and otherwise to a class name,
 * which getFactory instantiates on first use and caches; tcp and ssl are registered by class name
 * when the class loads. The static createSocket helpers pick the factory from a XURL's protocol.
 * Each instance describes both socket ends as XURLs built from numeric addresses and carries
 * keep-alive flags that callers set and read.
 */
package electric.net.socket;

import electric.net.channel.IChannel;
import electric.util.Streams;
import electric.util.XURL;
import electric.util.reflect.Reflect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Hashtable;

public final class SocketChannel implements IChannel
{
	/**
	 * Protocol name to factory class name; consulted only when no factory instance is cached for
	 * that protocol.
	 */
	static final Hashtable protocolToFactoryClass = new Hashtable();
	/**
	 * Protocol name to live ISocketFactory, filled by addFactory or lazily by getFactory.
	 */
	static final Hashtable protocolToFactory = new Hashtable();

	static
	{
		addFactory( "tcp", "electric.net.socket.tcp.TCPSocketFactory" );
		addFactory( "ssl", "electric.net.socket.ssl.SSLSocketFactory" );
	}

	Socket socket;
	InputStream input;
	OutputStream output;
	XURL localXURL, remoteXURL;
	/**
	 * Flags only recorded here; neither changes any socket option, and close resets keepAlive to
	 * false.
	 */
	boolean keepAlive = false, keptAlive = false;
	
	public SocketChannel( Socket socket, String protocol ) throws IOException
	{
		this.socket = socket;
		// Buffered input is what lets peek use mark and reset; buffered output holds writes until
		// they are flushed or the buffer fills.
		input = new BufferedInputStream( socket.getInputStream() );
		output = new BufferedOutputStream( socket.getOutputStream() );
		// The same protocol labels both ends, with addresses rendered by getHostAddress as numeric
		// text.
		localXURL = asXURL( protocol, socket.getLocalAddress(), socket.getLocalPort() );
		remoteXURL = asXURL( protocol, socket.getInetAddress(), socket.getPort() );
	}
	
	
	public String toString()
	{
		return "SocketChannel( "+localXURL+"->"+remoteXURL+" )";
	}
	
	
	public static void addFactory( String protocol, String factoryClass )
	{
		protocolToFactoryClass.put( protocol, factoryClass );
	}
	
	
	public static synchronized void addFactory( String protocol, ISocketFactory factory )
	{
		protocolToFactory.put( protocol, factory );
	}
	
		
	/**
	 * Drops only the cached instance; if a class name is still registered for the protocol, the
	 * next getFactory builds a fresh instance from it.
	 */
	public static void removeFactory( String protocol )
	{
		protocolToFactory.remove( protocol );
	}
	
		
	/**
	 * Returns null when the protocol has neither an instance nor a class name, or when
	 * instantiation fails, in which case the stack trace is printed.
	 */
	public static synchronized ISocketFactory getFactory( String protocol )
	{
		// check for registered factory
		//
		ISocketFactory factory = (ISocketFactory) protocolToFactory.get( protocol );
		if ( factory != null )
			return factory;
		
		// check if factory class is registered ..
		//
		String factoryClassName = (String) protocolToFactoryClass.get( protocol );
		if ( factoryClassName == null )
			return null;
			
		// ... if so instantiate factory
		//
		ISocketFactory instance;
		try
		{
			// The class name is resolved through Reflect.getClass with this class (loaded lazily),
			// then created via its no-argument constructor and cached, so later lookups skip
			// reflection.
			Class factoryClass = Reflect.getClass( socketChannelClass == null ? (socketChannelClass = loadClass("electric.net.socket.SocketChannel")) : socketChannelClass, factoryClassName );
			instance = (ISocketFactory) factoryClass.newInstance();
			addFactory( protocol, instance );
			return instance;
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
			return null;
		}
	}
	
	
	XURL asXURL( String protocol, InetAddress address, int port )
	{
		return new XURL( protocol, address.getHostAddress(), port, null, null );
	}
	
	
	public InputStream getInputStream() throws IOException
	{
		return input;
	}


	public OutputStream getOutputStream() throws IOException
	{
		return output;
	}


	/**
	 * Sets SO_TIMEOUT in milliseconds: a blocking read then fails with SocketTimeoutException
	 * after that long, and zero waits forever.
	 */
	public void setTimeout( int timeout ) throws IOException
	{
		socket.setSoTimeout( timeout );
	}
	
	
	/**
	 * Reads ahead without consuming: peek(4) returns the next four bytes and the following read
	 * still starts with the first of them, because reset rewinds to the mark, which stays valid
	 * for length bytes.
	 */
	public byte[] peek( int length ) throws IOException
	{
		input.mark( length );
		byte[] bytes = Streams.readFully( input, length );
		input.reset();
		return bytes;
	}
	
	
	public void close() throws IOException
	{
		// Cleared first so a closed channel reports keep-alive false; any failure from
		// socket.close is swallowed.
		keepAlive = false;
		
		try
		{
			socket.close();
		}
		catch ( Exception exception )
		{}
	}


	public XURL getLocalXURL()
	{
		return localXURL;
	}


	public XURL getRemoteXURL()
	{
		return remoteXURL;
	}
	
	
	public void setKeepAlive( boolean keepAlive )
	{
		this.keepAlive = keepAlive;
	}
	
	
	public boolean getKeepAlive() 
	{
	    return keepAlive;
	}

	
	public void setKeptAlive( boolean keptAlive )
	{
		this.keptAlive = keptAlive;
	}
	
	
	public boolean getKeptAlive() 
	{
	    return keptAlive;
	}
	
	
	public static Socket createSocket( XURL remoteXURL )
	throws IOException
	{
		return getFactory( remoteXURL.getProtocol() ).createSocket( remoteXURL.getHostAddress(), remoteXURL.getPort() );
	}
	
	
	public static Socket createSocket( Socket lowerSocket, XURL remoteXURL )
	throws IOException
	{
		// The layered socket uses the XURL's host name rather than its address, and autoClose is
		// passed as true.
		return getFactory( remoteXURL.getProtocol() ).createSocket( lowerSocket, remoteXURL.getHost(), remoteXURL.getPort(), true );
	}
	
	
	/**
	 * Turns ClassNotFoundException into the unchecked NoClassDefFoundError so the call fits inside
	 * expressions.
	 */
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException exception )
		{
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}


	/**
	 * Cached Class for this type, filled the first time getFactory instantiates a factory.
	 */
	static Class socketChannelClass;

}
