package electric.uddi;

/**
*  IInquire is an interface to a UDDI server providing the UDDI inquiry API services.  This is the inquiry
*  inquiry interface only.  If you also need the UDDI publishing API see ( IUDDI )
*
*/


public interface IInquire {
    /**
     * Find Businesses that have the name.  
     * Wildcards - "*" may be used to indicat wild card matches for names, identifers or categories. 
     * Ex: findBusinesses( "Joe*", q )
     */
    public BusinessInfos findBusinesses( String name, Qualifier qualifier )
        throws UDDIException;

    /**
     * find Businesses that match the identifiers.
     */
    public BusinessInfos findBusinesses( Identifier [] identifiers, Qualifier qualifier )
        throws UDDIException;
 
    /**
     * find Businesses that match the catagories.
     */
      public BusinessInfos findBusinesses( Category [] categories, Qualifier qualifier )
        throws UDDIException;
    
    /**
     * Find businesses that use the tModels
     */
      public BusinessInfos findBusinesses( String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;

    /**
     * Find businesses that are from the discovery urls
     */
      public BusinessInfos findBusinesses( DiscoveryURL [] discoveryURLs, Qualifier qualifier )
        throws UDDIException;

    /**
     * Get the the full businesses informatino for the given knwon business keys
     */

      public Businesses getBusinesses( String [] businessKeys )
        throws UDDIException;

     /**
     * Get the the full businesses informatino for the given knwon business keys for UDDI2 data
     */

      public Businesses getBusinessesExtended( String [] businessKeys )
        throws UDDIException;


    /**
     *  Find services for a given business that have the name
     */
      public ServiceInfos findServices( String businessKey, String name, Qualifier qualifier )
        throws UDDIException;

    /**
     * Find services at the given business that match the category.
     */
    public ServiceInfos findServices( String businessKey, Category [] categories, Qualifier qualifier )
        throws UDDIException;

    /**
     * Find services at the given business that use the tModels
     */
    public ServiceInfos findServices( String businessKey, String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;

      /**
     * Get  services with the given servieKey 
     */
      public Services getServices( String [] serviceKeys )
        throws UDDIException;

       /**
       * Given a serivice key, find the bindings that use the given tModels.
       */
      public Bindings findBindings( String serviceKey, String [] tModelKeys, Qualifier qualifier )
        throws UDDIException;

     /**
     * Get  bindings with the given bindingKeys
     */
      public Bindings getBindings( String [] bindingKeys )
        throws UDDIException;
      
      /**
       * Find TModels with the given name
       */
      public TModelInfos findTModels( String name, Qualifier qualifier )
        throws UDDIException;

      /**
       * Find tModels with the given idenifiers
       */
      public TModelInfos findTModels( Identifier [] identifers, Qualifier qualifier )
        throws UDDIException;

       /**
       * Find the tModels with the given categories
       */
    public TModelInfos findTModels( Category [] categories, Qualifier qualifier )
        throws UDDIException;

    /**
     * Get the tModels given the tModel keys
     */
    public TModels getTModels( String [] tModelKeys )
        throws UDDIException;

}
