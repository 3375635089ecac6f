/*
 * Holds a phone number and an optional useType, and writes them as a phone element whose text is
 * the number.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Phone represents a contact's phone number, with an optional use type
 */

public final class Phone implements ISerializable 
{
 
    String number;
    String useType;

    public Phone() {
    }

    public Phone( String number ){
	this.number = number;
    }

    //-------------------------------------------------
    public String toString(){
	return "Phone( number: "+number+", useType: "+useType+" )";
    }

    //----
    public void setNumber( String number ){
	this.number = number;
    }

    public String getNumber(){
	return number;
    }

    public void setUseType( String useType ){
	this.useType = useType;
    }

    public String getUseType(){
	return useType;
    }

    //-------------------------------------------------

     public void write( IWriter writer )
	throws IOException 
    {
	IWriter w = writer.writeElement( "phone" );
	// The useType attribute is left out when it is null, and read then gets the same element shape
	// back.
	if ( useType != null ){
	    w.writeAttribute( "useType", useType );
	}
	// The number becomes the element's text, and read takes it back with readString.
	w.writeString( number );
    }

    public void read( IReader reader )
	throws IOException 
    {
       useType = reader.readAttributeValue( "useType" );
       number = reader.readString();
    }

}
