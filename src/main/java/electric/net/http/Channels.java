/*
 * Supplies the socket channels for outbound HTTP requests. getChannel first reuses a pooled
 * channel for the target; otherwise it opens a socket directly or to the proxy, and tunnels
 * non-tcp targets with CONNECT. putChannel takes the channel back after the exchange and pools it
 * only if it is still kept alive. The CONNECT copies Proxy-Authorization from the request, so
 * proxy credentials must be set on the request, as Authentication.preAuthenticate does, before
 * getChannel is called.
 */
package electric.net.http;

import electric.net.channel.ChannelPool;
import electric.net.socket.SocketChannel;
import electric.util.Context;
import electric.util.XURL;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * <p>
 * Channels opens the client connections of outbound HTTP requests and keeps the ones the server
 * kept alive in a pool, keyed by the tcp or ssl XURL of the target, for the next request to the
 * same target. A proxy is taken from the "proxy" property of the request's context, for example
 * http://proxyhost:8080.
 */

public final class Channels
{
  /**
   * Shared by all requests and keyed by the target XURL.
   */
  static final ChannelPool pool = new ChannelPool( 20 );


  public static XURL getProxy( Context context ) throws IOException
  {
    Object proxy = context == null ? null : context.getProperty( "proxy" );

    // An XURL property is used as it is; any other value must be a String URL.
    if ( proxy == null || proxy instanceof XURL )
      return (XURL) proxy;

    return new XURL( (String) proxy );
  }


  /**
   * returns a pooled channel to target if there is one, marked kept-alive, otherwise a new
   * channel, directly or through the proxy. through a proxy, an http request gets an absolute
   * uri, and ssl is tunneled with CONNECT.
   */

  public static SocketChannel getChannel( HTTPRequest request, XURL target, XURL proxy, Context context ) throws IOException
  {
    if ( proxy != null && target.getProtocol().equals( "tcp" ) && request.getRequestURI().startsWith( "/" ) )
      request.setRequestURI( "http://" + target.getHost() + ":" + target.getPort() + request.getRequestURI() );

    SocketChannel channel = (SocketChannel) pool.get( target );

    if ( channel != null )
    {
      // A pooled channel has already carried a message; new channels are marked not kept alive by
      // newChannel.
      channel.setKeptAlive( true );
      return channel;
    }

    if ( proxy == null )
      return getChannel( target );

    Socket socket = SocketChannel.createSocket( new XURL( "tcp", proxy.getHost(), proxy.getPort(), null, null ) );

    if ( target.getProtocol().equals( "tcp" ) )
      return newChannel( socket, "tcp" );

    String address = target.getHost() + ":" + target.getPort();
    HTTPRequest connect = new HTTPRequest();
    connect.setMethod( "CONNECT" );
    connect.setRequestURI( address );
    // The CONNECT target is host:port, for example host:443, and it is sent in plain text on the
    // proxy socket.
    connect.setVersion( "HTTP/1.0" );

    if ( request.getHeader( "Proxy-Authorization" ) != null )
      connect.setHeader( "Proxy-Authorization", request.getHeader( "Proxy-Authorization" ) );

    OutputStream out = socket.getOutputStream();
    connect.writeHeader( out );
    out.flush();

    HTTPResponse response = new HTTPResponse();
    response.readHeader( socket.getInputStream() );

    // Only a 200 opens the tunnel, and the proxy socket is closed before throwing so it is not
    // left open.
    if ( response.getStatus() != 200 )
    {
      socket.close();
      throw new IOException( "proxy " + proxy + " refused tunnel to " + address + ": " + response.getStatus() + " " + response.getMessage() );
    }

    // The socket for target is created over the tunneled proxy socket.
    return newChannel( SocketChannel.createSocket( socket, target ), "ssl" );
  }


  /**
   * returns a new channel connected directly to target.
   */

  public static SocketChannel getChannel( XURL target ) throws IOException
  {
    return newChannel( SocketChannel.createSocket( target ), target.getProtocol() );
  }


  /**
   * returns the channel to the pool if it is kept alive, otherwise closes it.
   */

  public static void putChannel( XURL target, XURL proxy, SocketChannel channel ) throws IOException
  {
    if ( channel.getKeepAlive() )
      pool.put( target, channel );
    else
      channel.close();
  }


  public static void putChannel( XURL target, String proxy, SocketChannel channel ) throws IOException
  {
    putChannel( target, (XURL) null, channel );
  }


  public static void setMaxCacheSize( int max )
  {
    pool.setMaxCacheSize( max );
  }


  static SocketChannel newChannel( Socket socket, String protocol ) throws IOException
  {
    SocketChannel channel = new SocketChannel( socket, protocol );
    channel.setKeptAlive( false );
    return channel;
  }
}
