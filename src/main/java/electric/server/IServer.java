/*
 * A server's URL, its registry root, and a path-to-registry mapping.
 */
package electric.server;

import electric.util.XURL;

public interface IServer
{
	public XURL getPath();
	public String getPath( String urn );
	public String getRoot();
}
