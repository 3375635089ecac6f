package electric.util.log;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Simple logger implementation that writes events to a Writer using the
 * toString method of the event data and prefixing it with the event name.
 */
public class WriterLogger extends Logger
{
  /**
   * Only this logger reads or writes the writer; it may be swapped at any time through setWriter.
   */
  Writer writer;

  /**
   * creates a writer logger using the given stream.
   * 
   * @param writer
   *          the writer to be used
   */
  public WriterLogger( Writer writer )
  {
    this( writer, 0L );
  }

  /**
   * creates a WriterLogger using System.out and the given mask.
   * 
   * @param mask
   *          the mask used to filter log messages
   */
  public WriterLogger( long mask )
  {
    // OutputStreamWriter without a charset encodes with the platform default.
    this( new OutputStreamWriter( System.out ), mask );
  }

  /**
   * creates a writer logger using the given stream. passes the mask to super class
   * 
   * @param writer
   *          the writer to be used
   * @param mask
   *          the mask used to filter log messages
   */
  public WriterLogger( Writer writer, long mask )
  {
    super( mask );
    this.writer = writer;
  }

  public void setWriter( Writer writer )
  {
    this.writer = writer;
  }

  public Writer getWriter()
  {
    return writer;
  }

  /**
   * generate the log event. the event is sent to the writer. toString() is
   * applied to the data to yield the final event
   * 
   * @param event
   *          the string identifying the type of event.
   * @param data
   *          any object representing the data associated with the event
   * @param date
   *          the date the event occured
   */
  public void event( String event, Object data, Date date )
  {
    try
    {
      // Each event becomes one line, e.g. event "start" with data "ok" writes "LOG.start: ok\n".
      StringBuffer buffer = new StringBuffer();
      buffer.append( "LOG." );
      buffer.append( event ).append( ": " );
      // data must not be null; the NullPointerException from toString() is not caught here.
      buffer.append( data.toString() ).append( '\n' );

      writer.write( buffer.toString() );
      // Flushed per event so each line reaches the underlying stream at once.
      writer.flush();
    }
    catch ( IOException e )
    {
      // Write errors are printed and swallowed; callers never see an IOException.
      System.out.println( "WriterLogger error: " + e );
    }
  }
}
