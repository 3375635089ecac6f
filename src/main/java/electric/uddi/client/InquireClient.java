/*
 * Sends UDDI inquiry requests for businesses, services, bindings and tModels to one SOAP endpoint,
 * using the owning UDDIClient to do each call. Every find method builds a LiteralWriter named
 * after the UDDI operation and writes its search criteria. A package-level helper then writes the
 * optional qualifier, invokes the endpoint, takes the reply's list element and its truncated
 * attribute, and builds the result. The get methods write one key element per key and read the
 * reply's children directly. Replies become typed arrays through UDDIUtil.readList, which uses
 * Class objects looked up by name once and cached in static fields.
 */
package electric.uddi.client;

import electric.net.soap.http.SOAPReference;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IInquire;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.Service;
import electric.uddi.ServiceInfo;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * InquireClient is a sub UDDIClient object that provides all the interfaces
 * published on the UDDI inquiry endpoint
 */
public final class InquireClient implements IInquire 
{
	/**
	 * The client does the actual call; this object only builds requests and reads replies.
	 */
	UDDIClient client;
	SOAPReference reference;
		
	public InquireClient( UDDIClient client, XURL url )
	{
		this.client = client;
		// The reference is built once here and reused for every request, so one instance always
		// talks to the same URL.
		reference = new SOAPReference( url );
	}
	
	/**
	 * Every operation goes through this method, so all requests share the reference and the
	 * client's invoke logic.
	 */
	IReader invoke( IWriter writer ) throws UDDIException
	{
		return client.invoke( reference, writer );
	}
	
