package electric.util.log;

import java.util.Date;

/**
 * This interface is used for logging. an implementation of this interface has
 * a mask property that specifies which log messages it will perform.
 */
public interface ILogger
{
	/**
	 * gets the 64 bit mask that is used to specify which log messages to log.
	 * 
	 * @return long 64 bit mask value
	 */
	public long getMask();

	/**
	 * sets the 64 bit mask value this logger is using as a filter for logging
	 * messages to the log.
	 * 
	 * @param mask
	 *            the 64 bit mask value this logger is using as a filter for
	 *            logging messages to the log
	 */
	public void setMask( long mask );

	/**
	 * api users may need this method to bracket a set of log instructions with
	 * a start and stop message.
	 * 
	 * @param message
	 *            the start message.
	 */

	public void startLogging(String message);

	/**
	 * api users may need this method to bracket a set of log instructions with
	 * a start and stop message.
	 * 
	 * @param message
	 *            the stop message.
	 */

	public void stopLogging(String message);

	/**
	 * generates an event to be logged.
	 * 
	 * @param event
	 *            the string identifying the type of event.
	 * @param data
	 *            any object representing the data associated with the event
	 * @param date
	 *            the date the event was generated
	 */
	public void event( String event, Object data, Date date );

}
