/*
 * Runs a blocking accept loop on its own thread and gives each accepted socket to the pool,
 * wrapped in a SocketChannel inside a SocketRequest. run(SocketRequest) services that connection
 * for as long as the sink succeeds and the channel asks for keep-alive, then closes it. startup
 * opens the socket and starts the loop, and shutdown closes the socket to end it. A static
 * counter, shared by every server in the process, caps how many connections stay open past their
 * first request.
 */
package electric.net.socket;

import electric.net.channel.IChannelSink;
import electric.util.XURL;
import electric.util.thread.ThreadPool;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on the port of a tcp or ssl XURL and hands each one to the thread pool,
 * where its requests are passed to the sink for as long as the connection is kept alive. The
 * accept thread is not a daemon, so a running server keeps the process alive.
 */
public final class SocketServer implements Runnable
{
  static final int DEFAULT_BACKLOG = 50;

  /**
   * the number of connections that may be kept alive at once; 0 closes each after one request.
   */
  static int maxKeepAlive = 100;
  /**
   * Connections currently counted against maxKeepAlive. It is read and changed only while holding
   * the SocketServer.class lock.
   */
  static int keptAlive;

  XURL xurl;
  int backlog;
  ThreadPool pool;
  IChannelSink sink;
  ServerSocket serverSocket;


  public SocketServer( XURL xurl, int backlog, ThreadPool pool, IChannelSink sink ) throws IOException
  {
    this.xurl = xurl;
    this.backlog = backlog;
    this.pool = pool;
    this.sink = sink;
  }


  public String toString()
  {
    return "SocketServer( " + xurl + " )";
  }


  public static int getDefaultBacklog()
  {
    return DEFAULT_BACKLOG;
  }


  public static void setMaxKeepAlive( int max )
  {
    maxKeepAlive = max;
  }


  /**
   * opens the server socket and starts the accept thread.
   */
  public synchronized void startup() throws IOException
  {
    ISocketFactory factory = SocketChannel.getFactory( xurl.getProtocol() );

    if ( factory == null )
      throw new IOException( "no socket factory for " + xurl.getProtocol() );

    serverSocket = factory.createServerSocket( xurl.getPort(), backlog );
    new Thread( this, toString() ).start();
  }


  /**
   * closes the server socket, which ends the accept thread.
   */
  public synchronized void shutdown() throws IOException
  {
    if ( serverSocket != null )
      serverSocket.close();

    serverSocket = null;
  }


  /**
   * the accept loop.
   */
  public void run()
  {
    // The field is read once because shutdown nulls it; the local copy lets the loop see the
    // closed socket and stop.
    ServerSocket server = serverSocket;

    while ( server != null && !server.isClosed() )
    {
      try
      {
        Socket socket = server.accept();
        pool.run( new SocketRequest( this, new SocketChannel( socket, xurl.getProtocol() ) ) );
      }
      catch ( IOException exception )
      {
        // a closed server socket ends the loop; other failures only lose that connection
      }
    }
  }


  /**
   * services the requests of one connection, then closes it.
   */
  void run( SocketRequest request )
  {
    SocketChannel channel = request.channel;
    // Records whether this connection took a slot, so the finally block gives back exactly what it
    // took.
    boolean counted = false;

    try
    {
      // The first request is always served; a slot is taken only when the connection would be kept
      // for another one.
      while ( sink.service( channel ) && channel.getKeepAlive() )
      {
        if ( !counted )
        {
          synchronized ( SocketServer.class )
          {
            // Once the limit is reached, the connection closes after the request just served. With
            // maxKeepAlive 0 this test is true at once, so every connection gets only one request.
            if ( keptAlive >= maxKeepAlive )
              break;

            keptAlive++;
            counted = true;
          }
        }

        channel.setKeptAlive( true );
      }
    }
    catch ( Throwable throwable )
    {
      // includes the client closing a kept-alive connection
    }
    finally
    {
      // The slot is released even when service throws, so the count cannot leak.
      if ( counted )
        synchronized ( SocketServer.class )
        {
          keptAlive--;
        }

      try
      {
        channel.close();
      }
      catch ( IOException exception )
      {
      }
    }
  }
}
