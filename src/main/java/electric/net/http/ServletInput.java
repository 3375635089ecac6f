/*
 * Wraps the channel's input stream as a ServletInputStream, passing reads straight through.
 */
package electric.net.http;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletInputStream;

/**
 * The servlet view of a request body. Closing it leaves the channel's stream open, since the
 * connection may be kept alive.
 */
final class ServletInput extends ServletInputStream
{
  /**
   * The channel's own stream, which later requests on the same connection go on using.
   */
  InputStream in;


  public ServletInput( InputStream in )
  {
    this.in = in;
  }


  public int read() throws IOException
  {
    return in.read();
  }


  public int read( byte[] b, int off, int len ) throws IOException
  {
    return in.read( b, off, len );
  }


  public void close()
  {
  }
}
