/*
 * Represents a named key/value categorization with an optional tModel key. It is written as a
 * "keyedReference" element, and a list of them is grouped under "categoryBag". equals compares the
 * name and value, and compares tModel keys only when both sides have one. The static writeList and
 * readList methods delegate to UDDIUtil for the list forms.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * A Category represents and arbitrary catagorization information
 * about a service or business entity.
 *
 */
public final class Category implements ISerializable
{
  String name;
  String value;
  String tModelKey;

  static Class categoryClass;
  
  /**
   * Default Constructor.
   * 
   */
  public Category()
  {
  }


  /**
   * Constructor with name and value.
   * 
   */
  public Category( String name, String value )
  {
    this.name = name;
    this.value = value;
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    return "Category( name: " + name + ", value: " + value + ", tModelKey: " + tModelKey + " )";
  }


  /**
   * equals.
   * 
   */ 
  public boolean equals( Object object )
  {
    // A tModelKey mismatch counts only when both keys are non-null, so Category("a","b") with key
    // "k" equals Category("a","b") with a null key. This object's name and value must be non-null,
    // or equals throws a NullPointerException.
    if ( !(object instanceof Category))
      return false;
    
    Category category = (Category) object;
    if (( tModelKey != null ) && ( category.tModelKey != null ))
      if ( !tModelKey.equals( category.tModelKey ))
        return false;
    
    return name.equals( category.name ) &&
           value.equals( category.value );
  }


  /**
   * hashCode.
   * 
   */
  public int hashCode()
  {
    // Uses only the name and value, matching equals, which can ignore tModelKey; equal categories
    // therefore always share a hash.
    return name.hashCode() + value.hashCode();
  }

        
  /**
   * sets the category name.
   * 
   */
  public void setName( String name )
  {
    this.name = name;
  }


  /**
   * getName.
   * 
   */
  public String getName()
  {
    return name;
  }


  /**
   * sets the category value.
   * 
   */
  public void setValue( String value )
  {
    this.value = value;
  }


  /**
   * getValue.
   * 
   */
  public String getValue()
  {
    return value;
  }


  /**
   * sets the key of the tModel being referenced
   * 
   */
  public void setTModelKey( String tModelKey )
  {
    this.tModelKey = tModelKey;
  }


  /**
   * getTModelKey.
   * 
   */
  public String getTModelKey()
  {
    return tModelKey;
  }


  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    IWriter refWriter = writer.writeElement( "keyedReference" );
    refWriter.writeAttribute( "keyName", name );
    refWriter.writeAttribute( "keyValue", value );
    // Of the three attributes, only tModelKey is left out when it is null.
    if ( tModelKey != null )
      refWriter.writeAttribute( "tModelKey", tModelKey );
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    // All three fields are overwritten from the keyName, keyValue and tModelKey attributes.
    name = reader.readAttributeValue( "keyName" );
    value = reader.readAttributeValue( "keyValue" );
    tModelKey = reader.readAttributeValue( "tModelKey" );
  }


  /**
   * write.
   * 
   */
  public static void writeList( IWriter writer, Category[] categories ) throws IOException
  {
    UDDIUtil.writeList( writer, "categoryBag", categories );
  }

  
  /**
   * read.
   * 
   */
  public static Category[] readList( IReader reader ) 
  {
    // Resolves the Category class once, caches it in categoryClass, and passes it to UDDIUtil so
    // each entry is read as a Category.
    return (Category[]) UDDIUtil.readList( reader, categoryClass == null ? categoryClass = classForName( "electric.uddi.Category" ) : categoryClass );
  }

  /**
   * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError, so readList needs no
   * handler for it.
   */
  static Class classForName( String string )
  {
    try
    {
      return Class.forName( string );
    }
    catch ( ClassNotFoundException cfe )
    {
      throw new NoClassDefFoundError( cfe.getMessage() );
    }        
  }
}
