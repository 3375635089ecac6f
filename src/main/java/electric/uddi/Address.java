/*
 * Holds address lines plus an optional useType and sortCode, and maps them to an address element.
 * Only the fields that are set become attributes, and each line becomes one addressLine child.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Address implements ISerializable
{
	String   useType;
	String   sortCode;
	/**
	 * Starts empty so that toString and write work on an Address built without lines.
	 */
	String[] lines = new String[ 0 ];
	
	public Address()
	{
	}
	
	public Address( String[] lines )
	{
		this.lines = lines;
	}
	
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		
		buffer.append( "Address( " );
		
		// Each line is followed by a space; for example, lines "a" and "b" give "Address( a b )".
		for ( int i = 0; i < lines.length; i++ )
			buffer.append( lines[ i ]+" " );
		
		buffer.append( ")" );
		
		return buffer.toString();
	}
	
	public void setUseType( String useType )
	{
		this.useType = useType;
	}
	
	public String getUseType()
	{
		return useType;
	}
	
	public void setSortCode( String sortCode )
	{
		this.sortCode = sortCode;
	}
	
	public String getSortCode()
	{
		return sortCode;
	}
	
	public void write( IWriter iwriter ) throws IOException
	{	
		IWriter writer = iwriter.writeElement( "address" );
        
		if ( useType != null ) writer.writeAttribute( "useType", useType );
		if ( sortCode != null ) writer.writeAttribute( "sortCode", sortCode );
		
		for ( int i = 0; i < lines.length; i++ )
			writer.writeString( "addressLine", lines[ i ] );
	}
	
	public void read( IReader ireader ) throws IOException
	{
		useType  = ireader.readAttributeValue( "useType" );
		sortCode = ireader.readAttributeValue( "sortCode" );
		lines    = UDDIUtil.getTexts( ireader, "addressLine" );
	}
}
