package electric.uddi;

/**
*  IPublish is an interface to a UDDI server providing the UDDI publishing API based services.
*  Makes changes on a server, but requires an authorization token. 
*/


public interface IPublish {   
      /**
       * Every publishing call takes the Authorization obtained from getAuthorization. The
       * string-array overloads send each string as an uploadRegister instead of a full object.
       */
      public Businesses saveBusinesses( Business [] businesses, Authorization auth)
              throws UDDIException;

      public Businesses saveBusinesses( String [] uploadRegisters, Authorization auth)
              throws UDDIException;

      public void deleteBusinesses( String [] businessKeys, Authorization auth )
              throws UDDIException;

      public Services saveServices( Service [] services, Authorization auth)
              throws UDDIException;

      public void deleteServices( String [] serviceKeys,  Authorization auth)
              throws UDDIException;

      public Bindings saveBindings( Binding [] bindings,  Authorization auth)
              throws UDDIException;
      
      public void deleteBindings( String [] bindingKeys, Authorization auth )
              throws UDDIException;
    
      public TModels saveTModels( TModel [] tModels,  Authorization auth)
              throws UDDIException;
      
      public TModels saveTModels( String [] uploadRegisters,  Authorization auth)
              throws UDDIException;
      
      public void deleteTModels( String  [] tModelKeys, Authorization auth )
              throws UDDIException;

      /**
       * Returns the token the other methods here take as their auth argument; hand it back to
       * discardAuthorization when finished.
       */
      public Authorization getAuthorization( String userID, String cred)
              throws UDDIException;

      public void discardAuthorization(Authorization auth) 
              throws UDDIException;
      
      //electric server specific
      public Registered getRegistered( Authorization aut) 
              throws UDDIException;

}
