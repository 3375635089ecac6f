/*
 * Keeps a Descriptions collection and an optional URL for one overviewDoc element, and writes and
 * reads them through ISerializable.
 */
package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 *  Overview is a UDDI specific  class.  Holds the description and overview URL
 *  elements for UDDI general data structures
 */

public final class Overview implements ISerializable 
{
    Descriptions descriptions;
    String overviewURL;

    public Overview() {
	// Starting with an empty Descriptions lets addDescription and write work without a null check.
	descriptions = new Descriptions();
    }

    public Overview( Description description, String overviewURL ) {
	// this() must run first so that descriptions exists before addDescription uses it.
	this();
	addDescription( description );
	this.overviewURL = overviewURL;
    }

    //------------------------------------------------------

    public String toString(){
	return "Overview( description: "+descriptions+", overviewURL: "+overviewURL+" )";
    }

    //------------------------------------------------------

    public void addDescription( Description description ){
	descriptions.addDescription( description );
    }

    public Descriptions getDescriptions(){
	return descriptions;
    }

    public void setOverviewURL( String url ){
	overviewURL = url;
    }

    public String getOverviewURL(){
	return overviewURL;
    }

    //--------------------------------------------------

     public void write( IWriter writer )
	throws IOException 
    {
	IWriter w = writer.writeElement( "overviewDoc" );
	descriptions.write( w );
	// A null URL leaves out the overviewURL child element.
	if ( overviewURL != null ){
	    w.writeString( "overviewURL", overviewURL );
	}
    }

    public void read( IReader reader )
	throws IOException 
    {
	Elements elems = reader.readElements( "description" );
	// Descriptions is replaced only when at least one description element is present; otherwise
	// the existing collection, empty after construction, is kept.
	if ( elems.hasMoreElements() ) {
	    descriptions = new Descriptions( elems );
	}
	overviewURL = reader.readString( "overviewURL" );
    }

}
