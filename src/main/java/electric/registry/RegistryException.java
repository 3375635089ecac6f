/*
 * Checked exception with a message, thrown by Registry and IRegistry operations.
 */
package electric.registry;

public class RegistryException extends Exception
{	
	public RegistryException( String message )
	{
		super( message );
	}
}
