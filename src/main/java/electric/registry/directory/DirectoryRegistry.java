/*
 * Exposes an IDirectory as a registry: lookups, publishing and unpublishing go straight to the
 * directory, and any DirectoryException is rethrown as a RegistryException carrying its text.
 * Paths with a URL protocol are declined with null or false and never touch the directory.
 */
package electric.registry.directory;

import electric.directory.Directory;
import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.registry.IRegistry;
import electric.registry.RegistryException;
import electric.service.IReference;
import electric.service.IService;
import electric.util.Context;
import electric.util.XURL;

/**
 * Implementation of an IRegistry using an IDirectory. The directory is used as
 * the backing store.
 *
 * @.implements IRegistry
 */
public class DirectoryRegistry implements IRegistry
{
	IDirectory directory;
	
	public DirectoryRegistry()
	{
		directory = new Directory();
	}

	public DirectoryRegistry( IDirectory directory )
	{
		this.directory = directory;
	}
		
	public void setDirectory( String root, IDirectory directory ) throws DirectoryException
	{
		// Root "/" swaps out the whole backing store; any other root is put as an entry inside the
		// current directory, so that one must already exist.
		if ( root.equals("/") )
			this.directory = directory;
		else
			this.directory.put( root, directory );
	}
	
	public IDirectory getDirectory( String root ) throws DirectoryException
	{
		// An entry at root that is not an IDirectory raises ClassCastException.
		return (IDirectory)directory.get( root );
	}

	public Object get( String path ) throws RegistryException
	{
		try 
		{
			return directory.get( path );
		} catch ( DirectoryException e ) {
			throw new RegistryException( e.toString() );
		}
	}
		
	public IReference bind( String path, Context context ) throws RegistryException
		
	{
		// Returns null when the path is a full URL or the context names an endpoint.
		if ( XURL.hasProtocol( path ) || context.getProperty( "endpoint" ) != null )
			return null;
    
		Object object = get( path );
		// A missing entry or a non-IService entry gives no reference.
		return object instanceof IService ? ((IService)object).getReference() : null;
	}

	public boolean publish( String path, Object object ) throws RegistryException
	{
		if ( XURL.hasProtocol( path ) )
			return false;

		try
		{
			directory.put( path, object );
			return true;
		} catch ( DirectoryException e ) {
			throw new RegistryException( e.toString() );
		}
	}
	
	public boolean unpublish( String path ) throws RegistryException
    {
		if ( XURL.hasProtocol( path ) )
			return false;

		try
		{
			directory.remove( path );
			return true;
		} catch ( DirectoryException e ) {
			throw new RegistryException( e.toString() );
		}
    }
}
