package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Defines an idividual contact person or group within a business.
 *
 */
public final class Contact implements ISerializable
{
  String personName;
  String useType;
  /**
   * Lists start empty so write can loop without null checks.
   */
  Descriptions descriptions = new Descriptions();
  Phone[] phones = new Phone[ 0 ];
  Email[] emails = new Email[ 0 ];
  Address[] addresses = new Address[ 0 ];
  
  static Class addressClass;
  static Class emailClass;
  static Class phoneClass;

  /**
   * Default Constructor.
   * 
   */
  public Contact()
  {
  }

  
  /**
   * Constructor with name.
   * 
   */
  public Contact( String personName )
  {
    this.personName = personName;
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    // Only the person name is shown; phones, emails and addresses are left out.
    return "Contact( name: " + personName + " )";
  }


  /**
   * sets the name of the individual person
   * 
   */
  public void setPersonName( String personName )
  {
    this.personName = personName;
  }


  /**
   * gets the name of the individual person
   * 
   */
  public String getPersonName()
  {
    return personName;
  }


  /**
   * sets the type of contacte defined by a string
   * 
   */
  public void setUseType( String useType )
  {
    this.useType = useType;
  }


  /**
   * gets the type of the contact defined by a string
   * 
   */
  public String getUseType()
  {
    return useType;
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
   * adds a Phone number to the contact
   * 
   */
  public void addPhone( Phone phone )
  {
    // The array is replaced, not grown in place, so arrays returned earlier by getPhones are not
    // updated.
    phones = (Phone[]) ArrayUtil.addElement( phones, phone );
  }


  /**
   * removes the Phone number from the contact
   * 
   */
  public void removePhone( Phone phone )
  {
    phones = (Phone[]) ArrayUtil.removeElement( phones, phone );
  }


  /**
   * gets array of Phone numbers associated with the contact 
   * 
   */
  public Phone[] getPhones()
  {
    return phones;
  }

  
  /**
   *  Adds an Email address to the contact
   * 
   */
  public void addEmail( Email email )
  {
    emails = (Email[]) ArrayUtil.addElement( emails, email );
  }


  /**
   * removes the Email address from the contact
   * 
   */
  public void removeEmail( Email email )
  {
    emails = (Email[]) ArrayUtil.removeElement( emails, email );
  }


  /**
   * gets array of Email address(es) associated with the contact
   *  
   */
  public Email[] getEmails()
  {
    return emails;
  }


  /**
   * adds a structured address to the contact
   * 
   */
  public void addAddress( Address address )
  {
    addresses = (Address[]) ArrayUtil.addElement( addresses, address );
  }


  /**
   * removes the structured address from the contact
   * 
   */
  public void removeAddress( Address address )
  {
    addresses = (Address[]) ArrayUtil.removeElement( addresses, address );
  }


  /**
   * gets the array of structured addresses associated with the contact
   * 
   */
  public Address[] getAddresses()
  {
    return addresses;
  }


  /**
   * write.
   * 
   */
  public void write( IWriter writer ) throws IOException
  {
    IWriter contactWriter = writer.writeElement( "contact" );
    // The useType attribute is omitted when null.
    if ( useType != null )
      contactWriter.writeAttribute( "useType", useType );

    // Descriptions are written before personName. Phones, emails and addresses follow as repeated
    // children with no wrapper element, which is why read gathers them with getReaders by element
    // name.
    descriptions.write( contactWriter );

    contactWriter.writeString( "personName", personName );

    //  write the phones
    for ( int i=0; i<phones.length; i++ )
      phones[ i ].write( contactWriter );

    //  write the emails
    for ( int i=0; i<emails.length; i++ )
      emails[ i ].write( contactWriter );

    //  write the addresses
    for ( int i=0; i<addresses.length; i++ )
      addresses[ i ].write( contactWriter );
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    //  read useType
    useType = reader.readAttributeValue( "useType" );

    //  look for description
    Elements elements = reader.readElements( "description" );
    // With no description elements, the descriptions already held are kept.
    if ( elements.hasMoreElements() )
      descriptions = new Descriptions( elements );

    //  read personName
    personName = reader.readString( "personName" );

    //  read phones
    phones = (Phone[]) UDDIUtil.readList( reader.getReaders( "phone" ), phoneClass == null ? phoneClass = classForName( "electric.uddi.Phone" ) : phoneClass );

    //  read emails
    emails = (Email[]) UDDIUtil.readList( reader.getReaders( "email" ), emailClass == null ? emailClass = classForName( "electric.uddi.Email" ) : emailClass );

    //  read addresses
    addresses = (Address[]) UDDIUtil.readList( reader.getReaders( "address" ), addressClass == null ? addressClass = classForName( "electric.uddi.Address" ) : addressClass );
  }

  /**
   * Rethrown unchecked so it fits inside the inline cache expressions in read.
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
