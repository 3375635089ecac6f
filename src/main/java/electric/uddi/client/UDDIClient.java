package electric.uddi.client;

import electric.net.soap.http.SOAPReference;
import electric.registry.Registry;
import electric.server.Servers;
import electric.uddi.Authorization;
import electric.uddi.Binding;
import electric.uddi.Bindings;
import electric.uddi.Business;
import electric.uddi.BusinessInfos;
import electric.uddi.Businesses;
import electric.uddi.Category;
import electric.uddi.DiscoveryURL;
import electric.uddi.IInquire;
import electric.uddi.IInquireHolder;
import electric.uddi.IPublish;
import electric.uddi.IPublishHolder;
import electric.uddi.IUDDI;
import electric.uddi.Identifier;
import electric.uddi.Qualifier;
import electric.uddi.Registered;
import electric.uddi.Service;
import electric.uddi.ServiceInfos;
import electric.uddi.Services;
import electric.uddi.TModel;
import electric.uddi.TModelInfos;
import electric.uddi.TModels;
import electric.uddi.UDDIException;
import electric.uddi.UDDIUtil;
import electric.util.Context;
import electric.util.XURL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralReader;

/**
 * This class implements the  <code>electric.uddi.IUDDI</code>
 * interface and wraps the UDDI query APIs.  This is the recommended
 * method to use the UDDI query interface.
 *
 * The UDDIClient is the methodology for clients to remotely access the UDDI interfaces.
 *
 *
 * To run UDDI as a service:

 * <pre>

 *   Server.publish("/UDDI/Inquire", IInquireHolder.class, new StaticInvocationFactory(new InquireImpl()), ServerMode.HIDDEN);
 *   Server.publish("/UDDI/Publish", IPublishHolder.class, new StaticInvocationFactory(new PublishImpl()), ServerMode.HIDDEN);
 *
 * </pre>
 * UDDIClient uddi = new UDDIClient("http://localhost:8004/UDDI/Inquire");
 * BusinessInfos infoBC = uddi.findBusinesses("Whole world", null);
 * System.out.println (infoBC);
 *
 * @see electric.uddi.IUDDI
 */
public final class UDDIClient implements IUDDI {
	/**
	 * Sent as the SOAPAction value on every request made through invoke.
	 */
	static final String UDDI_SOAP_ACTION = "\"\"";
	
	/**
	 * Used only to fetch the authorization token lazily; null when the client is built with the
	 * inquiry-only constructors.
	 */
	String user, password;
	/**
	 * Holds either the in-process implementation from the Registry or a SOAP client, and callers
	 * cannot tell which.
	 */
	IInquire inquire;
	/**
	 * Null when no publish URL was given; every publish method then fails with
	 * NullPointerException.
	 */
	IPublish publish;
	/**
	 * Fetched on the first publish call and reused for all later ones.
	 */
	Authorization authorization;
	Context context;
	
	/**
	 * Inquiry-only client with a fresh Context.
	 */
	public UDDIClient(String inquire) throws UDDIException {
		this(inquire, new Context());
    }
    
    /**
     * Publish URL, user and password are all null, so only the find and get methods can be used.
     */
    public UDDIClient(String inquire, Context context) throws UDDIException {
    	this(inquire, null, null, null, context);
    }
    
    /**
     * Full client with a fresh Context.
     */
    public UDDIClient(String inquire, String publish, String user, String password) throws UDDIException {
    	this(inquire, publish, user, password, new Context());
    }

