package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * Business defines contact information about a business entity.  Each business entity is
 * assigned a unique key by the UDDI server and has services associated with it.  The mapping
 * between a business entity and other UDDI entities form the UDDI tree.
 *
 */
public final class Business implements ISerializable, INamed, ICategorized, IIdentified
{

  /**
   * Starts as an empty string, never null, so write always has a businessKey attribute value and
   * addService always has a key to stamp on a service.
   */
  String businessKey = "";
  String name;
  /**
   * Every list starts as an empty array, so the length checks in write never meet null.
   */
  Service[] services = new Service[ 0 ];
  String authorizedName;
  String siteOperator;
  DiscoveryURL[] discoveryURLs = new DiscoveryURL[ 0 ];
  Descriptions descriptions = new Descriptions();
  Contact[] contacts = new Contact[ 0 ];
  Identifier[] identifiers = new Identifier[ 0 ];
  Category[] categories = new Category[ 0 ];
  
  /**
   * Cached class lookups for read; each is filled by classForName the first time it is needed and
   * reused after that.
   */
  static Class serviceClass;    
  static Class contactClass;    
  static Class categoryClass;    
  static Class discoveryURLClass;    
  static Class identifierClass;    
 
  
  /**
   * Default Constructor.
   * 
   */
  public Business()
  {
  }


  /**
   * Constructor with name.
   * 
   */
  public Business( String name )
  {
    this.name = name;
  }


  /**
   * Copy Constructoor.
   * 
   */
  public Business( Business business )
  {
    // The arrays, the Descriptions object and the Service objects are shared with the source, not
    // copied. addDescription on one business therefore also changes the other, and setBusinessKey
    // on one also sets the key on the services they share, though not the other's own key.
    businessKey = business.businessKey;
    name = business.name;
    services = business.services;
    authorizedName = business.authorizedName;
    siteOperator = business.siteOperator;
    discoveryURLs = business.discoveryURLs;
    descriptions = business.descriptions;
    contacts = business.contacts;
    identifiers = business.identifiers;
    categories = business.categories;
  }

  
  /**
   * Returns a string representation of this object.
   * 
   */
  public String toString()
  {
    try
    {
      // Written in detailed form and with the auth attributes, inside a wrapper element. An
      // IOException becomes the returned text because toString cannot throw it.
      IWriter writer = new LiteralWriter( new Element( "Business" ) );
      write( writer, true, false );
      return writer.getElement().toString();
    }
    catch ( IOException t )
    {
      return t.toString();
    }    
  }

  
  /**
   * SetBusinessKey
   * 
   */
  public void setBusinessKey( String businessKey )
  {
    // Services added later get the key in addService. Arrays given to setServices are stored
    // without this step.
    this.businessKey = businessKey;
    
    //  make sure the services have the correct business key set
    for ( int i=0; i<services.length; i++ )
      services[ i ].setBusinessKey( businessKey );
  }
  

  /**
   * returns the business key.
   * 
   */
  public String getBusinessKey()
  {
    return businessKey;
  }


  /**
   * sets the business name.
   * 
   */
  public void setName( String name )
  {
    this.name = name;
  }


  /**
   * gets the business name.  
   * 
   */
  public String getName()
  {
    return name;
  }


  /**
   * setAuthorizedName.
   * 
   */
  public void setAuthorizedName( String authorizedName )
  {
    this.authorizedName = authorizedName;
  }


  /**
   * getAuthorizedName.
   * 
   */
  public String getAuthorizedName()
  {
    return authorizedName;
  }


  /**
   * setOperator.
   * 
   */
  public void setOperator( String siteOperator )
  {
    this.siteOperator = siteOperator;
  }


  /**
   * getOperator.
   * 
   */
  public String getOperator()
  {
    return siteOperator;
  }


