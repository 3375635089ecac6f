/*
 * Wraps an authorization token that is written as an authInfo element and read back from the text
 * of the element the reader is on.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Authorization implements ISerializable
{
	String token;
	
	public Authorization()
	{
	}
	
	public Authorization( String token )
	{
		this.token = token;
	}
	
	public String toString()
	{
		return "Authorization( "+token+" )";
	}
	
	public boolean equals( Object object )
	{
		// The other object's token must be non-null here, and hashCode needs this object's token
		// to be non-null.
		return object instanceof Authorization &&
			   ((Authorization) object).token.equals( token ); 
	}
	
	public int hashCode()
	{
		return token.hashCode();
	}
	
	public void setToken( String token )
	{
		this.token = token;
	}
	
	public String getToken()
	{
		return token;
	}
	
	public void write( IWriter writer ) throws IOException
	{
		writer.writeString( "authInfo", token );
	}
	
	public void read( IReader reader ) throws IOException
	{
		token = reader.readString();
	}
}
