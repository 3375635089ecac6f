package electric.registry.directory.persistent;

import electric.directory.DirectoryException;
import electric.directory.persistent.PersistentDirectory;
import electric.registry.Registry;

public final class PersistentRegistry
{
	/**
	 * Does nothing unless electric.persistence.directory is set, so persistence is opt-in.
	 */
	public static void startup()
	{
		//get the directory in which to store our persisted entries
		String filePath = System.getProperty( "electric.persistence.directory" );
		if ( filePath == null )
			return;
		
		//get the root of the registry we're storing, default to /
		String root = System.getProperty( "electric.persistence.registry" );
		if ( root == null )
			root = "/";
		
		//delete flag passed to the persistent directory
		String deleteProperty = System.getProperty( "electric.persistence.delete" );
		// Only "yes", in any case, enables delete; "true" or "1" leave it off.
		boolean delete =  deleteProperty != null && deleteProperty.equalsIgnoreCase( "yes" );
		
		try
		{
			//create a persistent directory and setup the registry
			Registry.setDirectory( root, new PersistentDirectory( filePath, delete ) );
		} catch ( DirectoryException e ) {
			//can't do anything really
			e.printStackTrace();
		}
	}
}
