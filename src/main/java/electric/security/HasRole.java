package electric.security;

public class HasRole implements IGuard
{
	String[] roles;

	public HasRole()
	{
	}
	
	public HasRole( String role )
	{
		roles = new String[]{ role };
	}
	
	public HasRole( String[] roles )
	{
		this.roles = roles;
	}

	/**
	 * Passes when any required role equals any of the principal's roles. An empty roles array
	 * denies everyone.
	 */
	public void check( IRealm realm, String principal ) throws SecurityException
	{
		String[] principalRoles = realm.getRoles( principal );
		//a principal without roles cannot match any role
		if ( principalRoles != null )
			for ( int i=0; i<roles.length; i++ )
				for ( int j=0; j<principalRoles.length; j++ )
					//does the principal have the role?
					if ( roles[i].equals( principalRoles[j] ) )
						//yes
						return;
		
		// Also reached when the realm has no roles stored for the principal.
		throw new SecurityException( principal + " does not have appropriate role" );
	}

}