	/**
	 * Returns business infos whose names match the given name
	 */
	public BusinessInfos findBusinesses( String name, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			IWriter writer = new LiteralWriter("find_business");
			writer.writeString("name",name);
			return findBusinesses( writer, qualifier );
		}
		catch( UDDIException e )
		{
			// A UDDIException from the helper is passed on as it is; only an IOException is
			// converted below.
			throw e;
		}
		catch( IOException e )
		{
			// Writing failures become a UDDIException holding only the IOException's toString
			// text; the original exception is not attached.
			throw new UDDIException(e.toString());
		}
	}
		
	/**
	 * Returns business infos matching the given identifiers
	 */
	public BusinessInfos findBusinesses( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_business");
			// Identifier.writeList puts the identifiers into the find_business request; the
			// overloads below follow the same pattern with other list writers.
			Identifier.writeList(writer, identifiers);
			return findBusinesses( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
		
	/**
	 * Returns business infos matching the given categories
	 */
	public BusinessInfos findBusinesses( Category[] categories, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_business");
			Category.writeList(writer, categories);
			return findBusinesses( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
		
	/**
	 * Returns business infos matching the given TModel keys
	 */
	public BusinessInfos findBusinesses( String[] tModels, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_business");
			TModel.writeKeyList(writer, tModels);
			return findBusinesses( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
		
	/**
	 * Returns business infos matching the given discovery urls
	 */
	public BusinessInfos findBusinesses( DiscoveryURL[] urls, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_business");
			DiscoveryURL.writeList(writer, urls);
			return findBusinesses( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
		
	/**
	 * The caller has already written the search criteria, so the qualifier goes after them; a null
	 * qualifier means none is sent.
	 */
	BusinessInfos findBusinesses( IWriter request, Qualifier qualifier ) throws IOException, UDDIException
	{
		if( qualifier != null )
			qualifier.write(request);
			
		// invoke the web service
		IReader reader = invoke( request );
		IReader subReader = reader.getReader("businessInfos");
		// The flag is true only when the attribute text is exactly "true"; a missing attribute
		// gives null, and "true".equals(null) is false, as are "false" and "TRUE".
		boolean truncated = "true".equals( subReader.readAttributeValue("truncated") );
		// The Class is looked up on the first call and cached in businessInfoClass after that. If
		// any entry fails to be built or read, readList returns null rather than an array, and the
		// cast passes that null through into BusinessInfos.
		return new BusinessInfos( (BusinessInfo[])UDDIUtil.readList(subReader, businessInfoClass == null ? (businessInfoClass = classForName("electric.uddi.BusinessInfo")) : businessInfoClass), truncated );
	}

	/**
	 * Returns detailed business information given a set of business keys
	 */
	public Businesses getBusinesses( String[] businessKeys ) throws UDDIException
	{
		// One businessKey element is written per key, so an empty array sends a request with no
		// keys; a null array throws NullPointerException at length.
		IWriter writer = new LiteralWriter("get_businessDetail");
		for( int i=0; i < businessKeys.length; i++ )
			writer.writeString("businessKey",businessKeys[i]);
		
		// invoke the web service
		IReader reader = invoke( writer );
		// Unlike the find methods, the business records are read from the reply's own children,
		// with no wrapper element and no truncated flag.
		return new Businesses( (Business[])UDDIUtil.readList(reader, businessClass == null ? (businessClass = classForName("electric.uddi.Business")) : businessClass) );
	}
	
	/**
	 * Returns extended business details given a set of business keys
	 */
	public Businesses getBusinessesExtended( String[] businessKeys ) throws UDDIException
	{
		// Same steps as getBusinesses with the get_businessDetailExt operation; the reply is still
		// read as plain Business objects.
		IWriter writer = new LiteralWriter("get_businessDetailExt");
		for( int i=0; i < businessKeys.length; i++ )
			writer.writeString("businessKey",businessKeys[i]);
		
		// invoke the web service
		IReader reader = invoke( writer );
		return new Businesses( (Business[])UDDIUtil.readList(reader, businessClass == null ? (businessClass = classForName("electric.uddi.Business")) : businessClass) );
	}
	
	/**
	 * Returns services whose names match the given name for the business
	 * matching the businessKey
	 */
	public ServiceInfos findServices( String businessKey, String name, Qualifier qualifiers ) throws UDDIException
	{
		try
		{
			IWriter writer = new LiteralWriter("find_service");
			writer.writeString("name",name);
			return findServices( businessKey, writer, qualifiers );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}	
	}
	
	/**
	 * Returns services matching the given categories for the business
	 * matching the businessKey
	 */
	public ServiceInfos findServices( String businessKey, Category[] categories, Qualifier qualifiers ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_service");
			Category.writeList(writer, categories);
			return findServices( businessKey, writer, qualifiers );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
	/**
	 * Returns services matching the given TModel keys for the business matching
	 * the businessKey
	 */
	public ServiceInfos findServices( String businessKey, String[] tModels, Qualifier qualifiers ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_service");
			TModel.writeKeyList(writer, tModels);
			return findServices( businessKey, writer, qualifiers );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}	
	
	ServiceInfos findServices( String businessKey, IWriter request, Qualifier qualifier ) throws IOException, UDDIException
	{
		if( qualifier != null )
			qualifier.write(request);
		
		// The business key goes on the find_service element as an attribute, after the criteria
		// and the qualifier have been written as children.
		request.writeAttribute("businessKey",businessKey);
		// invoke the web service
		IReader reader = invoke( request );
		IReader subReader = reader.getReader("serviceInfos");
		boolean truncated = "true".equals( subReader.readAttributeValue("truncated") );
		return new ServiceInfos( (ServiceInfo[])UDDIUtil.readList(subReader, serviceInfoClass == null ? (serviceInfoClass = classForName("electric.uddi.ServiceInfo")) : serviceInfoClass), truncated );
	}

	/**
	 * Returns detailed service information given a set of service keys
	 */
	public Services getServices( String[] serviceKeys ) throws UDDIException
	{
		// Nothing in this block throws a checked IOException, so only UDDIException is caught, and
		// it is rethrown unchanged.
		try
		{
			IWriter writer = new LiteralWriter("get_serviceDetail");
			for( int i=0; i < serviceKeys.length; i++ )
				writer.writeString("serviceKey",serviceKeys[i]);
			
			// invoke the web service
			IReader reader = invoke( writer );
			return new Services( (Service[])UDDIUtil.readList(reader, serviceClass == null ? (serviceClass = classForName("electric.uddi.Service")) : serviceClass) );
		}
		catch( UDDIException e )
		{
			throw e;
		}
	}
	
	/**
	 * Returns the bindings of the given service matching the given TModel keys
	 */
	public Bindings findBindings( String serviceKey, String[] tModels, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			IWriter writer = new LiteralWriter("find_binding");
			if( qualifier != null )
				qualifier.write(writer);
			// The service key is an attribute of find_binding. It is written after the qualifier
			// and before the tModel key list.
			writer.writeAttribute("serviceKey",serviceKey);
			TModel.writeKeyList(writer, tModels);
			IReader reader = invoke( writer );
			// Bindings are read from the reply's children directly, and no truncated flag is read.
			return new Bindings( (Binding[])UDDIUtil.readList(reader, bindingClass == null ? (bindingClass = classForName("electric.uddi.Binding")) : bindingClass) );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}	
	}	
	
	
	/**
	 * Returns detailed binding information given a set of binding keys
	 */
	public Bindings getBindings( String[] bindingKeys ) throws UDDIException
	{
		try
		{
			IWriter writer = new LiteralWriter("get_bindingDetail");
			for( int i=0; i < bindingKeys.length; i++ )
				writer.writeString("bindingKey",bindingKeys[i]);
			
			// invoke the web service
			IReader reader = invoke( writer );
			return new Bindings( (Binding[])UDDIUtil.readList(reader, bindingClass == null ? (bindingClass = classForName("electric.uddi.Binding")) : bindingClass) );
		}
		catch( UDDIException e )
		{
			throw e;
		}
	}
			
	/**
	 * Returns a list of TModels whose name matches the given name
	 */
	public TModelInfos findTModels( String name, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			IWriter writer = new LiteralWriter("find_tModel");
			writer.writeString("name",name);
			return findTModels( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
		
	/**
	 * Returns a list of TModels matching the given identifiers
	 */
	public TModelInfos findTModels( Identifier[] identifiers, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_tModel");
			Identifier.writeList(writer, identifiers);
			return findTModels( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
		
	/**
	 * Returns a list of TModels matching the given categories
	 */
	public TModelInfos findTModels( Category[] categories, Qualifier qualifier ) throws UDDIException
	{
		try
		{
			LiteralWriter writer = new LiteralWriter("find_tModel");
			Category.writeList(writer, categories);
			return findTModels( writer, qualifier );
		}
		catch( UDDIException e )
		{
			throw e;
		}
		catch( IOException e )
		{
			throw new UDDIException(e.toString());
		}
	}
	
	TModelInfos findTModels( IWriter writer, Qualifier qualifier ) throws IOException, UDDIException
	{
		if( qualifier != null )
			qualifier.write(writer);
		IReader reader = invoke( writer );
		IReader subReader = reader.getReader("tModelInfos");
		boolean truncated = "true".equals( subReader.readAttributeValue("truncated") );
		return new TModelInfos( (TModelInfo[])UDDIUtil.readList(subReader, tModelInfoClass == null ? (tModelInfoClass = classForName("electric.uddi.TModelInfo")) : tModelInfoClass), truncated );
	}
	
	/**
	 * Returns detailed TModel information given a set of TModel keys
	 */
	public TModels getTModels( String[] tModels ) throws UDDIException
	{
		try
		{
			// Each key is sent as its own tModelKey element in the order given.
			IWriter writer = new LiteralWriter("get_tModelDetail");
			for( int i=0; i < tModels.length; i++ )
				writer.writeString("tModelKey",tModels[i]);
			
			// invoke the web service
			IReader reader = invoke( writer );
			return new TModels( (TModel[])UDDIUtil.readList(reader, tModelClass == null ? (tModelClass = classForName("electric.uddi.TModel")) : tModelClass) );
		}
		catch( UDDIException e )
		{
			throw e;
		}
	}
		
	/**
	 * The cached Class objects are static, so all InquireClient instances share them; each stays
	 * null until its first use fills it.
	 */
	static Class serviceClass;
	static Class businessInfoClass;
	static Class bindingClass;
	static Class tModelClass;
	static Class tModelInfoClass;
	static Class serviceInfoClass;
	static Class businessClass;
		
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked Error, so callers need
	 * no catch clause; the message is kept.
	 */
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
