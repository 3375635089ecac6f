/*
 * Holds a service address and an optional URL type, and maps them to and from an accessPoint
 * element that carries the type as an attribute and the address as its text. Equality and hashing
 * use both fields.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class AccessPoint implements ISerializable
{
	String address;
	String URLType;
	
	public AccessPoint()
	{
	}
	
	public AccessPoint( String address, String URLType )
	{
		this.address = address;
		this.URLType = URLType;
	}
	
	public String toString()
	{
		return "AccessPoint( address: "+address+", URLType: "+URLType+" )";
	}
	
	public boolean equals( Object object )
	{
		// The address must be non-null. Otherwise equals and hashCode throw NullPointerException,
		// for example after the no-argument constructor. A null URLType matches only another null.
		return object instanceof AccessPoint &&
			   ((AccessPoint) object).address.equals( address ) &&
			   ( URLType == null ? ((AccessPoint) object).URLType == null : URLType.equals( ((AccessPoint) object).URLType ) ); 
	}
	
	public int hashCode()
	{
		// A null URLType adds 0, which agrees with equals, where two null types match. For
		// example, two equal addresses whose types are both null get the same hash.
		return address.hashCode()+( URLType == null ? 0 : URLType.hashCode() );
	}
	
	public void setAddress( String address )
	{
		this.address = address;
	}
	
	public String getAddress()
	{
		return address;
	}
	
	public void setURLType( String URLType )
	{
		this.URLType = URLType;
	}
	
	public String getURLType()
	{
		return URLType;
	}
	
	public void write( IWriter iwriter  ) throws IOException
	{		
		IWriter writer = iwriter.writeElement( "accessPoint" );
        
		if ( URLType != null )	writer.writeAttribute( "URLType", URLType );
		
		writer.writeString( address );
	}
	
	public void read( IReader ireader ) throws IOException
	{
		// The reader must already be positioned on the accessPoint element itself, as Binding.read
		// arranges through getReader, whereas write creates that element under the writer it is
		// given.
		URLType = ireader.readAttributeValue( "URLType" );
		address = ireader.readString();
	}
}
