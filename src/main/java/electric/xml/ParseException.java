/*
 * Carries the parser's message with line and column appended; adds no fields.
 */
package electric.xml;

/**
 * Thrown when a document is not well-formed XML. The message gives the line and column.
 */
public class ParseException extends Exception
{
  public ParseException( String message )
  {
    super( message );
  }
}
