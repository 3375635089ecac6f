/*
 * Contract for protocol-specific socket creation: plain client sockets, sockets layered over an
 * existing socket, and listening server sockets.
 */
package electric.net.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public interface ISocketFactory
{
	Socket createSocket( InetAddress address, int port ) throws IOException;
	Socket createSocket( Socket socket, String host, int port, boolean autoClose ) throws IOException;
	ServerSocket createServerSocket( int port, int backlog ) throws IOException;
}
