/*
 * Pairs a URL with an optional use type and converts it to and from a "discoveryURL" element. The
 * element text is the URL, and the useType attribute is omitted when null. equals compares the URL
 * and the use type, treating two null use types as equal. The static writeList and readList
 * methods handle the "discoveryURLs" list form through UDDIUtil.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * DiscoveryURL.
 * 
 */
public final class DiscoveryURL implements ISerializable
{
  String url;
  String useType;

  /**
   * Caches the DiscoveryURL class, which readList resolves on its first call.
   */
  static Class discoveryURLClass;
  
  /**
   * Default Constructor.
   * 
   */
  public DiscoveryURL()
  {
  }


  /**
   * Constructor with url and useType.
   * 
   */
  public DiscoveryURL( String url, String useType )
  {
    this.url = url;
    this.useType = useType;
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    return "DiscoveryURL( url: " + url + ", type: " + useType + " )";
  }


  /**
   * equals.
   * 
   */
  public boolean equals( Object object )
  {
    if ( !(object instanceof DiscoveryURL))
      return false;
    
    DiscoveryURL discoveryURL = (DiscoveryURL) object;
    // This object's url must be non-null. A null useType matches only another null useType, so
    // ("u", null) equals ("u", null) but not ("u", "http").
    return url.equals( discoveryURL.url ) &&
           ( useType == null ? discoveryURL.useType == null : useType.equals( discoveryURL.useType ));
  }

  
  /**
   * setURL.
   * 
   */
  public void setURL( String url )
  {
    this.url = url; 
  }


  /**
   * getURL.
   * 
   */
  public String getURL()
  {
    return url;
  }


  /**
   * setUseType.
   * 
   */
  public void setUseType( String useType )
  {
    this.useType = useType;
  }


  /**
   * getUseType.
   * 
   */
  public String getUseType()
  {
    return useType;
  }


  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    IWriter discoveryURLWriter = writer.writeElement( "discoveryURL" );
    discoveryURLWriter.writeString( url );
    if ( useType != null )
      discoveryURLWriter.writeAttribute( "useType", useType );
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    // The element's text becomes the URL; the useType field takes the optional useType attribute.
    url = reader.readString();
    useType = reader.readAttributeValue( "useType" );
  }


  /**
   * write.
   * 
   */
  public static void writeList( IWriter writer, DiscoveryURL[] urls ) throws IOException
  {
    // Wraps the URLs in a "discoveryURLs" element, the same name Business.read looks for when
    // reading them back.
    UDDIUtil.writeList( writer, "discoveryURLs", urls );
  }


  /**
   * read.
   * 
   */
  public static DiscoveryURL[] readList( IReader reader )
  {
    return (DiscoveryURL[]) UDDIUtil.readList( reader, discoveryURLClass == null ? discoveryURLClass = classForName( "electric.uddi.DiscoveryURL" ) : discoveryURLClass );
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
