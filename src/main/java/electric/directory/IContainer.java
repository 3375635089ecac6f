package electric.directory;

/**
 * An object that holds other objects and can name where one of them is kept.
 */
public interface IContainer
{
  /**
   * returns the path of object within this container, "" for the container itself, or null
   * if the object is not held.
   */
  public String getPath( Object object )
    throws DirectoryException;
}
