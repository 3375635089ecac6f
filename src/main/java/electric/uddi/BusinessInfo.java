/*
 * Summarizes a business as its key, name, descriptions and one ServiceInfo per service, and
 * converts it to and from a "businessInfo" XML element. It can be built from a full Business or
 * filled by read. Building from a Business copies the key and name and wraps each service, but
 * leaves the descriptions empty. read fills the fields in a fixed order: the key attribute, the
 * name, the descriptions if any are present, then the service infos.
 */
package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * BusinessInfo.
 * 
 */
public final class BusinessInfo implements ISerializable, INamed
{
  /**
   * Starts as an empty string rather than null; read overwrites it with the businessKey attribute.
   */
  String businessKey = "";
  String name;
  Descriptions descriptions = new Descriptions();
  /**
   * Starts as an empty array, so getServiceInfo and write can loop without a null check, and write
   * emits no serviceInfos element while it stays empty.
   */
  ServiceInfo[] serviceInfos = new ServiceInfo[ 0 ];

  /**
   * Caches the ServiceInfo class, which read resolves through classForName on its first call and
   * reuses after that.
   */
  static Class serviceInfoClass;
  
  /**
   * Default Constructor.
   * 
   */
  public BusinessInfo()
  {
  }

  
  /**
   * Construct business info from a business.
   * 
   */
  public BusinessInfo( Business business )
  {
    businessKey = business.getBusinessKey();
    name = business.getName();
    
    Service[] services = business.getServices();
    // The new array matches the business's services array in length and order at construction
    // time, so services added to the business later do not appear here.
    serviceInfos = new ServiceInfo[ services.length ];
    
    for ( int i=0; i<serviceInfos.length; i++ )
      serviceInfos[ i ] = new ServiceInfo( services[ i ]);
    
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    try
    {
      // Serializes under a "BusinessInfo" root through a LiteralWriter and returns the XML text;
      // if an IOException occurs, the exception's own text is returned instead.
      IWriter writer = new LiteralWriter( new Element( "BusinessInfo" ));
      write( writer );
      return writer.getElement().toString();
    }
    catch ( IOException t )
    {
      return t.toString();
    }    
  }

  
  /**
   * getBusinssKey.
   * 
   */
  public String getBusinessKey()
  {
    return businessKey;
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
   * getDescriptions.
   * 
   */
  public Descriptions getDescriptions()
  {
    return descriptions;
  }
  

  /**
   * getServiceInfos.
   * 
   */
  public ServiceInfo[] getServiceInfos()
  {
    return serviceInfos;
  }


  /**
   * getServiceInfo.
   * 
   */
  public ServiceInfo getServiceInfo( String serviceKey )
  {
    // Linear search that returns the first info whose key matches, or null; serviceKey must be
    // non-null because equals is called on it.
    for ( int i=0; i<serviceInfos.length; i++ )
      if ( serviceKey.equals( serviceInfos[ i ].getServiceKey()) )
        return serviceInfos[ i ];
        
        return null;                
  }
  

  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    // Output order: the businessKey attribute, the name, each description, then the serviceInfos
    // list only when it is non-empty.
    IWriter entityWriter = writer.writeElement( "businessInfo" );
    entityWriter.writeAttribute( "businessKey", businessKey );
    
    entityWriter.writeString( "name", name );

    //  write the description
    descriptions.write( entityWriter );

    //  write the service infos
    if ( serviceInfos.length > 0 )
      UDDIUtil.writeList( entityWriter, "serviceInfos", serviceInfos );    
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    //  read businessKey
    businessKey = reader.readAttributeValue( "businessKey" );

    //  read the name
    name = reader.readString( "name" );

    //  look for description
    Elements elements = reader.readElements( "description" );
    // The existing descriptions are replaced only when at least one description element exists;
    // otherwise they are kept, which leaves them empty on a fresh instance.
    if ( elements.hasMoreElements() )
      descriptions = new Descriptions( elements );

    //  read the service infos
    serviceInfos = (ServiceInfo[]) UDDIUtil.readList( reader.getReader( "serviceInfos" ), serviceInfoClass == null ? serviceInfoClass = classForName( "electric.uddi.ServiceInfo" ) : serviceInfoClass );
  }

  /**
   * Turns a ClassNotFoundException into an unchecked NoClassDefFoundError, so read needs no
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
