/*
 * Adapts the library's handler interface to java.lang.reflect.InvocationHandler and lets the
 * platform create the proxy.
 */
package electric.util.proxy.proxy3;

import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Proxy factory built on java.lang.reflect.Proxy.
 */
public class ProxyFactory implements IProxyFactory
{
  public Object newProxy( ClassLoader loader, Class[] interfaces, final IInvocationHandler handler )
  {
    InvocationHandler adapter = new InvocationHandler()
    {
      public Object invoke( Object proxy, Method method, Object[] args )
        throws Throwable
      {
        return handler.invoke( proxy, method, args );
      }
    };

    // The platform throws IllegalArgumentException if an interface is not visible from the loader;
    // equals, hashCode and toString also reach the handler.
    return Proxy.newProxyInstance( loader, interfaces, adapter );
  }
}
