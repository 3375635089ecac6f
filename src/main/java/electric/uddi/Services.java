/*
 * Wraps an array of services; the constructor leaves truncated at false.
 */
package electric.uddi;

public final
class Services
{
    public Service[] list;
    public boolean   truncated;
    
    public
    Services (Service[] list)
    {
        this.list = list;
    }
}
