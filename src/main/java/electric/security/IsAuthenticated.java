package electric.security;

/**
 * Guard designed to ensure that a user is authenticated. Used to ensure
 * that a user has logged in before being allowed to access certain
 * resources.
 *
 * @.implements IGuard
 */
public class IsAuthenticated implements IGuard
{
	/**
	 * Accepts every principal it is given and never throws.
	 */
	public void check( IRealm realm, String principal ) throws SecurityException
	{
		//do nothing
	}
}
