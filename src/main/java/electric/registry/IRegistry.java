/*
 * Contract for one registry that Registry tries in turn: publish and unpublish return true when
 * accepted, and bind returns null to decline.
 */
package electric.registry;

import electric.service.IReference;
import electric.util.Context;

public interface IRegistry
{
	public boolean publish( String path, Object service ) throws RegistryException;
	public boolean unpublish( String path ) throws RegistryException;
	public IReference bind( String path, Context context ) throws RegistryException;
}
