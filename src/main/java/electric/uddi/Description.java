package electric.uddi;

import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Defines the description for a UDDI entity.
 * Typically, descriptions are delivered in one english xml:lang
 * language.  Optionally, additional languages may also be provided.
 *
 */
public final class Description
{
  /**
   * Used by the one-argument constructor, and preferred by Descriptions.getDescription().
   */
  public static final String DEFAULT_LANGUAGE = "en";
  
  /**
   * An empty language means no xml:lang attribute is written. It is also the key Descriptions uses
   * for descriptions without a language.
   */
  String language = "";
  String text = "";

  
  /**
   * Default Constructor.
   * 
   */
  public Description()
  {
  }


  /**
   * Constructor for english description.
   * 
   */
  public Description( String text )
  {
    this.text = text;
    this.language = DEFAULT_LANGUAGE;
  }


  /**
   * Constructor with language.
   * 
   */
  public Description( String text, String language )
  {
    this.text = text;
    this.language = language;
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    // Example: language "en", text "Hi" gives "(xml:lang=en)Hi".
    StringBuffer buffer = new StringBuffer();
    
    buffer.append( "(xml:lang=" );
    buffer.append( language );
    buffer.append( ")" );
    buffer.append( text );

    return buffer.toString();
  }

  
  /**
   * setLanguage.
   * 
   */
  public void setLanguage( String language )
  {
    this.language = language;
  }


  /**
   * getLanguage.
   * 
   */
  public String getLanguage()
  {
    return language;
  }


  /**
   * setText.
   * 
   */
  public void setText( String text )
  {
    this.text = text;
  }


  /**
   * getText.
   * 
   */
  public String getText()
  {
    return text;
  }


  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    //  write description
    IWriter descriptionWriter = writer.writeElement( "description" );
    if ( language.length() > 0 )
      descriptionWriter.writeAttribute( "xml:lang", language );
    descriptionWriter.writeString( text );
  }
}