	/**
	 * context is assigned before anything else because invoke reads it on every remote call.
	 */
	public UDDIClient(String inquire, String publish, String user, String password, Context context) throws UDDIException {
		this.context = context;
    	try {
	    	// A null URL leaves that side unset.
	    	if ( inquire != null ) {
	    		
	    		XURL inquireURL = new XURL(inquire);
	    		// getLocalPath yields a path only when the URL is served by this process. In that
	    		// case the registered holder is used directly and no SOAP call is made. Otherwise
	    		// a remote client is built, which sends its requests through this object's invoke.
	    		String path = Servers.getLocalPath(inquireURL);
	    		if (path != null) {
	    			// The object registered under the path must be an IInquireHolder. Anything
	    			// else throws ClassCastException, which becomes UDDIException below.
	    			this.inquire = ((IInquireHolder)Registry.get(path)).getIInquire();
	    		} else {
	    			this.inquire = new InquireClient(this, inquireURL);
	    		}
	    		
	    	}
	    	
	    	if ( publish != null ) {
	    		
	    		XURL publishURL = new XURL(publish);    		
	    		String path = Servers.getLocalPath(publishURL);
	    		if (path != null) {
	    			// The publish side follows the same rule, with IPublishHolder.
	    			this.publish = ((IPublishHolder)Registry.get(path)).getIPublish();
	    		} else {
	    			this.publish = new PublishClient(this, publishURL);
	    		}    		
	    	}
	    	
	    	this.user     = user;
	    	this.password = password;
    	} catch (Exception e){
    		throw new UDDIException(e.getMessage());
    	}
	}
    
	
	/**
	 * Shared transport for InquireClient and PublishClient. It wraps the literal request in a SOAP
	 * envelope, sends it with this client's context, and unwraps the body.
	 */
	IReader invoke(SOAPReference ref, IWriter request) throws UDDIException {
    	try {
	    	Document response = ref.invoke(UDDIUtil.wrap(request, null), UDDI_SOAP_ACTION, false, context);
			Element unwrapped = UDDIUtil.unwrap( response );
			
			// A reply whose body element is named Fault becomes a UDDIException built from that
			// element, instead of being read as data.
			if ("Fault".equals(unwrapped.getName())){
				throw new UDDIException(unwrapped);
			}		    	
			return new LiteralReader(unwrapped);
    	} catch (UDDIException e){
    		throw e;	    		
    	} catch (Exception e){
    		throw new UDDIException(e);
    	}		
	}
    

	//
	// inquiry API
	//
	
    /**
     * Finds businesses whose name or description partially matches <em>name</em>. 
     * <em>qualifier</em> may be a Qualifier or null.
     */
    public BusinessInfos findBusinesses(String name, Qualifier qualifier) throws UDDIException{
    	// Inquiry methods forward unchanged to inquire and involve no authorization.
    	return inquire.findBusinesses(name, qualifier);
    }
    
	/**
	 * Finds businesses which have an <code>Identifier</code> that matches <em>identifiers</em>.
	 * <em>qualifier</em> may be a Qualifier or null.
	 * @param identifiers
	 * @param qualifier
	 * @return
	 */
    public BusinessInfos findBusinesses(Identifier[] identifiers, Qualifier qualifier) throws UDDIException{
    	return inquire.findBusinesses(identifiers, qualifier);
    }    
	
	/**
	 * Finds businesses which have a <code>Category</code> that matches <em>categories</em>.
	 * A Category may be retrieved with the  <code> getCategory()</code> method.  If <em>categories</em>
	 * is <tt>null</tt>, all businesses are returned.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * <p>
	 * Though similar to findByIdentifier, the search attributes differ so significantly that a separate search is provided.
	 * This type of search may be used alone or along with name, identifier, or TModels.
	 * @param categories
	 * @param qualifier
	 * @return
	 */
    public BusinessInfos findBusinesses(Category[] categories, Qualifier qualifier) throws UDDIException{
    	return inquire.findBusinesses(categories, qualifier);
    }
    
	/**
	 * Finds businesses whose TModelKeys partially match <em>tModels</em>.
	 * The TModel may be retrieved with the  <code> getTModel()</code> method.
	 * For example, the interface tModel can be fetched and used to find businesses that expose that interface.
	 * <em>qualifier</em> may be a Qualifier or null.
	 * @param tModels
	 * @param qualifier
	 * @return
	 */
    public BusinessInfos findBusinesses(String[] tModels, Qualifier qualifier) throws UDDIException{
    	return inquire.findBusinesses(tModels, qualifier);
    }

	/**
	 * Finds businesses whose <code>DiscoveryURL</code>'s partially match <em>dURLs</em>.
	 * A DiscoveryURL may be retrieved with the  <code> getDiscoveryURL()</code> method.
	 * <em>qualifier</em> may be a Qualifier or null.
	 * @param dURLs
	 * @param qualifier
	 * @return
	 */
    public BusinessInfos findBusinesses(DiscoveryURL[] dURLs, Qualifier qualifier) throws UDDIException{
    	return inquire.findBusinesses(dURLs, qualifier);
    }
    
	/**
	 * Retrieves businesses with the UDDI key <em>keys</em>.  To get businesses in bulk this method should
	 * be used rather than <code> getBusiness()</code>.
	 * @param keys
	 * @return
	 */
    public Businesses getBusinesses(String[] keys) throws UDDIException{
    	return inquire.getBusinesses(keys);
    }
    
