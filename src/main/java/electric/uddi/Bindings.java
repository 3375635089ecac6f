/*
 * Pairs an array of bindings with a truncated flag.
 */
package electric.uddi;

public final class Bindings
{	
	public Bindings( Binding[] list )
	{
		this.list = list;
	}
	
	public Binding[] list;
	public boolean   truncated;
}
