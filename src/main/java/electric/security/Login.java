package electric.security;

import java.util.Hashtable;

public class Login 
{
	/**
	 * Keyed by realm name. Each value is a two-element array: user at index 0, password at index
	 * 1.
	 */
	final static Hashtable realmToCredentials = new Hashtable();

	/**
	 * Returns the credentials needed to gain access to the resource at the
	 * given realm.
	 *
	 * @param   realm
	 * @return  [user, password]
	 */
	public static String[] getCredentials( String realm )
	{
		return (String[])realmToCredentials.get( realm );
	}
	
	/**
	 * Sets the user/password to be used as credentials to access the 
	 * resource at the given realm.
	 *
	 * @param   realm
	 * @param   user
	 * @param   password
	 */
	public static synchronized void setCredentials( String realm, String user, String password )
	{
		// Replaces any credentials stored earlier for the same realm. A null realm throws
		// NullPointerException.
		realmToCredentials.put( realm, new String[]{user, password} );
	}
}
