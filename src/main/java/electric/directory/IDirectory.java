/*
 * Defines a tree of named values addressed by slash paths. get, put and remove act on a path,
 * removeObject acts on a value, and keys enumerates the names at this level. setParent and getRoot
 * relate a directory to the tree above it, and delete removes it.
 */
package electric.directory;

import java.util.Enumeration;

/**
 * A hierarchical container of named values. Paths use / between names, with the special names
 * /, . and .. described in Directory.
 */
public interface IDirectory extends IContainer
{
  public Object get( String path )
    throws DirectoryException;

  public Object put( String path, Object value )
    throws DirectoryException;

  public Object remove( String path )
    throws DirectoryException;

  public boolean removeObject( Object value )
    throws DirectoryException;

  public Enumeration keys();

  public void setParent( IDirectory parent );

  public IDirectory getRoot();

  public void delete()
    throws DirectoryException;
}