  /**
   * addDescription.
   * 
   */
  public void addDescription( Description description )
  {
    descriptions.addDescription( description );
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
   * addDiscoveryURL.
   * 
   */
  public void addDiscoveryURL( DiscoveryURL url )
  {
    discoveryURLs = (DiscoveryURL[]) ArrayUtil.addElement( discoveryURLs, url );
  }


  /**
   * removeDiscoveryURL.
   * 
   */
  public void removeDiscoveryURL( DiscoveryURL url )
  {
    discoveryURLs = (DiscoveryURL[]) ArrayUtil.removeElement( discoveryURLs, url );
  }


  /**
   * getDiscoveryURLs.
   * 
   */
  public DiscoveryURL[] getDiscoveryURLs()
  {
    return discoveryURLs;
  }


  /**
   * addContact.
   * 
   */
  public void addContact( Contact contact )
  {
     contacts = (Contact[]) ArrayUtil.addElement( contacts, contact );
  }


  /**
   * removeContact.
   * 
   */
  public void removeContact( Contact contact )
  {
    contacts = (Contact[]) ArrayUtil.removeElement( contacts, contact );
  }


  /**
   * getContacts.
   * 
   */
  public Contact[] getContacts()
  {
    return contacts;
  }


  /**
   * addService.
   * 
   */
  public void addService( Service service )
  {
    //  set the business key
    service.setBusinessKey( businessKey );
    
    // The caller's Service is changed before it is appended. read also adds parsed services
    // through here, so they take the businessKey read before them, and services already held are
    // kept.
    services = (Service[]) ArrayUtil.addElement( services, service );
  }


  /**
   * removeService.
   * 
   */
  public void removeService( Service service )
  {
    services = (Service[]) ArrayUtil.removeElement( services, service );
  }


  /**
   * removeService.
   * 
   */
  public void removeService( String serviceKey )
  {
    // serviceKey must not be null. Only the first service with a matching key is removed, and
    // nothing changes when none matches.
    for ( int i=0; i<services.length; i++ )
      if ( serviceKey.equals( services[ i ].getServiceKey()) )
      {
        services = (Service[]) ArrayUtil.removeElementAt( services, i );
        return;
      }
  }


  /**
   * getServices.
   * 
   */
  public Service[] getServices()
  {
    return services;
  }

  
  /**
   * getService.
   * 
   */
  public Service getService( String serviceKey )
  {
    // serviceKey must not be null. Returns the first match, or null when no service has that key.
    for ( int i=0; i<services.length; i++ )
      if ( serviceKey.equals( services[ i ].getServiceKey()) )
        return services[ i ];
        
    return null;                
  }


  /**
   * setServices
   * 
   */
  public void setServices( Service[] services )
  {
    // Stored as given, so these services keep whatever business key they already had.
    this.services = services;
  }
                    

  /**
   * addIdentifier.
   * 
   */
  public void addIdentifier( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.addElement( identifiers, identifier );
  }


  /**
   * removeIdentifier.
   * 
   */
  public void removeIdentifier( Identifier identifier )
  {
    identifiers = (Identifier[]) ArrayUtil.removeElement( identifiers, identifier );
  }


  /**
   * getIdentifiers.
   * 
   */
  public Identifier[] getIdentifiers()
  {
    return identifiers;
  }


  /**
   * addCategory.
   * 
   */
  public void addCategory( Category category )
  {
     categories = (Category[]) ArrayUtil.addElement( categories, category );
  }


  /**
   * removeCategory.
   * 
   */
  public void removeCategory( Category category )
  {
    categories = (Category[]) ArrayUtil.removeElement( categories, category );
  }
            
        

  /**
   * getCategories.
   * 
   */
  public Category[] getCategories()
  {
    return categories;
  }

  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    write( writer, false, false );
  }