	/**
	 * Retrieves a business with a UDDI key <em>key</em>.  This is a convenience method over <code>getBusinesses()</code>
	 * for when only one business is to be fetched.
	 * @param key
	 * @return
	 */
    public Business getBusiness(String key) throws UDDIException{
    	// Wraps the key in a one-element array and returns the first result. If the reply lists
    	// nothing, list[0] throws ArrayIndexOutOfBoundsException rather than returning null; extra
    	// entries are ignored.
    	return getBusinesses(new String[]{key}).list[0];
    }
    
	/**
	 * Retrieves extended businesses with the UDDI key <em>keys</em>.  To get businesses in bulk this method should
	 * be used rather than <code> getBusiness()</code>.
	 * @param keys
	 * @return
	 */
    public Businesses getBusinessesExtended(String[] keys) throws UDDIException{
    	return inquire.getBusinessesExtended(keys);
    }
    
	/**
	 * Retrieves an extended business with a UDDI key <em>key</em>.  This is a convenience method over <code>getBusinessesExtended()</code>
	 * for when only one business is to be fetched.
	 * @param key
	 * @return
	 */
    public Business getBusinessExtended(String key) throws UDDIException{
    	// Follows the same one-key rule as getBusiness.
    	return getBusinessesExtended(new String[]{key}).list[0];
    }    
	
	/**
	 * Finds services whose name or description partially matches <em>name</em>.
	 * If <em>businessKey</em> is <tt>null</tt>, all services are searched, otherwise the search
	 * is restricted to the business with a UDDI key <em>businessKey</em>.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * @param businessKey
	 * @param name
	 * @param qualifier
	 * @return
	 */
    public ServiceInfos findServices(String businessKey, String name, Qualifier qualifier) throws UDDIException{
		return inquire.findServices(businessKey, name, qualifier);
    }

	/**
	 * Finds services which have a <code>Category</code> that matches <em>categories</em>.
	 * A Category may be retrieved with the  <code> getCategory()</code> method.  If <em>categories</em>
	 * is <tt>null</tt>, all services are returned.  If <em>businessKey</em> is <tt>null</tt>, all services are 
	 * searched, otherwise the search is restricted to the business with a UDDI key <em>businessKey</em>.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * <p>
	 * Though similar to findByIdentifier, the search attributes differ so significantly that a separate search is provided.
	 * This type of search may be used alone or along with name, identifier, or TModels.		
	 * @param businessKey
	 * @param categories
	 * @param qualifier
	 * @return
	 */
    public ServiceInfos findServices(String businessKey, Category[] categories, Qualifier qualifier) throws UDDIException{
		return inquire.findServices(businessKey, categories, qualifier);
    }
    
	/**
	 * Finds services whose TModel keys partially match <em>tModels</em>.
	 * The TModel may be retrieved with the  <code> getTModel()</code> method.
	 * For example, the interface tModel can be fetched and used to find services that expose that interface.
	 * If <em>businessKey</em> is <tt>null</tt>, all services are searched, otherwise the search
	 * is restricted to the business with a UDDI key <em>businessKey</em>.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * @param businessKey
	 * @param tModels
	 * @param qualifier
	 * @return
	 */
    public ServiceInfos findServices(String businessKey, String[] tModels, Qualifier qualifier) throws UDDIException{
		return inquire.findServices(businessKey, tModels, qualifier);
    }    
     
    /**
     * Retrieves services with the UDDI key <em>keys</em>.  To get services in bulk this method should
     * be used rather than <code> getService()</code>.
     * @param keys
     * @return
     */
    public Services getServices(String[] keys) throws UDDIException{
		return inquire.getServices(keys);
    }    
    
    /**
     * Returns a service with a UDDI key <em>key</em>.  This is a convenience method over <code>getServices()</code>
     * for when only one service is to be fetched.
     * @param key
     * @return
     */
    public Service getService(String key) throws UDDIException{
    	// Follows the same one-key rule as getBusiness.
    	return getServices(new String[]{key}).list[0];
    }
    
	/**
	 * Finds bindings which have a <code>TModel</code> key that matches UDDI references in <em>tModelKeys</em>.
	 * A TModel may be retrieved with the  <code> getTModel()</code> method.  <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * @see electric.uddi.Service#getBindings
	 * @param serviceKey
	 * @param tModelKeys
	 * @param qualifier
	 * @return
	 */
    public Bindings findBindings(String serviceKey, String[] tModelKeys, Qualifier qualifier) throws UDDIException{
		return inquire.findBindings(serviceKey, tModelKeys, qualifier);
    }    
    
