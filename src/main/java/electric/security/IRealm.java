package electric.security;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A realm associates login credentials with principals and roles.
 */
public interface IRealm
{
	/**
	 * Returns the name of the realm.
	 */
	public String getName();

	/**
	 * Adds a new principal to the realm.
	 *
	 */
	public void addPrincipal( Principal princ );

	/**
	 * Returns all the principals in this realm.
	 */
	public Enumeration getPrincipals();
	
	/**
	 * Returns the principal with the given name or null if no such user exists.
	 */
	public Principal getPrincipal( String name );
	
	/**
	 * Sets the roles associated with the given principal.
	 *
	 */
	public void setRoles( String principal, String[] roles );
	
	/**
	 * Returns the roles associated with the given principal.
	 */
	public String[] getRoles( String principal );
	
	/**
	 * Sets the credentials for the principal.
	 * 
	 * @param	principal
	 * @param	credentials
	 */
	public void setCredentials( String principal, Object credentials );
	
	/**
	 * Returns the credentials associated with the principal.
	 */
	public Object getCredentials( String principal );
	
	/**
	 * Returns whether the credentials are the correct credentials for the realm.
	 */
	public boolean authenticate( String principal, Object credentials );
}
