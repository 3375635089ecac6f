/*
 * Backs a directory with a TransactionalDictionary rooted at a file-system path and mirrors each
 * subfolder as a nested PersistentDirectory. On construction it scans the folder and puts a child
 * for each subfolder, decoding folder names with Strings.fromFilename. newSubdirectory encodes
 * names with Strings.toFilename to build the child's path. A sync flag, given at construction or
 * through setSync, is pushed down to every child directory, and delete clears storage before
 * detaching from the parent.
 */
package electric.directory.persistent;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.util.Streams;
import electric.util.Strings;
import electric.util.WrappedException;
import electric.util.dictionary.persistent.IEntry;
import electric.util.dictionary.transactional.TransactionalDictionary;

import java.io.File;
import java.util.Enumeration;

/**
 * implementation of a directory on top of a physical file system directory.
 */
public class PersistentDirectory extends Directory implements IEntry
{
  /**
   * create a persistent directory found at path
   */
  public PersistentDirectory( String path )
    throws DirectoryException
  {
    this( path, false );
  }

  public PersistentDirectory( String path, boolean sync )
    throws DirectoryException
  {
    super( new TransactionalDictionary( path ) );
    getTransactionalDictionary().setSync( sync );

    File directory = new File( path );
    // A null listing adds no children, and plain files are skipped; only folders become entries
    // here.
    File[] entries = Streams.listFiles( directory );
    if (entries != null)
      for (int i=0; i < entries.length; i++)
      {
        // Each child gets the same sync flag and, through put, this directory as its parent.
        if (entries[i].isDirectory())
          put( Strings.fromFilename( entries[i].getName() ), new PersistentDirectory( entries[i].getPath(), sync ) );
      }
  }

  public Object peek( String key )
    throws DirectoryException
  {
    // Reads straight from the transactional dictionary, without getPrimitive's exception wrapping.
    return getTransactionalDictionary().peek( key );
  }

  public IDirectory newSubdirectory( String name )
    throws DirectoryException
  {
    String filename = Strings.toFilename( name );
    String path = getTransactionalDictionary().getRoot()+File.separator+filename;
    // The child is built with sync off and only receives this directory's flag after the put; its
    // path sits inside this directory's storage root.
    PersistentDirectory subdirectory = new PersistentDirectory( path );
    subdirectory.setParent( this );
    put( name, subdirectory );
    subdirectory.setSync( getTransactionalDictionary().getSync() );
    return subdirectory;
  }

  public void delete()
    throws DirectoryException
  {
    try
    {
      // Storage is cleared first; if that fails, the directory stays attached to its parent.
      getTransactionalDictionary().delete();
      super.delete();
    }
    catch (Throwable throwable)
    {
      throw new DirectoryException( throwable.toString() );
    }
  }

  public void saveEntry()
  {
  }

  public void deleteEntry()
  {
    try
    {
      // deleteEntry declares no exceptions, so failures are rethrown unchecked.
      delete();
    }
    catch (Exception exception)
    {
      throw new WrappedException( exception );
    }
  }

  protected TransactionalDictionary getTransactionalDictionary()
  {
    return (TransactionalDictionary)dictionary;
  }

  public void setSync( boolean sync )
  {
    // Recurses through the whole subtree, reading entries with peek so no path parsing takes
    // place.
    TransactionalDictionary dictionary = getTransactionalDictionary();
    dictionary.setSync( sync );
    Enumeration keys = dictionary.keys();
    while (keys.hasMoreElements())
    {
      Object object = dictionary.peek( (String)keys.nextElement() );
      if (object instanceof PersistentDirectory)
        ((PersistentDirectory)object).setSync( sync );
    }
  }

  public boolean getSync()
  {
    return getTransactionalDictionary().getSync();
  }
}
