/*
 * Wraps an array of tModels; the constructor leaves truncated at false.
 */
package electric.uddi;

public final
class TModels
{
    public TModel[] list;
    public boolean  truncated;
    
    public
    TModels (TModel[] list)
    {
        this.list = list;
    }
}
