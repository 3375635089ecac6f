/*
 * Models a UDDI binding template, with its keys, descriptions, an optional access point, an
 * optional hosting redirector and a list of tModel instances, and maps it to and from a
 * bindingTemplate element. Reading fills only the parts present in the XML, except the instance
 * list, and toString renders the same XML that write produces.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class Binding implements ISerializable
{
	/**
	 * Defaults to the empty string, so a new binding writes an empty bindingKey attribute.
	 */
	String        bindingKey = "";
	String        serviceKey;
	Descriptions  descriptions = new Descriptions();
	AccessPoint   accessPoint;
	String        hostingRedirector;
	TModelInstance[] tModelInstances = new TModelInstance[ 0 ];
	
		// cached class used when reading the tModel instance list
	static Class tModelInstanceClass;
	
	public String toString()
	{
		try
		{
			// Writes into a detached Binding element and returns its XML text; an IOException's
			// text is returned instead of being thrown.
			IWriter writer = new LiteralWriter( new Element( "Binding" ) );
			
			write( writer );
			
			return writer.getElement().toString();
		}
		catch ( IOException e )
		{
			return e.toString();
		}
	}
	
	public void setBindingKey( String bindingKey )
	{
		this.bindingKey = bindingKey;
	}
	
	public String getBindingKey()
	{
		return bindingKey;
	}
	
	public void setServiceKey( String serviceKey )
	{
		this.serviceKey = serviceKey;
	}
	
	public String getServiceKey()
	{
		return serviceKey;
	}
	
	public void addDescription( Description description )
	{
		descriptions.addDescription( description );
	}
	
	public Descriptions getDescriptions()
	{
		return descriptions;
	}
	
	public void setAccessPoint( AccessPoint accessPoint )
	{
		this.accessPoint = accessPoint;
	}
	
	public AccessPoint getAccessPoint()
	{
		return accessPoint;
	}
	
	public void setHostingRedirector( String hostingRedirector )
	{
		this.hostingRedirector = hostingRedirector;
	}
	
	public String getHostingRedirector()
	{
		return hostingRedirector;
	}
	
	public void addTModelInstance( TModelInstance instance )
	{
		tModelInstances = (TModelInstance[]) ArrayUtil.addElement( tModelInstances, instance );
	}
	
	public void removeTModelInstance( TModelInstance instance )
	{
		tModelInstances = (TModelInstance[]) ArrayUtil.removeElement( tModelInstances, instance );
	}
	
	public TModelInstance[] getTModelInstances()
	{
		return tModelInstances;
	}
	
	public void write( IWriter iwriter  ) throws IOException
	{		
		IWriter writer = iwriter.writeElement( "bindingTemplate" );
        
		writer.writeAttribute( "bindingKey", bindingKey );
		writer.writeAttribute( "serviceKey", serviceKey );
		
		descriptions.write( writer );
		
		if ( accessPoint != null ) 
			accessPoint.write( writer );
		
		// The redirector is written as a hostingRedirector element that carries the value in its
		// bindingKey attribute, and read back from that attribute.
		if ( hostingRedirector != null )
			writer.writeElement( "hostingRedirector" ).writeAttribute( "bindingKey", hostingRedirector );
		
		// The tModelInstanceDetails wrapper is left out entirely when there are no instances.
		if ( tModelInstances.length > 0 )
			UDDIUtil.writeList( writer, "tModelInstanceDetails", tModelInstances );
	}
	
	public void read( IReader ireader ) throws IOException
	{
		bindingKey = ireader.readAttributeValue( "bindingKey" );
		serviceKey = ireader.readAttributeValue( "serviceKey" );
		
		Elements elements = ireader.readElements( "description" );
		
		// The existing descriptions are kept when the XML has no description elements. Likewise,
		// accessPoint and hostingRedirector below change only when their elements are present, so
		// reading into a Binding that already holds data can keep older values.
		if ( elements.hasMoreElements() )
			descriptions = new Descriptions( elements );
		
		IReader reader = ireader.getReader( "accessPoint" );
		
		if ( reader != null )
		{
			accessPoint = new AccessPoint();
		
			accessPoint.read( reader );
		}
		
		IReader hostingReader = ireader.getReader( "hostingRedirector" );
		
		if ( hostingReader != null )
			hostingRedirector = hostingReader.readAttributeValue( "bindingKey" );

		// Unlike the fields above, tModelInstances is always reassigned from UDDIUtil.readList,
		// even when getReader returns null for a missing list. The element class is looked up once
		// and then cached.
		tModelInstances = (TModelInstance[]) UDDIUtil.readList( ireader.getReader( "tModelInstanceDetails" ), tModelInstanceClass == null ? (tModelInstanceClass = classForName( "electric.uddi.TModelInstance" )) : tModelInstanceClass );
	}
	
	/**
	 * Turns a missing class into NoClassDefFoundError, an unchecked error, so callers need no
	 * catch clause.
	 */
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
