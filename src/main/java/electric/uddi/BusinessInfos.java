/*
 * Holds one result array of BusinessInfo entries together with a flag saying whether that list was
 * cut short.
 */
package electric.uddi;

/**
 * BusinessInfos.
 * 
 */
public final class BusinessInfos
{
  public BusinessInfo[] list;
  public boolean truncated;

  
  /**
   * Constructor.
   * 
   */
  public BusinessInfos( BusinessInfo[] list, boolean truncated )
  {
    this.list = list;
    this.truncated = truncated;
  }
  
  
  /**
   * isTruncated.
   * 
   */
  public boolean isTruncated()
  {
    return truncated;
  }
}
