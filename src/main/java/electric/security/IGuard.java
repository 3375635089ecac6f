package electric.security;

/**
 * A guard decides whether an authenticated principal of a realm may reach a resource.
 *
 * @see electric.net.http.IGuards
 */
public interface IGuard
{
  /**
   * throws a SecurityException if the principal may not pass.
   */
  public void check( IRealm realm, String principal ) throws SecurityException;
}
