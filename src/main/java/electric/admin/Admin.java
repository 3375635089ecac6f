/*
 * Exposes server administration through the registry. startup publishes one Admin instance at
 * /system/admin, and its methods read or change what the registry holds. Listing walks the
 * directory tree from the root and turns each ObjectService it finds into an ObjectServiceInfo.
 * Saving and deleting publish or unpublish services by path, and no state is kept between calls.
 */
package electric.admin;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.object.ObjectService;
import electric.util.ArrayUtil;
import electric.util.reflect.Reflect;

import java.util.Enumeration;
import java.util.Vector;

public class Admin implements IAdmin
{
    /**
       publishes directory service under /system/admin
    */

    public static void startup()
	throws RegistryException
    {
	// Publishing is on by default: an unset property or any casing of "yes" publishes, while any
	// other value, such as "no", returns without publishing.
	String value = System.getProperty( "electric.admin" );
	if ( value != null && value.equalsIgnoreCase( "yes" ) == false )
	{
	    return;
	}
	Registry.publish( "/system/admin", new Admin() );
    }

    /**
       returns the urls of the sevices hosted by the server
    */

    public String[] getEndpoints()
    {
	// Starts empty, so the result is a zero-length array rather than null when no server has a
	// root; each match grows the array by one.
	String array[] = new String[ 0 ];
	for ( Enumeration enumx = Servers.getServers().elements(); enumx.hasMoreElements(); )
	{
	    IServer server = (IServer)enumx.nextElement();
	    if ( server.getRoot() != null )
	    {
		array = (String[])ArrayUtil.addElement( array, server.getPath().toString() );
	    }
	}
	return array;
    }

    /**
       returns the array of service infos for all the object services visible to the caller
       @exception DirectoryException
       @exception RegistryException
    */

    public ObjectServiceInfo[] getObjectServiceInfos()
	throws DirectoryException, RegistryException
    {
	Vector list = new Vector();
	addInfo( list, "/", Registry.getDirectory( "/" ) );
	ObjectServiceInfo array[] = new ObjectServiceInfo[ list.size() ];
	list.copyInto( array );
	return array;
    }

    /**
     * Depth-first walk that appends one ObjectServiceInfo per ObjectService under directory.
     * prefix must end with '/' so that prefix + name forms a full path, e.g. prefix "/a/" and key
     * "b" give "/a/b".
     */
    void addInfo( Vector list, String prefix, IDirectory directory )
	throws DirectoryException, RegistryException
    {
	for ( Enumeration enumx = directory.keys(); enumx.hasMoreElements(); )
	{
	    String name = (String)enumx.nextElement();
	    String path = prefix + name;
	    Object object = Registry.get( path );
	    // Subdirectories recurse with a trailing slash added to the path, so nested services are
	    // listed under their full path; entries of any other type are skipped.
	    if ( object instanceof IDirectory )
	    {
		addInfo( list, path + '/', (IDirectory)object );
		continue;
	    }
	    if ( object instanceof ObjectService == false )
	    {
		continue;
	    }
	    ObjectService service = (ObjectService)object;
	    ObjectServiceInfo info = new ObjectServiceInfo( path, service.getDescription(), service.getClassName(), service.getModeString() );
	    list.addElement( info );
	}
    }

    /**
       returns the sevice info for the given service
       @param path the urn of the service
       @exception RegistryException
    */

    public ObjectServiceInfo getServiceInfo( String path )
	throws RegistryException
    {
	Object object = Registry.get( path );
	// instanceof is false for null, so a null lookup result also yields null.
	if ( object instanceof ObjectService == false )
	{
	    return null;
	}
	ObjectService service = (ObjectService)object;
	return new ObjectServiceInfo( path, service.getDescription(), service.getClassName(), service.getModeString() );
    }

    /**
       save the service  for the given service
       @param info the service info to save
       @exception RegistryException
       @exception ClassNotFoundException
    */

    public void saveServiceInfo( ObjectServiceInfo info )
	throws RegistryException, ClassNotFoundException
    {
	// Both checks and the class lookup run before anything is published, so a bad class name, a
	// bad mode or a class that cannot be loaded relative to Admin's class throws and leaves the
	// registry unchanged.
	ObjectService.validateClassName( info.className );
	ObjectService.validateMode( info.mode );
	Reflect.getClass( getClass(), info.className );

	ObjectService service = new ObjectService( info.className );
	service.setDescription( info.description );
	service.setMode( info.mode );
	Registry.publish( info.urn, service );
    }

    /**
       delete the service for the given service
       @param path the urn of the service
       @exception RegistryException
    */
    
    public void deleteService( String path )
	throws RegistryException
    {
	Registry.unpublish( path );
    }
}