  /**
   * write.
   * 
   */
  public void write( IWriter writer, boolean detailed, boolean omitAuthInfo ) throws IOException
  {
    // Children follow a fixed order: discoveryURLs, name, descriptions, contacts, services,
    // identifiers, categories. Empty lists are left out rather than written as empty containers.
    IWriter entityWriter = writer.writeElement( "businessEntity" );
    entityWriter.writeAttribute( "businessKey", businessKey );
    
    // omitAuthInfo drops authorizedName and operator even when set. A null value is never written.
    if ( !omitAuthInfo &&
         authorizedName != null )
      entityWriter.writeAttribute( "authorizedName", authorizedName );
      
    if ( !omitAuthInfo &&
         siteOperator != null )
      entityWriter.writeAttribute( "operator", siteOperator );
    
    //  write the discover urls
    if ( discoveryURLs.length > 0 )
    {
      IWriter urlsWriter = entityWriter.writeElement( "discoveryURLs" );
      for ( int i=0; i<discoveryURLs.length; i++ )
        discoveryURLs[ i ].write( urlsWriter );
    }

    entityWriter.writeString( "name", name );

    //  write the description
    descriptions.write( entityWriter );

    //  write the contacts
    if ( contacts.length > 0 )
      UDDIUtil.writeList( entityWriter, "contacts", contacts );

    //  write the services
    if ( services.length > 0 )
    {      
      IWriter servicesWriter = entityWriter.writeElement( "businessServices" );
      for ( int i=0; i<services.length; i++ )
      {
        // Detailed output writes each full service. Otherwise only a businessService reference
        // with serviceKey and name is written.
        if ( detailed )
          services[ i ].write( servicesWriter, true );
        else
        {
          IWriter serviceRefWriter = servicesWriter.writeElement( "businessService" );
          serviceRefWriter.writeAttribute( "serviceKey", services[ i ].getServiceKey() );
          serviceRefWriter.writeString( "name", services[ i ].getName() );
        }
      }
    }

    //  write the identifier list
    if ( identifiers.length > 0 )
      Identifier.writeList( entityWriter, identifiers );

    //  write the category list
    if ( categories.length > 0 )
      Category.writeList( entityWriter, categories );
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    //  read businessKey
    businessKey = reader.readAttributeValue( "businessKey" );

    //  read authorizedName
    authorizedName = reader.readAttributeValue( "authorizedName" );

    //  read siteOperator
    siteOperator = reader.readAttributeValue( "operator" );

    //  read the name
    name = reader.readString( "name" );

    //  read the discover urls
    discoveryURLs = (DiscoveryURL[]) UDDIUtil.readList( reader.getReader( "discoveryURLs" ), discoveryURLClass == null ? discoveryURLClass = classForName( "electric.uddi.DiscoveryURL" ) : discoveryURLClass );
                                 
    //  look for description
    Elements elements = reader.readElements( "description" );
    // With no description elements, the descriptions already held are kept rather than cleared.
    if ( elements.hasMoreElements() )
      descriptions = new Descriptions( elements );

    //  read the contacts
    contacts = (Contact[]) UDDIUtil.readList( reader.getReader( "contacts" ), contactClass == null ? contactClass = classForName( "electric.uddi.Contact" ) : contactClass );

    //  read the services
    Service[] services = (Service[]) UDDIUtil.readList( reader.getReader( "businessServices" ), serviceClass == null ? serviceClass = classForName( "electric.uddi.Service" ) : serviceClass );

    //  add services
    for ( int i=0; i<services.length; i++ )
      addService( services[ i ]);

    //  read the identifiers
    identifiers = (Identifier[]) UDDIUtil.readList( reader.getReader( "identifierBag" ), identifierClass == null ? identifierClass = classForName( "electric.uddi.Identifier" ) : identifierClass );

    //  read the categories
    categories = (Category[]) UDDIUtil.readList( reader.getReader( "categoryBag" ), categoryClass == null ? categoryClass = classForName( "electric.uddi.Category" ) : categoryClass );
  }


  /**
   * ClassNotFoundException is rethrown as the unchecked NoClassDefFoundError, so the lookup can
   * sit inside the inline cache expressions in read.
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
