/*
 * Keeps idle channels per URL for reuse, within a total count across all URLs. put evicts the
 * oldest channels until there is room, then appends the new one to its URL's array. get removes
 * and returns the earliest-added channel for a URL, and peek returns it without removing it.
 * remove and close keep size in step with the arrays. The public methods are synchronized, and the
 * package-private helpers rely on their callers holding that lock.
 */
package electric.net.channel;

import electric.util.ArrayUtil;
import electric.util.XURL;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ChannelPool
{
	/**
	 * Total channels held across all arrays in cache, not the number of URLs.
	 */
	int         size                 = 0;
	/**
	 * Maps each URL to a non-empty CachedChannel array in insertion order; an array of one is
	 * removed rather than emptied.
	 */
	Hashtable   cache                = new Hashtable();    	
	int         maxCacheSize;
	
	public
	ChannelPool( int maxCacheSize )
	{        		    		
	    this.maxCacheSize = maxCacheSize;
	}

	public int
	getMaxCacheSize()
	{
		return maxCacheSize;
	}

	public synchronized void
	setMaxCacheSize( int maxCacheSize )
	{
	    this.maxCacheSize = maxCacheSize;
	    
	    // Lowering the limit evicts at once; for example, size 5 with a new limit of 3 closes two
	    // channels.
	    while ( size > this.maxCacheSize )
	    {
	        flushOldest();
	    }
	}
	
	public synchronized IChannel
	get( XURL xurl ) throws IOException
	{                			
	    CachedChannel channels[] = (CachedChannel[])cache.get( xurl );
	    
	    if ( channels == null )
	    {
	    	return null;
	    }
	    
	    // Index 0 is the earliest-added channel for this URL, because put appends.
	    CachedChannel channel = channels[ 0 ];
	    remove( xurl, channels, 0 );
	    
	    return channel.channel;
	}
	
	public synchronized IChannel
	peek( XURL xurl )
	{                			
	    CachedChannel channels[] = (CachedChannel[])cache.get( xurl );
	    
	    return channels == null ? null : channels[ 0 ].channel;
	}
	
	public synchronized void
	put( XURL xurl, IChannel channel )
	{		
		// a pool of no channels closes the channel instead of keeping it
		if ( maxCacheSize <= 0 )
		{
		    try
		    {
		        channel.close();
		    }
		    catch ( IOException ignore )
		    {}
		    
		    return;
		}
		
		//flush till enough space is available (usually one channel, but could be more)
		while ( size >= maxCacheSize )
		{
		    flushOldest();
		}
		
		CachedChannel channels[] = 
		    (CachedChannel[])cache.get( xurl );
		   		
		CachedChannel cachedChannel = new CachedChannel( channel, System.currentTimeMillis() );
										
		if ( channels == null )
		{
		    cache.put( xurl, new CachedChannel[]{ cachedChannel } );						
		}
		else
		{
		    cache.put( xurl, (CachedChannel[])ArrayUtil.addElement( channels, cachedChannel ) );				    
		}
				
		size++;
	}
	
	/**
	 * Drops one entry without closing it; the caller must pass the array currently stored for
	 * xurl, since the shortened copy replaces it.
	 */
	void
	remove( XURL xurl, CachedChannel channels[], int index )
	{	
	    if ( channels.length == 1 )
	    {
	        cache.remove( xurl );
	    }
	    else
	    {
	        cache.put( xurl, (CachedChannel[])ArrayUtil.removeElementAt( channels, index ));
	    }
	    
	    size--;
	}
	
	public synchronized void
	flush( XURL xurl )
	{
	    // The whole entry is taken out first, so close only has to close each channel and lower
	    // size.
	    CachedChannel channels[] = (CachedChannel[])cache.remove( xurl );
		
	    if ( channels != null )
	    {
	        close( channels );
	    }
	}
		
	void
	flushOldest()
	{
	    CachedChannel channels[] = null;
	    int      index    = 0;
	    XURL     xurl     = null;

	    Enumeration e = cache.keys();

	    while  ( e.hasMoreElements() )
	    {
	        XURL curXURL = (XURL)e.nextElement();
	        CachedChannel curChannels[] = (CachedChannel[])cache.get( curXURL );
	                    
	        //loop through the channels looking for the oldest...
	        for ( int i = 0; i < curChannels.length; i++ )
	        {
	            // Strict less-than keeps the first entry seen when timestamps tie.
	            if ( channels == null || curChannels[ i ].cachedTime < channels[ index ].cachedTime )
	            {
	                channels = curChannels;
	                index = i;
	                xurl = curXURL;
	            }
	        }
	    }
	    
	    try
	    {
	        // A failed close is ignored, so the slot is still freed.
	        channels[ index ].channel.close();
	    }
	    catch ( IOException ignore )
	    {}
	    
	    remove( xurl, channels, index );
	}
			
	public synchronized void
    shutdown()
    {		
	    // close lowers size once per channel, so size reaches zero before the table is replaced.
	    Enumeration e = cache.elements();
    
	    while  ( e.hasMoreElements() )
	    {
	        CachedChannel channels[] = (CachedChannel[])e.nextElement();        
	        close( channels );
	    }
	    
	    //reset cache
	    cache = new Hashtable();
    }
	
	/**
	 * Leaves cache untouched; callers detach the arrays themselves.
	 */
	void
	close( CachedChannel channels[] )
	{        
	    //loop through the channels to be closed
	    for ( int i = 0; i < channels.length; i++ )
	    {
	        try
	        {
	            channels[ i ].channel.close();
	        }
	        catch ( IOException ignore )
	        {}
	        
	        size--;
	    }
	}
}
