package electric.net.channel;

import java.io.IOException;

/**
 * Receives the channels accepted by a server, one call per request on the channel.
 */
public interface IChannelSink
{
  /**
   * services one request read from the channel. returns true if it was serviced.
   */
  public boolean service( IChannel channel ) throws IOException;
}