    /**
     * Retrieves bindings with the UDDI key <em>keys</em>.  To get bindings in bulk this method should
     * be used rather than <code> getBinding()</code>.
     * @param keys
     * @return
     */
    public Bindings getBindings(String[] keys) throws UDDIException{
		return inquire.getBindings(keys);
    }
    
    /**
     * Returns a binding with a UDDI key <em>key</em>.  This is a convenience method over <code>getBindings()</code>
     * for when only one binding is to be fetched.
     * @param key
     * @return
     */
    public Binding getBinding(String key) throws UDDIException{
    	// Follows the same one-key rule as getBusiness.
    	return getBindings(new String[]{key}).list[0];
    }
	
	/**
	 * Finds TModels whose names partially match <em>name</em>.
	 * The UDDI default character wildcards for partial matching are the underscore (_) and percent (%) character.  All search qualifiers apply to this type of search.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.	    
	 * @param name
	 * @param qualifier
	 * @return
	 */
    public TModelInfos findTModels(String name, Qualifier qualifier) throws UDDIException{
		return inquire.findTModels(name, qualifier);
    }
    
	/**
	 * Finds TModels which have an <code>Identifier</code> that matches <em>identifiers</em>.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * @param identifiers
	 * @param qualifier
	 * @return
	 */
    public TModelInfos findTModels(Identifier[] identifiers, Qualifier qualifier) throws UDDIException{
		return inquire.findTModels(identifiers, qualifier);
    }

	/**
	 * Finds TModels which have a <code>Category</code> that matches <em>categories</em>.
	 * A Category may be retrieved with the  <code> getCategory()</code> method.  If <em>categories</em>
	 * is <tt>null</tt>, all TModels are returned.
	 * <em>qualifier</em> may be a Qualifier or <tt>null</tt>.
	 * <p>
	 * Though similar to findByIdentifier, the search attributes differ so significantly that a separate search is provided.
	 * This type of search may be used alone or along with name, identifier, or other search constraints.		
	 * @param categories
	 * @param qualifier
	 * @return
	 */	
    public TModelInfos findTModels(Category[] categories, Qualifier qualifier) throws UDDIException{
		return inquire.findTModels(categories, qualifier);
    }
	
	/**
	 * Retrieves TModels with the UDDI key <em>keys</em>.  To get TModels in bulk this method should
	 * be used rather than <code> getTModel()</code>.
	 * @param keys
	 * @return
	 */
    public TModels getTModels(String[] keys) throws UDDIException{
		return inquire.getTModels(keys);
    }
     
    /**
     * Returns a TModel with a UDDI key <em>key</em>.  This is a convenience method over <code>getTModels()</code>
     * for when only one TModel is to be fetched.
     * @param key
     * @return
     */
    public TModel getTModel(String key) throws UDDIException{
    	// Follows the same one-key rule as getBusiness.
    	return getTModels(new String[]{key}).list[0];
    }	
	
	//
	// publishing API
	//
    
    /**
     * Registers one or more businesses with the UDDI implementation.
     */
    public Businesses saveBusinesses(Business[] businesses) throws UDDIException {
		// Publish methods use the cached token, so the first of them triggers a get_authToken call
		// with the stored user and password.
		return publish.saveBusinesses(businesses, getAuthorization());
    }
    
    /**
     * Registers a business with the UDDI implementation.
     */
    public Business saveBusiness(Business business) throws UDDIException {
    	// Returns the first saved entry; an empty reply throws ArrayIndexOutOfBoundsException.
    	return saveBusinesses(new Business[]{business}).list[0];
    }

    
    /**
     * Registers a set of businesses with the UDDI implementation using UDDI register schema.
     */
    public Businesses saveBusinesses(String[] uploadRegisters) throws UDDIException {
    	return publish.saveBusinesses(uploadRegisters, getAuthorization());
    }  
    
    /**
     * Registers a business with the UDDI implementation using UDDI register schema.
     */
    public Business saveBusiness(String uploadRegisters) throws UDDIException {
    	// Same one-item rule, with the string sent as an uploadRegister.
    	return saveBusinesses(new String[]{uploadRegisters}).list[0];    	
    }    
    
    /**
     * Unregisters a set of businesses from a UDDI implementation.
     */
    public void deleteBusinesses(String[] businessKeys) throws UDDIException {
    	publish.deleteBusinesses(businessKeys, getAuthorization());
    }
    
