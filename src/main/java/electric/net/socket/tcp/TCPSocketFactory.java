/*
 * Plain TCP socket factory that delegates client and server socket creation to the platform
 * default javax.net factories, obtained once at construction.
 */
package electric.net.socket.tcp;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ServerSocketFactory;
import javax.net.SocketFactory;

public class TCPSocketFactory implements ISocketFactory
{
	SocketFactory 		socketFactory;
	ServerSocketFactory	serverSocketFactory;
	
	public TCPSocketFactory()
	{
		socketFactory = SocketFactory.getDefault();
		serverSocketFactory = ServerSocketFactory.getDefault();
	}

	
	public Socket createSocket( Socket lowerSocket, String host, int port, boolean autoClose )
	throws IOException
	{
		return null;
	}
	
	
	public Socket createSocket( InetAddress host, int port ) throws IOException
	{
		return socketFactory.createSocket( host, port );
	} 
	
	
	/**
	 * backlog is the length of the pending-connection queue, passed through unchanged.
	 */
	public ServerSocket createServerSocket( int port, int backlog ) throws IOException
	{
		return serverSocketFactory.createServerSocket( port, backlog );
	}
}
