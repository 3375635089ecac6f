package electric.server;

import electric.util.ArrayUtil;
import electric.util.XURL;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides a collection to store servers.
 */
public final class Servers
{
	final static Hashtable nameToServer = new Hashtable();

	/** list of ports we're serving */
	static int[] ports = new int[ 0 ];

	public static IServer addServer( String name, IServer server )
	{
		// Reads getPath(), so the server's URL must already be set before it is registered.
		addPort( server.getPath().getPort() );
		
		IServer old = (IServer)nameToServer.put( name, server );

		// True only right after the first server is added, so the banner prints once per start-up.
		if ( nameToServer.size() == 1 )
		{
			System.out.print( "GLUE 1.2" );
			System.out.println( " (c) 2001 Sample Works" );
		}
		
		System.out.println( "startup server on " + server.getPath() );

		// A replaced server's port stays in ports.
		return old;
	}

	public static IServer getServer( String name )
	{
		return (IServer)nameToServer.get( name );
	}

	public static IServer removeServer( String name )
	{
		return (IServer)nameToServer.remove( name );
	}

	public static Hashtable getServers()
	{
		return nameToServer;
	}

	private static void addPort( int port )
	{
		if ( servingPort( port ) == false )
			ports = (int[])ArrayUtil.addElement( ports, new Integer( port ) );
	}

	private static boolean servingPort( int port )
	{
		for ( int i = 0; i < ports.length; i++ )
			if ( ports[ i ] == port )
				return true;

		return false;
	}

	/**
	 * Returns whether the given URL path is local.
	 *
	 * @param url
	 * @return
	 */
	public static boolean isLocal( XURL url )
	{
		// Both conditions must hold: a local host name and a port some registered server listens
		// on.
		return url.hasLocalHost() && servingPort( url.getPort() );
	}

	public static String getLocalPath( XURL url )
	{
		IServer server = getServerForPath( url );
		return server == null ? null : server.getPath( url.getFile() );
	}

	/**
	 * Returns the local server that serves the resources referenced by the
	 * url or null if no such server exists.
	 *
	 * @param url
	 * @return
	 */
	public static IServer getServerForPath( XURL url )
	{
		// do we reside locally
		if ( isLocal( url ) == false )
			// no we don't
			return null;

		// loop through servers
		Enumeration enumeration = nameToServer.elements();
		while ( enumeration.hasMoreElements() )
		{
			IServer server = (IServer)enumeration.nextElement();
			// Plain prefix match on the file part. Hashtable order is unspecified, so with
			// overlapping prefixes any matching server may win.
			if ( url.getFile().startsWith( server.getPath().getFile() ) )
				return server;
		}

		return null;
	}

	/**
	 * Returns the local server accessible via the given urn.
	 *
	 * @param urn
	 * @return
	 */
	public static IServer getServerForURN( String urn )
	{
		// loop through servers
		Enumeration enumeration = nameToServer.elements();
		while ( enumeration.hasMoreElements() )
		{
			IServer server = (IServer)enumeration.nextElement();
			// Servers whose root is null never match. The first prefix match in unspecified table
			// order wins.
			if ( server.getRoot() != null && urn.startsWith( server.getRoot() ) )
				return server;
		}

		return null;
	}

	public static IServer[] getServersForProtocol( String protocol )
	{
		IServer[] servers = new IServer[ 0 ];

		Enumeration enumeration = nameToServer.elements();
		while ( enumeration.hasMoreElements() )
		{
			IServer server = (IServer)enumeration.nextElement();
			// Exact, case-sensitive comparison. Returns an empty array, never null, when nothing
			// matches.
			if ( server.getPath().getProtocol().equals( protocol ) )
				servers = (IServer[])ArrayUtil.addElement( servers, server );
		}

		return servers;
	}

	/**
	 * Returns the local path for the given urn or null if the urn is not 
	 * local to one of servers.
	 *
	 * @param urn
	 * @return
	 */
	public static String getPath( String urn )
	{
		// A leading slash is added so urns match roots, which start with "/".
		if ( urn.startsWith( "/" ) == false )
			urn = "/" + urn;

		IServer server = getServerForURN( urn );
		if ( server == null )
			return null;

		// Roots end in "/", so length minus one keeps the separator. Example: root "/services/"
		// (10 chars), urn "/services/foo" gives path + "/foo".
		return server.getPath() + urn.substring( server.getRoot().length() - 1 );
	}
}
