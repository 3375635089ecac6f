/*
 * Common interface for proxy factories, so callers need not know how proxies are built.
 */
package electric.util.proxy;

/**
 * Makes proxies that implement a list of interfaces and pass each call to a handler.
 */
public interface IProxyFactory
{
  public Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler );
}
