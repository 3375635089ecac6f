/*
 * Plain holder of the three pieces of a split path, with fields set directly and no checks.
 */
package electric.directory;

/**
 * A path split by Directory.getParts: the first name, the directory it leads to (null when
 * the head names a value of this directory), and the rest of the path (null when nothing follows).
 */
public class Parts
{
  public String head;
  public IDirectory directory;
  public String tail;
}
