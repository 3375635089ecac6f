/*
 * Keeps at most one Description per language in a Hashtable keyed by the language string, so
 * adding a description in a language already present replaces the earlier one. A set can be built
 * empty, from one Description, or from parsed "description" elements. write emits every stored
 * description in the Hashtable's enumeration order.
 */
package electric.uddi;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Descriptions
 * 
 */
public final class Descriptions
{
  /**
   * Keys are language strings, with "" for no language; values are Description objects.
   */
  Hashtable descriptions = new Hashtable();
  
  /**
   * Constructor.
   * 
   */
  public Descriptions()
  {
  }

  
  /**
   * Constructor.
   * 
   */
  public Descriptions( Description description )
  {
    descriptions.put( description.getLanguage(), description );
  }
  
    
  /**
   * Rewinds the enumeration first because callers such as Business.read call hasMoreElements on it
   * before passing it in; this way every element is read from the start.
   */
  public Descriptions( Elements elements )
  {
    elements.reset();
    while ( elements.hasMoreElements() )
    {
      Element element = elements.next();

      //  determine language of description
      String lang = element.getAttributeValue( "lang" );
      // An element without a lang attribute is stored under "", the same key as a Description made
      // by the default constructor.
      if ( lang == null )
        lang = "";

      //  set the description (overriding any previously set description in this language
      // A later element in the same language replaces the earlier one.
      descriptions.put( lang, new Description( element.getTextString(), lang ));
    }
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    StringBuffer buffer = new StringBuffer();
    
    for ( Enumeration e=descriptions.elements(); e.hasMoreElements(); )
    {
      if ( buffer.length() > 0 )
        buffer.append( ", " );
        
      buffer.append( e.nextElement());
    }
    
    return buffer.toString();
  }
  
  /**
   * addDescription.
   * 
   */
  public void addDescription( Description description )
  {
    descriptions.put( description.getLanguage(), description );
  }
  

  /**
   * getDescription.
   * 
   */
  public Description getDescription( String language )
  {
    return (Description) descriptions.get( language );
  }


  public Description getDescription()
  {
    // Prefers the "en" entry; otherwise it returns whichever entry the Hashtable enumerates first.
    // With no descriptions, nextElement throws NoSuchElementException.
    Description description = getDescription( Description.DEFAULT_LANGUAGE );
    if ( description != null )
      return description;
      
    return (Description) descriptions.elements().nextElement();
  }
  

  /**
   * getDescriptions.
   * 
   */
  public Enumeration getDescriptions()
  {
    return descriptions.elements();
  }


  /**
   * size.
   * 
   */
  public int size()
  {
    return descriptions.size();
  }
  
  
  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    // The Hashtable enumeration order is unspecified, so descriptions in several languages may be
    // written in any order.
    for ( Enumeration e=descriptions.elements(); e.hasMoreElements(); )
      ((Description) e.nextElement()).write( writer );
  }
}
