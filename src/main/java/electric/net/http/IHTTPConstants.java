package electric.net.http;

import electric.util.log.Log;

/**
 * Constants shared by the HTTP classes.
 */
public interface IHTTPConstants
{
  /**
   * log event for HTTP messages sent and received.
   */
  static final long HTTP_EVENT = Log.getCode( "HTTP" );
}
