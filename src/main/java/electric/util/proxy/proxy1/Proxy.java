/*
 * Base class of the generated proxies: each generated method boxes its arguments into an Object
 * array and calls the invoke method matching its return type, passing the static methods array and
 * its own index. The handler receives the chosen Method, its result is unboxed, and any Throwable
 * propagates unchanged.
 */
package electric.util.proxy.proxy1;

import electric.util.proxy.IInvocationHandler;

import java.lang.reflect.Method;

/**
 * all proxy classes must extend this class. 
 */
public class Proxy
{
  /**
   * Null until setHandler is called, so any invoke call before that throws NullPointerException.
   */
  IInvocationHandler handler;

  /**
   * The generated default constructor calls this no-argument constructor.
   */
  public Proxy()
  {
  }
  
  public void setHandler( IInvocationHandler handler )
  {
    this.handler = handler;
  }
  
  public IInvocationHandler getHandler()
  {
    return handler;
  }
     
  public void invokeVoid( Method[] methods, int method, Object[] args ) throws Throwable
  {
    handler.invoke( this, methods[ method ], args );    
  }
  
  public boolean invokeBoolean( Method[] methods, int method, Object[] args ) throws Throwable
  {
    // The handler must return the matching wrapper, here a Boolean; null throws
    // NullPointerException and another type ClassCastException, as in each unboxing method below.
    return ( (Boolean)handler.invoke( this, methods[ method ], args ) ).booleanValue();
  }
  
  public byte invokeByte( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Byte)handler.invoke( this, methods[ method ], args ) ).byteValue();
  }
 
  public char invokeChar( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Character)handler.invoke( this, methods[ method ], args ) ).charValue();
  }
  
  public short invokeShort( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Short)handler.invoke( this, methods[ method ], args ) ).shortValue();
  }
  
  public int invokeInt( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Integer)handler.invoke( this, methods[ method ], args ) ).intValue();
  }
  
  public long invokeLong( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Long)handler.invoke( this, methods[ method ], args ) ).longValue();
  }
  
  public float invokeFloat( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Float)handler.invoke( this, methods[ method ], args ) ).floatValue();
  }
  
  public double invokeDouble( Method[] methods, int method, Object[] args ) throws Throwable
  {
    return ( (Double)handler.invoke( this, methods[ method ], args ) ).doubleValue();
  }

  public Object invokeObject( Method[] methods, int method, Object[] args ) throws Throwable
  {
    // Returned as is; the generated caller casts it to its declared return type unless that is
    // Object.
    return handler.invoke( this, methods[ method ], args );
  } 
   
}
