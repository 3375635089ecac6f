package electric.security;

import java.util.Hashtable;

/**
 * This class maintains a mapping between realm names and the realms themselves.
 */
public class Realms
{
	final static Hashtable nameToRealm = new Hashtable();

	public static void addRealm( IRealm realm )
	{
		// A realm with the same name replaces the earlier one, process-wide.
		nameToRealm.put( realm.getName(), realm );
	}
	
	public static IRealm getRealm( String realmName )
	{		
		return (IRealm)nameToRealm.get( realmName );
	}
}
