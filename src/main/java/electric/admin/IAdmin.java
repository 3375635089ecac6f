/*
 * Defines the administration operations that Admin implements. Console binds to this type through
 * the WSDL at a server's /system/admin.wsdl, so every method here can be reached from the console
 * pages of another process.
 */
package electric.admin;

import electric.directory.DirectoryException;
import electric.registry.RegistryException;

public interface IAdmin
{
    /**
       returns the urls of the sevices hosted by the server
    */

    public String[] getEndpoints();

    /**
       returns the array of service infos for all the object services visible to the caller
       @exception DirectoryException
       @exception RegistryException
    */

    public ObjectServiceInfo[] getObjectServiceInfos()
	throws DirectoryException, RegistryException;

    /**
       returns the sevice info for the given service
       @param path the urn of the service 
       @exception RegistryException 
    */

    public ObjectServiceInfo getServiceInfo( String path )
	throws RegistryException;

    /**
       save the service  for the given service 
       @param info the service info to save
       @exception RegistryException
       @exception ClassNotFoundException 
    */

    public void saveServiceInfo( ObjectServiceInfo info )
	throws RegistryException, ClassNotFoundException;

    /**
       delete the service for the given service 
       @param path the urn of the service 
       @exception RegistryException
    */
    
    public void deleteService( String path )
	throws RegistryException;
}