    /**
     * Unregisters a business from a UDDI implementation.
     */
    public void deleteBusiness(String businessKey) throws UDDIException {
    	// The single-key form sends a one-element delete.
    	deleteBusinesses(new String[]{businessKey});
    }
    
	/**
     * Registers one or more services with a given business, and associate those services with an
     * authorized publisher.
     */    
    public Services saveServices(Service[] services) throws UDDIException {
		return publish.saveServices(services, getAuthorization());
    }
    
	/**
     * Registers a service with a given business, and associate those services with an
     * authorized publisher.
     */    
    public Service saveService(Service service) throws UDDIException {
		return saveServices(new Service[]{service}).list[0];
    }    
	
	/**
	 * Unregisters a set of services registered with the UDDI implementation.
	 */	
    public void deleteServices(String[] serviceKeys) throws UDDIException {
		publish.deleteServices(serviceKeys, getAuthorization()); 
    }

	/**
	 * Unregisters a service registered with the UDDI implementation.
	 */		
    public void deleteService(String serviceKey) throws UDDIException {
		deleteServices(new String[]{serviceKey}); 
    }    
 
	/**
	 * Register one or more bindings with a given service.
	 */	
    public Bindings saveBindings(Binding[] bindings) throws UDDIException {
		return publish.saveBindings(bindings, getAuthorization());
    }
	
	/**
	 * Register a single binding with a given service.
	 */	
    public Binding saveBinding(Binding binding) throws UDDIException {
		return saveBindings(new Binding[]{ binding }).list[0];
    }	

	/**
	 * Unregister a set of bindings.
	 */	
    public void deleteBindings(String[] bindingKeys) throws UDDIException {
		publish.deleteBindings(bindingKeys, getAuthorization());   
    }
    
	/**
	 * Unregister a binding.
	 */	
    public void deleteBinding(String bindingKey) throws UDDIException {
    	deleteBindings(new String[]{bindingKey});
    }   
	
	/**
	 * Register or update a set of TModels.
	 */	
    public TModels saveTModels(TModel[] tModels) throws UDDIException {
    	return publish.saveTModels(tModels, getAuthorization());
    }
	
	/**
	 * Register or update a TModel.
	 */	
	public TModel saveTModel(TModel tModel) throws UDDIException {
		return saveTModels(new TModel[]{tModel}).list[0];
	}
    
	/**
	 * Register or update a set of TModels with the UDDI register schema.
	 */    
    public TModels saveTModels(String[] uploadRegisters) throws UDDIException {
    	return publish.saveTModels(uploadRegisters, getAuthorization());
    }
    
	/**
	 * Register or update a TModel with the UDDI register schema.
	 */    
    public TModel saveTModel(String uploadRegister) throws UDDIException {
    	return saveTModels(new String[]{uploadRegister}).list[0];
    }    
    
	/**
	 * Unregisters a set of TModels
	 */    
    public void deleteTModels(String[] tModelKeys) throws UDDIException {
    	publish.deleteTModels(tModelKeys, getAuthorization());
    }
    
	/**
	 * Unregisters a single TModel
	 */    
    public void deleteTModel(String tModelKey) throws UDDIException {
    	deleteTModels(new String[]{tModelKey});
    }  
    
	/**
     * Returns an authorization token which may be used in calls that modify the UDDI 
     * data store.
     */
    public Authorization getAuthorization(String id, String key) throws UDDIException {
    	// Always asks the server for a new token and leaves the cached one untouched.
    	return publish.getAuthorization(id, key);
    }
    
    
    /**
     * Returns the cached authorization token, fetching it with the stored user and password on first use.
     */
    Authorization getAuthorization() throws UDDIException {
    	// Not synchronized, so concurrent first calls may each request a token, and the last
    	// assignment is kept. If the fetch throws, the field stays null and the next call tries
    	// again.
    	if (authorization == null){
    		authorization = getAuthorization(user, password);
    	}
    	return authorization;
    }
    
    /**
     * Prevents further use of an authorization token.
     */
    public void discardAuthorization() throws UDDIException {
    	// Discards the cached token, fetching one first if none exists yet.
    	publish.discardAuthorization(getAuthorization());
    }
    
    /**
     * Returns a Registered with business key information associated with the currently logged in authorized publisher.
     */
    public Registered getRegistered() throws UDDIException {
    	// Lists the businesses and TModels registered under the cached token.
    	return publish.getRegistered(getAuthorization());
    }
    
}
