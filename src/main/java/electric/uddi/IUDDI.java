/*
 * Declares both the inquiry calls and the publishing calls of a UDDI registry in one interface, so
 * one object can search entries and change them. The find methods return lighter Info results
 * filtered by a Qualifier, while the get methods fetch full records by key. None of the publishing
 * methods here takes an Authorization argument, unlike those of IPublish, and getAuthorization and
 * an argument-free discardAuthorization sit beside them. IUDDI does not extend IInquire or
 * IPublish, so an IUDDI object cannot be passed where either of those types is expected.
 */
package electric.uddi;

/**
*  IUDDI is an interface to a UDDI server providing the UDDI inquiry, and publishing API based services.
*/


public interface IUDDI {
    //--- inquire api
    public BusinessInfos findBusinesses( String name, Qualifier qualifier )
        throws UDDIException;

    public BusinessInfos findBusinesses( Identifier [] identifiers, Qualifier qualifier )
        throws UDDIException;
    
    public BusinessInfos findBusinesses( Category [] categories, Qualifier qualifier )
        throws UDDIException;
    
    public BusinessInfos findBusinesses( String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;
    
    public BusinessInfos findBusinesses( DiscoveryURL [] discoveryURLs, Qualifier qualifier )
        throws UDDIException;
    
    public Businesses getBusinesses( String [] businessKeys )
        throws UDDIException;
    
    /**
     * Single-key form of getBusinesses that returns one Business instead of a Businesses
     * collection; the other singular get, save and delete methods below mirror their array forms
     * in the same way.
     */
    public Business getBusiness( String businessKey )
     throws UDDIException;
    
    public Businesses getBusinessesExtended( String [] businessKeys )
        throws UDDIException;
    
    public Business getBusinessExtended( String businessKey )
        throws UDDIException;

    /**
     * All three findServices overloads limit the search to one businessKey; they differ only in
     * matching by name, by categories or by tModel keys.
     */
    public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier )
        throws UDDIException;
    
    public ServiceInfos findServices( String businessKey, Category [] categories, Qualifier qualifier )
        throws UDDIException;
    
    public ServiceInfos findServices( String businessKey, String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;
    
    public Services getServices( String [] serviceKeys )
        throws UDDIException;
    
    public Service getService( String serviceKey )
        throws UDDIException;
    
    /**
     * Limits the search to one serviceKey and matches only by tModel keys; there is no name or
     * category form for bindings.
     */
    public Bindings findBindings( String serviceKey, String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;
    
    public Bindings getBindings( String [] bindingKeys )
        throws UDDIException;
    
    public Binding getBinding( String bindingKey )
        throws UDDIException;
    
    public TModelInfos findTModels( String name, Qualifier qualifier )
        throws UDDIException;
    
    public TModelInfos findTModels( Identifier [] identifers, Qualifier qualifier )
        throws UDDIException;
  
    public TModelInfos findTModels( Category [] categories, Qualifier qualifier )
        throws UDDIException;

    public TModels getTModels( String [] tModelKeys )
        throws UDDIException;
    
    public TModel getTModel( String tModelKey )
        throws UDDIException;
    
    //--- publish api
    public Businesses saveBusinesses( Business [] businesses)
        throws UDDIException;

    /**
     * Returns the single Business the save yields rather than a Businesses collection, like each
     * other singular save below.
     */
    public Business saveBusiness( Business business )
        throws UDDIException;
 
    /**
     * String overloads send each string as an uploadRegister, rather than passing full Business
     * objects.
     */
    public Businesses saveBusinesses( String [] uploadRegisters)
        throws UDDIException;

    public Business saveBusiness( String uploadRegister )
        throws UDDIException;

    /**
     * The delete methods return nothing, so a failed delete shows only as a UDDIException.
     */
    public void deleteBusinesses( String [] businessKeys )
        throws UDDIException;

    public void deleteBusiness( String businessKey )
        throws UDDIException;

    public Services saveServices( Service [] services )
        throws UDDIException;

    public Service saveService( Service service )
        throws UDDIException;

    public void deleteServices( String [] serviceKeys )
        throws UDDIException;

    public void deleteService( String serviceKey )
        throws UDDIException;

    public Bindings saveBindings( Binding [] bindings )
        throws UDDIException;
    
    public Binding saveBinding( Binding binding )
        throws UDDIException;

    public void deleteBindings( String [] bindingKeys )
        throws UDDIException;

    public void deleteBinding( String bindingKey )
        throws UDDIException;

    public TModels saveTModels( TModel [] tModels )
        throws UDDIException;

    public TModel saveTModel( TModel tModel )
            throws UDDIException;

    public TModels saveTModels( String [] uploadRegisters)
        throws UDDIException;
    
    public TModel saveTModel( String uploadRegister )
        throws UDDIException;
    
    public void deleteTModels( String [] tModelKeys )
        throws UDDIException;

    public void deleteTModel( String tModelKey )
        throws UDDIException;

    //--- extra
    public void discardAuthorization() 
        throws UDDIException;
   
    /**
     * Same signature as IPublish.getAuthorization, but here the token it returns is not an
     * argument of any publishing method, and discardAuthorization above takes no token either.
     */
    public Authorization getAuthorization( String userID, String cred)
        throws UDDIException;

    //electric server specific
    public Registered getRegistered() 
        throws UDDIException;

}
