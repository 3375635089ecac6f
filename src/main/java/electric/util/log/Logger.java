/*
 * Keeps the mask that decides which events reach this logger, leaving the writing to subclasses.
 */
package electric.util.log;

import java.util.Date;

/**
 * A logger with a mask. Subclasses write the events; startLogging and stopLogging log "start"
 * and "stop" events with the given message.
 */
public abstract class Logger implements ILogger
{
  public Logger( long mask )
  {
    this.mask = mask;
  }

  public long getMask()
  {
    return mask;
  }

  public void setMask( long mask )
  {
    this.mask = mask;
  }

  public void startLogging( String message )
  {
    // Calls event directly, so the start and stop events are written whatever the mask holds.
    event( "start", message, new Date() );
  }

  public void stopLogging( String message )
  {
    event( "stop", message, new Date() );
  }

  /**
   * The 64 bit mask of the events this logger logs.
   */
  long mask;
}
