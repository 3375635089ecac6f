/*
 * Defines a two-way byte connection whose two ends are given as XURLs. Callers reuse the same
 * stream objects for every message on one channel, and close must be safe to call twice.
 */
package electric.net.channel;

import electric.util.XURL;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way connection with buffered streams. The same streams are used for every message sent
 * over the channel, so they survive keep-alive.
 */
public interface IChannel
{
  public InputStream getInputStream() throws IOException;

  public OutputStream getOutputStream() throws IOException;

  /**
   * closes the channel; closing it again has no effect.
   */
  public void close() throws IOException;

  /**
   * returns the local end of the channel, for example tcp://127.0.0.1:8004.
   */
  public XURL getLocalXURL();

  /**
   * returns the remote end of the channel.
   */
  public XURL getRemoteXURL();
}
