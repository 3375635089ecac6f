/*
 * Sends UDDI publish operations to a remote registry over SOAP. Each method builds a literal XML
 * request named after the operation. It writes the authorization first and then the items or keys,
 * and sends the request through the owning UDDIClient's invoke with the stored SOAPReference. Save
 * methods turn the reply back into typed arrays, using Class objects loaded by name on first use
 * and cached in static fields. Delete and discard methods ignore the reply. An IOException raised
 * while writing or reading becomes a UDDIException, and a UDDIException from the call is rethrown
 * unchanged.
 */
package electric.uddi.client;

import electric.net.soap.http.SOAPReference;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfo;
import electric.uddi.Businesses;
import electric.uddi.IPublish;
import electric.uddi.Registered;
import electric.uddi.Service;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfo;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.XURL;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final class PublishClient implements IPublish {
	static final String UDDI_SOAP_ACTION = "\"\"";
	
	/**
	 * Owning client whose invoke does the actual SOAP exchange, applies its Context and turns a
	 * Fault reply into a UDDIException.
	 */
	UDDIClient client;
	/**
	 * Built once from the publish URL and reused by every request this object sends.
	 */
	SOAPReference reference;
	
	public PublishClient(UDDIClient client, XURL url){
		this.client = client;
		reference = new SOAPReference(url);
	}
	
	/**
	 * The returned reader is positioned on the unwrapped body element of the reply, so callers
	 * read result lists or child elements straight from it.
	 */
	IReader invoke(IWriter writer) throws UDDIException {
		return client.invoke(reference, writer);
	}
    
    /**
     * Registers one or more businesses with the UDDI implementation
     */
    public Businesses saveBusinesses(Business[] businesses, Authorization auth) throws UDDIException {
    	try {
	    	// Write order is element order: the authorization must go in before the business
	    	// entries, matching how every other request here is built.
	    	LiteralWriter request = new LiteralWriter("save_business");
    		auth.write(request);
    		for (int i=0; i < businesses.length; i++){
    			businesses[i].write(request, true, true);
    		}
    		IReader response = invoke(request);
    		// On the first call businessClass is null, so loadClass runs and stores the class;
    		// later calls from either saveBusinesses overload reuse the cached value. The cast to
    		// Business[] holds only if readList builds its array with that component class.
    		return new Businesses((Business[])UDDIUtil.readList(response, businessClass == null ? (businessClass = loadClass("electric.uddi.Business")) : businessClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}
    }
    
    /**
     * Unlike the other overload, each string is sent as an uploadRegister element instead of a
     * serialized business. The reply is parsed the same way, into Business objects.
     */
    public Businesses saveBusinesses(String[] uploadRegisters, Authorization auth) throws UDDIException {
    	try {
	    	IWriter request = new LiteralWriter("save_business");
    		auth.write(request);
    		for (int i=0; i < uploadRegisters.length; i++){
    			request.writeString("uploadRegister", uploadRegisters[i]);    				
    		}
    		IReader response = invoke(request);
    		return new Businesses((Business[])UDDIUtil.readList(response, businessClass == null ? (businessClass = loadClass("electric.uddi.Business")) : businessClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	
    }
    
    /**
     * Delete a set of businesses registered with the UDDI implementation
     */
    public void deleteBusinesses(String[] businessKeys, Authorization auth) throws UDDIException {
    	// One businessKey element is written per key, so an empty array sends a request holding
    	// only the authorization. The reply is discarded; only a fault, raised inside invoke,
    	// reaches the caller.
    	try {
	    	IWriter request = new LiteralWriter("delete_business");
    		auth.write(request);
    		for (int i=0; i < businessKeys.length; i++){
    			request.writeString("businessKey", businessKeys[i]);
    		}
    		invoke(request);
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	
    }
    
    /**
     * Register one or more services with a given business, and associate those services with an
     * authorized publisher
     */
    public Services saveServices(Service[] services, Authorization auth) throws UDDIException {
    	try {
	    	LiteralWriter request = new LiteralWriter("save_service");
    		auth.write(request);
    		for (int i=0; i < services.length; i++){
    			services[i].write(request, true);
    		}
    		IReader response = invoke(request);
    		// Shares the lazily loaded serviceClass cache with nothing else in this class; it
    		// stays null until the first save_service reply is read.
    		return new Services((Service[])UDDIUtil.readList(response, serviceClass == null ? (serviceClass = loadClass("electric.uddi.Service")) : serviceClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}
    }
    
    /**
     * Unregister a set of services registered with the UDDI implementation
     */
    public void deleteServices(String[] serviceKeys, Authorization auth) throws UDDIException {
    	try {
	    	// Same shape as deleteBusinesses, with serviceKey elements; success is signalled only
	    	// by the absence of an exception.
	    	IWriter request = new LiteralWriter("delete_service");
    		auth.write(request);
    		for (int i=0; i < serviceKeys.length; i++){
    			request.writeString("serviceKey", serviceKeys[i]);
    		}
    		invoke(request);
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	
    }
    
    /**
     * Register one or more bindings with a given service
     */
    public Bindings saveBindings(Binding[] bindings, Authorization auth) throws UDDIException {
    	try {
	    	LiteralWriter request = new LiteralWriter("save_binding");
    		auth.write(request);
    		for (int i=0; i < bindings.length; i++){
    			bindings[i].write(request);
    		}
    		IReader response = invoke(request);
    		// The reply is read as a list of Binding objects, with bindingClass loaded on first
    		// use.
    		return new Bindings((Binding[])UDDIUtil.readList(response, bindingClass == null ? (bindingClass = loadClass("electric.uddi.Binding")) : bindingClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}
    }
    
    /**
     * Delete an array of bindings
     */
    public void deleteBindings(String[] bindingKeys, Authorization auth) throws UDDIException {
    	try {
	    	IWriter request = new LiteralWriter("delete_binding");
    		auth.write(request);
    		for (int i=0; i < bindingKeys.length; i++){
    			request.writeString("bindingKey", bindingKeys[i]);
    		}
    		invoke(request);
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	
    }
    
    /**
     * Register or update a set of TModels
     */
    public TModels saveTModels(TModel[] tModels, Authorization auth) throws UDDIException {
    	try {
	    	// Each TModel serializes itself into the request after the authorization.
	    	LiteralWriter request = new LiteralWriter("save_tModel");
    		auth.write(request);
    		for (int i=0; i < tModels.length; i++){
    			tModels[i].write(request);
    		}
    		IReader response = invoke(request);
    		return new TModels((TModel[])UDDIUtil.readList(response, tModelClass == null ? (tModelClass = loadClass("electric.uddi.TModel")) : tModelClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	    	    	    	
    }

    /**
     * Shares tModelClass with the other saveTModels overload, so whichever runs first fills the
     * cache.
     */
    public TModels saveTModels(String[] uploadRegisters, Authorization auth) throws UDDIException {
    	try {
	    	IWriter request = new LiteralWriter("save_tModel");
    		auth.write(request);
    		for (int i=0; i < uploadRegisters.length; i++){
    			request.writeString("uploadRegister", uploadRegisters[i]);    				
    		}
    		IReader response = invoke(request);
    		return new TModels((TModel[])UDDIUtil.readList(response, tModelClass == null ? (tModelClass = loadClass("electric.uddi.TModel")) : tModelClass));
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}       	
    }
    
    /**
     * Unregister an array of TModels
     */
    public void deleteTModels(String[] tModelKeys, Authorization auth) throws UDDIException {
    	try {
	    	// Each key becomes its own tModelKey element after the authorization.
	    	IWriter request = new LiteralWriter("delete_tModel");
    		auth.write(request);
    		for (int i=0; i < tModelKeys.length; i++){
    			request.writeString("tModelKey", tModelKeys[i]);
    		}
    		invoke(request);
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}    	    	
    }
    
	/**
     * Returns an authorization token which may be used in calls that modify the UDDI 
     * data store.
     */
    public Authorization getAuthorization(String id, String key) throws UDDIException {
    	try {
	    	// This is the only request here that writes no Authorization, because it is the call
	    	// that obtains one.
	    	IWriter request = new LiteralWriter("get_authToken");
    		// The user id and credential are written as attributes of get_authToken rather than as
    		// child elements.
    		request.writeAttribute("userID", id);
    		request.writeAttribute("cred", key);
    		IReader response = invoke(request);
    		
    		Authorization auth = new Authorization();
    		// The token is read from the authInfo child of the reply; a reply without it would
    		// fail inside getReader or read.
    		auth.read(response.getReader("authInfo"));
    		return auth;
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		// Only this method prints the IOException's stack trace before wrapping it.
    		e.printStackTrace();
    		throw new UDDIException(e.toString());
    	}    	
    }
    
    /**
     * Prevents further use of an authorization token.
     */
    public void discardAuthorization(Authorization auth) throws UDDIException {
    	try {
	    	// The token being discarded is written as the request's only content, and the reply is
	    	// ignored.
	    	LiteralWriter request = new LiteralWriter("discard_authToken");
    		auth.write(request);
    		invoke(request);    		    		
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	} 
    }
    
    /**
     * Returns a Registered with business and TModel information associated with the authorized publisher.
     */
    public Registered getRegistered(Authorization auth) throws UDDIException {
    	try {
	    	LiteralWriter request = new LiteralWriter("get_registeredInfo");
    		auth.write(request);
    		IReader response = invoke(request);    		
    		// The reply holds two separate lists, read through the businessInfos and tModelInfos
    		// child readers, each with its own lazily loaded class.
    		BusinessInfo[] businessInfos       = (BusinessInfo[])UDDIUtil.readList(response.getReader("businessInfos"), businessInfoClass == null ? (businessInfoClass = loadClass("electric.uddi.BusinessInfo")) : businessInfoClass);
    		TModelInfo[]   tModelInfos         = (TModelInfo[])UDDIUtil.readList(response.getReader("tModelInfos"), tModelInfoClass == null ? (tModelInfoClass = loadClass("electric.uddi.TModelInfo")) : tModelInfoClass);
    		// Both arrays are handed to Registered together, so a failure reading either list
    		// means nothing is returned.
    		return new Registered(businessInfos, tModelInfos);
    		
    	} catch (UDDIException e){
    		throw e;
    	} catch (IOException e){
    		throw new UDDIException(e.toString());
    	}     	    	
    }
    
 	/**
 	 * ClassNotFoundException is converted to NoClassDefFoundError, an Error, so it passes through
 	 * the callers' UDDIException and IOException handlers instead of being wrapped.
 	 */
 	static Class loadClass(String cname){
		try {
			return Class.forName(cname);
		} catch (ClassNotFoundException e){
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
 	
	/**
	 * These Class caches are static, so they are shared by every PublishClient. Each stays null
	 * until the first method that needs it assigns it through loadClass.
	 */
	static Class serviceClass;
	static Class businessInfoClass;
	static Class bindingClass;
	static Class tModelClass;
	static Class tModelInfoClass;
	static Class businessClass;
 	
}
