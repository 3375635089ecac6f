/*
 * Checked exception thrown by directory operations, carrying only a message.
 */
package electric.directory;

/**
 * Checked failure of a directory operation, such as a bad path or a store that cannot be read.
 */
public class DirectoryException extends Exception
{
  public DirectoryException( String message )
  {
    super( message );
  }
}
