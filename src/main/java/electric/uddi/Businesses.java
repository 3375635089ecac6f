/*
 * Wraps an array of Business results; the constructor leaves truncated at false.
 */
package electric.uddi;

/**
 * Businesses.
 * 
 */
public final class Businesses
{
  public Business[] list;
  public boolean truncated;

  
  /**
   * Constructor.
   * 
   */
  public Businesses( Business[] list )
  {
    this.list = list;
  }
}
