/*
 * Creates SSL client and server sockets through the platform's default factories, fetched once in
 * the constructor and reused for every socket.
 */
package electric.net.socket.ssl;

import electric.net.socket.ISocketFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * SSL factory on the platform's default SSL socket factories, registered with SocketChannel under
 * "ssl". Keys and trusted certificates come from the standard javax.net.ssl system properties.
 */
public class SSLSocketFactory implements ISocketFactory
{
  javax.net.ssl.SSLSocketFactory socketFactory;
  javax.net.ServerSocketFactory serverSocketFactory;

  public SSLSocketFactory()
  {
    // getDefault is declared to return a plain SocketFactory, so the cast is needed to reach the
    // layering createSocket.
    socketFactory = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
    serverSocketFactory = SSLServerSocketFactory.getDefault();
  }


  /**
   * layers SSL over a connected socket, for example a tunnel opened through a proxy.
   */
  public Socket createSocket( Socket lowerSocket, String host, int port, boolean autoClose ) throws IOException
  {
    // The handshake runs over lowerSocket; with autoClose true, closing the SSL socket closes it
    // as well.
    return socketFactory.createSocket( lowerSocket, host, port, autoClose );
  }


  public Socket createSocket( InetAddress host, int port ) throws IOException
  {
    return socketFactory.createSocket( host, port );
  }


  public ServerSocket createServerSocket( int port, int backlog ) throws IOException
  {
    // The backlog, the length of the accept queue, is passed straight to the platform.
    return serverSocketFactory.createServerSocket( port, backlog );
  }
}
