/*
 * Lets one handler method receive every call made on a proxy, with the called method and its
 * arguments.
 */
package electric.util.proxy;

import java.lang.reflect.Method;

/**
 * Receives every interface call made on a proxy. A primitive result is returned in its wrapper,
 * and a void method returns null.
 */
public interface IInvocationHandler
{
  public Object invoke( Object proxy, Method method, Object[] args )
    throws Throwable;
}
