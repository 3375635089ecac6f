/*
 * Maps string keys to values, each kept as an XML file in a root directory and wrapped in a Handle
 * that caches it. Construction scans the directory and creates one file-backed Handle per .xml
 * file, or deletes those files when clear is set, so values are read only on first get. Entry
 * reads and writes are synchronized on the dictionary. With sync enabled, the Sync thread calls
 * sync() to pick up files that were added, changed or removed on disk.
 */
package electric.util.dictionary.persistent;

import electric.util.Streams;
import electric.util.Strings;
import electric.util.WrappedException;
import electric.util.dictionary.DictionaryElements;

import java.io.File;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class PersistentDictionary extends Dictionary
{
  /**
   * Written as the "version" attribute of each file Handle.save produces.
   */
  public static final int VERSION = 1;
  
  /**
   * Key string to Handle, one per key, whether or not its value has been loaded yet.
   */
  Hashtable handles = new Hashtable();
  String root;
  boolean sync;
  /**
   * False when noCreate skipped creating the root; put then creates the directory.
   */
  boolean exists;
  
  public PersistentDictionary( String root )
  {
    this( root, false, false );
  }
  
  public PersistentDictionary( String root, boolean clear )
  {
    this( root, clear, false );
  }
  
  public PersistentDictionary( String root, boolean clear, boolean noCreate )
  {
    this.root = root;
    
    File file = new File( root );
    exists = file.exists();
    
    // A missing root has no files to scan, so the constructor returns after optionally creating
    // it.
    if ( !exists )
    {
      if ( !noCreate )
      {
        file.mkdirs();
        exists = true;
      }
      return;
    }
    
    Hashtable files = getFiles( file );
    for ( Enumeration enumeration = files.keys(); enumeration.hasMoreElements(); )
    {
      String key = (String)enumeration.nextElement(); 
      // With clear, existing files are deleted instead of registered, so the dictionary starts
      // empty but keeps its directory.
      if ( clear )
      {
        ((File)files.get( key )).delete();
      }
      else
      {
        handles.put( key, new Handle( this, key, true ));
      }
    }
  }
  
  public String getRoot()
  {
    return root;
  }
  
  public synchronized Object get( Object key )
    throws WrappedException
  {
    Handle handle = (Handle)handles.get( key );
    
    return handle == null ? null : handle.get();
  }
  
  public synchronized Object put( Object key, Object value )
    throws WrappedException, IllegalArgumentException   
  {
    // Keys become file names, so non-strings are rejected before any handle is created.
    if ( !(key instanceof String )) throw new IllegalArgumentException( "key must be a string" );
    
    Handle handle = (Handle)handles.get( key );
    if ( handle == null )
    {
      // A new key's handle has hasFile false, so handle.put's initial get returns null without
      // reading disk.
      handles.put( key, handle = new Handle( this, (String)key, false ));
    }
    
    if ( !exists )
    {
      new File( root ).mkdirs();
      exists = true;
    }
    
    return handle.put( value );
  }
  
  public synchronized Object remove( Object key )
  {
    // The handle leaves the table first; handle.remove then deletes its file or IEntry and returns
    // the old value.
    Handle handle = (Handle)handles.remove( key );
    
    return handle == null ? null : handle.remove();
  }
  
  /**
   * Counts handles, including those whose values were never loaded.
   */
  public int size()
  {
    return handles.size();
  }
  
  public boolean isEmpty()
  {
    return handles.isEmpty();
  }
  
  public Enumeration keys()
  {
    return handles.keys();
  }
  
  public Enumeration elements()
  {
    return new DictionaryElements( this );
  }

  /**
   * Returns only the cached value: null for an unknown key or a value not yet loaded.
   */
  public synchronized Object peek( Object key )
  {
    Handle handle = (Handle)handles.get( key );
    
    return handle == null ? null : handle.peek();
  }
  
  /**
   * Rereads the file on each call without replacing the cached value, though it updates the
   * handle's timestamp; unknown keys yield null.
   */
  public synchronized Object load( Object key )
    throws WrappedException
  {
    Handle handle = (Handle)handles.get( key );
    
    return handle == null ? null : handle.load();
  }
  
  public synchronized void delete()
  {
    for ( Enumeration enumeration = handles.elements(); enumeration.hasMoreElements(); )
    {
      ((Handle)enumeration.nextElement()).delete();
    }
    // Runs after the entries are deleted, since File.delete removes a directory only when it is
    // empty.
    new File( root ).delete();
  }
  
////////////////////////////////////////////////////////////////////////////////
//
//  Sync Support
//
////////////////////////////////////////////////////////////////////////////////
  
  //
  //return table of Files keyed by string
  //
  Hashtable getFiles( File file )
  {
    Hashtable hashtable = new Hashtable();
    File files[] = Streams.listFiles( file );
    for ( int i=0; i<files.length; i++ )
    {
      // Only .xml files become entries, keyed by the file name's head before '.', passed through
      // Strings.fromFilename.
      if ( files[ i ].getName().endsWith( ".xml" ))
        hashtable.put( Strings.fromFilename( Strings.head( files[ i ].getName(), '.' )), files[ i ] );
    }
    return hashtable;
  }
  
  /**
   * Enables the global sync cycle
   * @param cycle milliseconds for update cycle
   */
  public static void setSyncCycle( int cycle )
  {
    Sync.setSyncCycle( cycle );
  }
  
  /**
   * Enables/disables automatic syncing on the PersistentDictionary
   */
  public void setSync( boolean sync )
  {
    // Registers or unregisters only on a change of state, so repeated setSync(true) adds no second
    // reference.
    if ( sync && !this.sync )
    {
      Sync.addDictionary( this );
    }
    else if ( this.sync && !sync )
    {
      Sync.removeDictionary( this );
    }
    this.sync = sync;
  }
  
  /**
   * returns true if sync is enabled on this PersistentDictionary
   */
  public boolean getSync()
  {
    return sync;
  }
  
  /**
   * Updates elements in this PersistentDictionary with changes to the files in its root directory
   */
  public synchronized void sync()
  {
    if ( !sync || !exists) return;
    
    //
    //returns table of files keyed by name
    //
    Hashtable files = getFiles( new File( root ));
    
    //
    //add any new entries to this directory and reload modified
    //
    for ( Enumeration enumeration = files.keys(); enumeration.hasMoreElements(); )
    {
      String key = (String)enumeration.nextElement();
      File file = (File)files.get( key );

      Handle handle = (Handle)handles.get( key );
      if ( handle == null )
      {
        // Files that appeared since the last scan get handles that load on first get.
        handles.put( key, new Handle( this, key, true ));
        continue;
      }

      // Only handles loaded before are reloaded, and only when the file is newer; a handle never
      // loaded will read the current file anyway.
      if ( handle.lastModifiedTime > 0 && handle.lastModifiedTime < file.lastModified() )
      { 
        handle.reload();
      }
    }
    
    //
    //delete any non-existing entries
    //
    Vector vector = new Vector();
    // Stale handles are collected first and removed afterwards, so handles is not changed while it
    // is being enumerated.
    for ( Enumeration enumeration = handles.elements(); enumeration.hasMoreElements(); )
    {
      Handle handle = (Handle)enumeration.nextElement();
      // Handles with no file (unsaved or IEntry-backed) and handles whose file is still on disk
      // are kept.
      if ( !handle.hasFile || files.get( handle.key ) != null ) continue;

      vector.addElement( handle );
    }
    for ( Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); )
    {
      Handle handle = (Handle)enumeration.nextElement();
      handles.remove( handle.key );
      handle.remove();
    }
  }
}
