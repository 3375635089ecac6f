/*
 * Pairs an array of tModel summaries with a truncated flag; both come from the constructor and
 * isTruncated exposes the flag.
 */
package electric.uddi;

public final
class TModelInfos
{
    public TModelInfo[] list;
    public boolean      truncated;
    
    public
    TModelInfos (TModelInfo[] list, boolean truncated)
    {
        this.list = list;
        this.truncated = truncated;
    }
    
    public boolean
    isTruncated ()
    {
        return this.truncated;
    }
}
