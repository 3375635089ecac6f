package electric.uddi;

/**
 * IAdmin is the interface used by a client to
 * access administrative functions of a UDDI server.
 * 
 */
public interface IAdmin
{
  
  /**
   * getUser
   * 
   */
  public User getUser( String userName ) throws UDDIException;
  
  
  /**
   * saveUser
   * 
   */
  public User saveUser( User user ) throws UDDIException;

  
  /**
   * deleteUser
   * 
   */
  public void deleteUser( String userName ) throws UDDIException;
  
}
