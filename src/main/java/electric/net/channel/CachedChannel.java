/*
 * Pairs a pooled channel with its caching time, which ChannelPool uses to evict the oldest.
 */
package electric.net.channel;

final class CachedChannel 
{  
	IChannel	channel;
	long		cachedTime;

	public CachedChannel( IChannel channel, long cachedTime )
	{
		this.channel    = channel;
		this.cachedTime = cachedTime;
	}	
	
	public String toString()
	{
	    return "CachedChannel( " + channel + ", " + cachedTime + " )"; 	    
	}
}
