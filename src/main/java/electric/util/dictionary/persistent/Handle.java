/*
 * Holds one persistent dictionary entry: its key, a cached value, and whether an XML file exists
 * for it under the dictionary's root. A file-backed value is read on the first get and written
 * back on every put. IEntry values save and delete themselves and do not use the file.
 */
package electric.util.dictionary.persistent;

import electric.util.Strings;
import electric.util.WrappedException;
import electric.xml.Document;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import java.io.File;
import java.util.Date;

final class Handle implements ISchemaConstants
{
  PersistentDictionary dictionary;
  String key;
  boolean hasFile;
  Object value;
  /**
   * File timestamp taken by the last load. It stays 0 until then, and PersistentDictionary.sync
   * reloads only when it is positive and older than the file.
   */
  long lastModifiedTime;
  
  Handle( PersistentDictionary dictionary, String key, boolean hasFile )
  {
    this.dictionary = dictionary;
    this.key = key;
    this.hasFile = hasFile;
  }
  
  Object get() throws WrappedException
  {
    // A null value with no file stays null without touching disk; a handle built from an existing
    // file reads it on first access.
    if ( value == null && hasFile ) value = load();
    return value;
  }
  
  Object peek() throws WrappedException
  {
    return value;
  }
  
  Object load() throws WrappedException
  {
    try 
    {
      lastModifiedTime = getXMLFile().lastModified();
      return new EncodedReader( new Document( getXMLFile() )).readObject( "value" );
    }
    catch ( Exception e )
    {
      throw new WrappedException( e );
    }
  }
  
  void reload() throws WrappedException
  {
    value = load();
  }
  
  Object put( Object value ) throws WrappedException
  {
    // get runs first so the previous value, loaded from the file if needed, can be returned.
    Object object = get();
    
    this.value = value;
    save();
    return object;
  }
  
  void save() throws WrappedException
  { 
    // IEntry values persist themselves, so no XML is written and hasFile stays as it was.
    if ( value instanceof IEntry )
    {
      ((IEntry)value).saveEntry();
      return;
    }
    
    try 
    {
      IWriter writer = new EncodedWriter( "file" );
      writer.writeAttribute( "version", Integer.toString( PersistentDictionary.VERSION ));
      writer.writeAttribute( "lastModified", new Date().toString() );
      writer.writeObject( "value", value );
      
      File xmlFile = getXMLFile();
      xmlFile.delete();
      writer.getElement().getDocument().write( xmlFile );
      hasFile = true;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
      throw new WrappedException( e );
    }   
  }

  Object remove() throws WrappedException
  {
    Object object = get();
    
    // delete runs while the value is still held, so an IEntry value deletes itself.
    delete();
    this.value = null;
    return object;
  }
  
  void delete()
  {
    if ( value instanceof IEntry )
    {
      ((IEntry)value).deleteEntry();
      return;
    }
    
    getXMLFile().delete();
    hasFile = false;
  }
  
  File getXMLFile()
  {
    // Strings.toFilename turns the key into '<name>.xml'; PersistentDictionary.getFiles maps file
    // names back with Strings.fromFilename.
    String filename = Strings.toFilename( key );
   
    return new File( dictionary.getRoot() + File.separator + filename + ".xml" );
  }
}
