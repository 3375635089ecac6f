/*
 * Loads the generated proxy class named after its interfaces, creates an instance and gives it the
 * handler.
 */
package electric.util.proxy.proxy1;

import electric.util.WrappedException;
import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;

/**
 * Proxy factory that generates a subclass of Proxy for the interfaces. The classes always come
 * from the shared ProxyClassLoader, so the loader argument is not used.
 */
public class ProxyFactory implements IProxyFactory
{
  public Object newProxy( ClassLoader loader, Class[] interfaces, IInvocationHandler handler )
  {
    try
    {
      // resolve is true so the generated class gets its methods field filled in
      Class type = ProxyClassLoader.loader.loadClass( DynamicProxyClass.getName( interfaces ), true );
      // Needs a no-argument constructor the caller can reach; the handler is set right after,
      // before the proxy is returned.
      Proxy proxy = (Proxy)type.newInstance();
      proxy.setHandler( handler );
      return proxy;
    }
    catch ( Exception exception )
    {
      // Any failure to load or create the class leaves as an unchecked WrappedException.
      throw new WrappedException( exception );
    }
  }
}
