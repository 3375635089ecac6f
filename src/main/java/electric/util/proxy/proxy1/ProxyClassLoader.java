package electric.util.proxy.proxy1;

import java.util.Hashtable;

/**
 * generates the proxy classes and loads them into the vm
 */
public final class ProxyClassLoader extends ClassLoader
{
  /**
   * A single shared loader, so each proxy name is defined once and reused.
   */
  static ProxyClassLoader loader = new ProxyClassLoader();

  Hashtable cache = new Hashtable();
  
  /**
   * Synchronized so two threads cannot define the same name twice.
   */
  public synchronized Class loadClass( String name, boolean resolve ) throws ClassNotFoundException
  {
    DynamicProxyClass dpc = (DynamicProxyClass)cache.get( name );
      
    if ( dpc == null )
    {
      if ( !name.startsWith( DynamicProxyClass.PREFIX ) )
        return findSystemClass( name );

      dpc = new DynamicProxyClass( name );
      byte[] bytes = dpc.getBytes();
      dpc.type = defineClass( name, bytes, 0, bytes.length );
      cache.put( name, dpc );
    }
      
    //resolve the class and fill in its methods field
    if ( resolve )
    {
      resolveClass( dpc.type );
      dpc.resolved();
    }
      
    return dpc.type;
  }
}
