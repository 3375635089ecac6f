package electric.server.http;

import electric.net.http.Guards;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IService;
import electric.util.Enumerations;

import java.util.Enumeration;

public class RegistryGuards extends Guards
{
	/**
	 * Always non-empty, because guards may come from registry services even when none were added
	 * to this path.
	 */
	public boolean isEmpty()
	{
		return false;
	}
	
	public synchronized Enumeration getGuards( String name )
	{
		// The root path skips the registry lookup.
		if ( name.equals( "/" ) )
			return super.getGuards( name );
			
		try
		{
			Object value = Registry.get( name );

			//does it support context?
			if ( value instanceof IService )
			{
				//get guards for object
				Enumeration guards = ((IService)value).getContext().getProperties( "guard" );
				
				//are there any guards for this resource?
				if ( guards.hasMoreElements() )
					//yes so return them plus any found for this path
					return new Enumerations( guards, super.getGuards( name ) );
			}
		} catch ( RegistryException e ) {}
	
		return super.getGuards( name );
	}
}
