/*
 * Keeps an in-memory realm in three Hashtables keyed by principal name, holding principals,
 * credentials and roles. The tables are independent, so roles and credentials can be set for names
 * with no principal. Adding a name again replaces its earlier entries.
 */
package electric.security;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * @.implements IRealm
 */
public class BasicRealm implements IRealm
{
	String name;
	
	//name to principal, credentials and roles
	Hashtable nameToPrincipal = new Hashtable();
	Hashtable nameToCredentials = new Hashtable();
	Hashtable nameToRoles = new Hashtable();
	
	public BasicRealm( String name )
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}

	public Enumeration getPrincipals()
	{
		return nameToPrincipal.elements();
	}
	
	public Principal getPrincipal( String name )
	{
		return (Principal)nameToPrincipal.get( name );
	}
	
	public void addPrincipal( Principal principal )
	{
		nameToPrincipal.put( principal.getName(), principal );
	}
		
	public BasicPrincipal addPrincipal( String name, Object credentials, String[] roles )
	{
		BasicPrincipal princ = addPrincipal( name, credentials );
		setRoles( name, roles );

		return princ;
	}

	public BasicPrincipal addPrincipal( String name, Object credentials )
	{
		BasicPrincipal princ = new BasicPrincipal( name );
		addPrincipal( princ );
		
		setCredentials( name, credentials );
		return princ;
	}
	
	public void setRoles( String name, String[] roles )
	{
		// Hashtable rejects null values, so null roles throw NullPointerException.
		nameToRoles.put( name, roles );
	}
	
	public String[] getRoles( String name )
	{
		return (String[])nameToRoles.get( name );
	}
	
	public void setCredentials( String name, Object credentials )
	{
		nameToCredentials.put( name, credentials );
	}

	public Object getCredentials( String name )
	{
		return nameToCredentials.get( name );
	}

	public boolean authenticate( String name, Object credentials )
	{
		// Null credentials throw NullPointerException. An unknown name returns false.
		return credentials.equals( nameToCredentials.get( name ) );
	}
}
