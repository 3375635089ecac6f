/*
 * Stores named values in a tree of directories, each kept in a Dictionary, and resolves
 * slash-separated paths one segment at a time. get, put and remove call getParts to split a key
 * into a head, the directory it names and the rest. A plain one-segment name acts on this
 * directory's own dictionary; otherwise the call recurses into the named directory with the tail.
 * Child directories point back through parent, which getRoot, '..' and delete use. putPrimitive
 * sets that link, and removePrimitive calls delete on any IDirectory it takes out.
 */
package electric.directory;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A directory is a hierarchical container structure for storing primitive value pairs. A
 * primitive value pair consists of a string key and some primitive value.
 *
 * Special path names:
 * /       get to root
 * .       get to directory itself
 * ..      get to parent
 */
public class Directory implements IDirectory
{
  /**
   * create a directory
   */
  public Directory()
  {
    // A Hashtable rejects null keys and values, so putting null fails inside putPrimitive and
    // comes back as a DirectoryException.
    dictionary = new Hashtable();
  }

  public Directory( Dictionary dictionary )
  {
    this.dictionary = dictionary;
  }

  /**
   * returns the path of the given object within this directory. returns null if the given object
   * is not in the directory.
   */
  public String getPath( Object object )
    throws DirectoryException
  {
    // Searches depth-first in key order: a direct match returns its key, and a hit inside a child
    // container is joined with a slash, e.g. key a and sub-path b/c give a/b/c, while an empty
    // sub-path yields just a.
    Enumeration keys = keys();
    while (keys.hasMoreElements())
    {
      String path = (String)keys.nextElement();
      Object o = peek( path );
      if (o == object)
        return path;
      if (o instanceof IContainer)
      {
        String subPath = ((IContainer)o).getPath( object );
        if (subPath != null)
          return subPath.equals( "" ) ? path : path + "/" + subPath;
      }
    }
    return null;
  }

  public Object get( String key )
    throws DirectoryException
  {
    // A plain name leaves directory null and is read here; '/', '.' and '..' alone have no tail
    // and return the directory they name.
    Parts parts = getParts( key, false );
    if (parts.directory == null)
      return getPrimitive( parts.head );
    if (parts.tail != null)
      return parts.directory.get( parts.tail );
    return parts.directory;
  }

  Object getPrimitive( String key )
    throws DirectoryException
  {
    try
    {
      return dictionary.get( key );
    }
    catch (Throwable throwable)
    {
      // Any failure of the backing dictionary, unchecked ones included, is reported as a
      // DirectoryException carrying only the cause's text.
      throw new DirectoryException( throwable.toString() );
    }
  }

  public Object peek( String key )
    throws DirectoryException
  {
    // Reads one key of this dictionary without path parsing, so getPath and removeObject can test
    // each stored key directly.
    return getPrimitive( key );
  }

  public Object put( String key, Object object )
    throws DirectoryException
  {
    // Passes true so missing intermediate directories are created, e.g. put("a/b/c", x) on an
    // empty tree makes a and a/b, then stores c in a/b; a path ending at a directory, such as '.'
    // or '/', throws instead.
    Parts parts = getParts( key, true );
    if (parts.directory == null)
      return putPrimitive( parts.head, object );
    if (parts.tail != null)
      return parts.directory.put( parts.tail, object );
    throw new DirectoryException( "cannot put path " + key );
  }

  Object putPrimitive( String key, Object object )
    throws DirectoryException
  {
    try
    {
      // Setting the parent here keeps getRoot, '..' and delete working for directories added
      // through put.
      if (object instanceof IDirectory)
        ((IDirectory)object).setParent( this );
      return dictionary.put( key, object );
    }
    catch (Throwable t)
    {
      t.printStackTrace();
      throw new DirectoryException( t.toString() );
    }
  }

  public Object remove( String key )
    throws DirectoryException
  {
    // Passes false, so removing below a missing directory throws instead of creating it.
    Parts parts = getParts( key, false );
    if (parts.directory == null)
      return removePrimitive( parts.head );
    if (parts.tail != null)
      return parts.directory.remove( parts.tail );
    throw new DirectoryException( "cannot remove path " + key  );
  }

  Object removePrimitive( String key )
    throws DirectoryException
  {
    try
    {
      // An IDirectory taken out is told to delete itself, so a persistent child also clears its
      // own storage.
      Object object = dictionary.remove( key );
      if (object instanceof IDirectory)
        ((IDirectory)object).delete();
      return object;
    }
    catch (Throwable t)
    {
      throw new DirectoryException( t.toString() );
    }
  }

