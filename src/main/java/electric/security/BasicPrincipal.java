/*
 * A Principal holding only a name fixed at construction.
 */
package electric.security;

import java.security.Principal;

public class BasicPrincipal implements Principal
{
	String name;
	
	public BasicPrincipal( String name )
	{
		this.name = name;
	}
	
	public String getName()
	{
		return name;
	}
}
