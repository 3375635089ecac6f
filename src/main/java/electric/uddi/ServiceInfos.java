/*
 * Pairs an array of service summaries with a truncated flag; both come from the constructor and
 * isTruncated reports the flag.
 */
package electric.uddi;

public final
class ServiceInfos
{
    public ServiceInfo[] list;
    public boolean       truncated;
    
    public
    ServiceInfos (ServiceInfo[] list, boolean truncated)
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