  public void setParent( IDirectory parent )
  {
    this.parent = parent;
  }

  public IDirectory getParent()
  {
    return parent;
  }

  public IDirectory getRoot()
  {
    // Walks parent links upward; a directory with no parent is its own root, and paths starting
    // with / resolve from there.
    return (parent == null) ? this : parent.getRoot();
  }

  public IDirectory newSubdirectory( String name )
    throws DirectoryException
  {
    // Because the new directory goes in through put, it replaces any value already stored under
    // name.
    IDirectory subdirectory = new Directory();
    subdirectory.setParent( this );
    put( name, subdirectory );
    return subdirectory;
  }

  public void delete()
    throws DirectoryException
  {
    // For a plain directory, detaching from the parent is all delete does; a root, having no
    // parent, is left as is.
    if (parent != null)
      parent.removeObject( this );
  }

  public int size()
  {
    return dictionary.size();
  }

  public Enumeration keys()
  {
    return dictionary.keys();
  }

  public boolean removeObject( Object search )
    throws DirectoryException
  {
    // Matches by identity (==), not equals, and removes only the first key found; returning right
    // after the removal means the enumeration is never used after the dictionary changes.
    Enumeration keys = keys();
    while (keys.hasMoreElements())
    {
      String name = (String)keys.nextElement();
      if (peek( name ) == search)
      {
        removePrimitive( name );
        return true;
      }
    }
    return false;
  }

  /**
   * Splits key into head, the directory it resolves to, and tail. For example, "a/b" gives head a,
   * directory a (created if automkdirs) and tail b; "../x" gives the parent and tail x; "/" gives
   * the root and no tail.
   */
  protected Parts getParts( String key, boolean automkdirs )
    throws DirectoryException
  {
    Parts parts = new Parts();
    if (key.length() == 0)
      throw new DirectoryException( "a path cannot be empty" );
    else
    if (key.startsWith( "/" ))
    {
      parts.head = "/";
      parts.directory = getRoot();
      // Only one leading slash is dropped, so "//a" gives tail "/a", which the root then resolves
      // from itself again.
      parts.tail = (key.length() == 1) ? null : key.substring( 1 );
    }
    else
    if (key.startsWith( ".." ))
    {
      // This branch must come before the '.' test, since any key starting with .. also starts with
      // . ; together they mean no stored name can begin with a dot.
      parts.head = "..";
      parts.directory = getParent();
      // A null directory would make ".." a key of this directory, so the root refuses it.
      if (parts.directory == null)
        throw new DirectoryException( "the root directory has no parent" );
      if (key.length() > 2)
      {
        if (key.charAt( 2 ) != '/')
          throw new DirectoryException( ".. must appear alone or followed by a /" );
        parts.tail = key.substring( 3 );
      }
    }
    else
    if (key.startsWith( "." ))
    {
      parts.head = ".";
      parts.directory = this;
      if (key.length() > 1)
      {
        if (key.charAt( 1 ) != '/')
          throw new DirectoryException( ". must appear alone or followed by a /" );
        parts.tail = key.substring( 2 );
      }
    }
    else
    {
      // Only the first slash splits, e.g. "a/b/c" gives head a and tail b/c, which a resolves
      // recursively.
      int slash = key.indexOf( '/' );
      if (slash != -1)
      {
        parts.head = key.substring( 0, slash );
        parts.directory = getSubdirectory( parts.head, automkdirs );
        parts.tail = key.substring( slash+1 );
      }
      else
        parts.head = key;
    }
    return parts;
  }

  protected IDirectory getSubdirectory( String key, boolean automkdirs )
    throws DirectoryException
  {
    // Uses get, so the head follows the same path rules; a non-directory value in the way stops
    // the path rather than being replaced.
    Object object = get( key );
    if (object instanceof IDirectory)
      return (IDirectory)object;
    else
    if (object != null)
      throw new DirectoryException( key + " is not a directory" );
    else
    if (automkdirs)
      return newSubdirectory( key );
    throw new DirectoryException( "cannot automatically create subdirectory " + key );
  }

  /**
   * Null marks the root; normally set by the enclosing directory's putPrimitive.
   */
  protected IDirectory parent;
  /**
   * Holds this directory's own entries keyed by single names, with child directories stored as
   * values.
   */
  protected Dictionary dictionary;
}
