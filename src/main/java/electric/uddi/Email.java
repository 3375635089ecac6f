package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Represents an arbitrary e-mail address.
 *
 */
public final class Email implements ISerializable
{
  String address;
  String useType;

  /**
   * Default Constructor.
   * 
   */
  public Email()
  {
  }


  /**
   * Constructor with address.
   * 
   */
  public Email( String address )
  {
    this.address = address;
  }


  /**
   * toString.
   * 
   */
  public String toString()
  {
    // Shows both fields; either may print as null.
    return "Email( address: " + address + ", useType: " + useType + " )";
  }


  /**
   * sets the address of the Email.
   * 
   */
  public void setAddress( String address )
  {
    this.address = address;
  }


  /**
   * gets the address of the Email.
   * 
   */
  public String getAddress()
  {
    return address;
  }


  /**
   * sets the use type of the Email.
   * 
   */
  public void setUseType( String useType )
  {
    this.useType = useType;
  }


 /**
  * gets the use type of the Email.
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
    IWriter emailWriter = writer.writeElement( "email" );
    // useType is written only when set. The address becomes the element text, not an attribute.
    if ( useType != null )
      emailWriter.writeAttribute( "useType", useType );
    emailWriter.writeString( address );
  }


  /**
   * read.
   * 
   */
  public void read( IReader reader ) throws IOException
  {
    // Reads the attribute, then the element text, matching the layout write produces.
    useType = reader.readAttributeValue( "useType" );
    address = reader.readString();
  }
}
