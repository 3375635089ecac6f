/*
 * Resolves each call to a Method of the service and invokes it on the object returned by
 * ObjectService.getObject. In request mode that object is a fresh instance for every call. The
 * name-based overloads choose the method with getMethod from service.getMethods, and the string
 * overload also converts its arguments. Every path ends in invoke(Method…), which unwraps the
 * target exception.
 */
package electric.service.object;

import electric.registry.Registry;
import electric.service.IReference;
import electric.util.Context;
import electric.util.Value;
import electric.util.reflect.MethodAmbiguityException;
import electric.util.reflect.Reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The IReference of an ObjectService: calls the service's object by reflection, choosing among
 * the service's methods.
 */
final class ObjectReference implements IReference
{
  ObjectReference( ObjectService service )
  {
    this.service = service;
  }

  /**
   * A method of a class the object does not extend, such as an interface bound by a caller, is
   * looked up on the object by name and parameter types.
   */
  public Value invoke( Method method, Object[] args, Context context )
    throws Throwable
  {
    Object object = service.getObject();
    if ( !method.getDeclaringClass().isInstance( object ) )
      method = object.getClass().getMethod( method.getName(), method.getParameterTypes() );

    // a public method of a non-public class is not accessible through its own Method
    if ( !Modifier.isPublic( method.getDeclaringClass().getModifiers() ) )
      method.setAccessible( true );

    try
    {
      // A primitive result arrives boxed; the Value keeps the declared return type.
      return new Value( method.invoke( object, args ), method.getReturnType() );
    }
    catch ( InvocationTargetException exception )
    {
      // Unwrapped so that the caller sees the service method's own exception.
      throw exception.getTargetException();
    }
  }

  public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context )
    throws Throwable
  {
    // argTypes must not be null here, because its length is used as the argument count.
    return invoke( getMethod( methodName, argTypes, argTypes.length ), args, context );
  }

  public Value invoke( String methodName, String[] args, Context context )
    throws Throwable
  {
    // With no types, any method with this name and count matches; foo(int) and foo(String) called
    // with one string would raise MethodAmbiguityException.
    Method method = getMethod( methodName, null, args.length );
    Class[] types = method.getParameterTypes();
    Object[] values = new Object[ args.length ];
    for ( int i = 0; i < args.length; i++ )
      values[ i ] = Reflect.valueOf( args[ i ], types[ i ] );

    return invoke( method, values, context );
  }

  /**
   * Returns the one method with this name and argument count whose parameters accept the types,
   * or whatever types when they are null.
   */
  Method getMethod( String methodName, Class[] argTypes, int argCount )
    throws ClassNotFoundException, NoSuchMethodException
  {
    Method[] methods = service.getMethods();
    Method match = null;
    for ( int i = 0; i < methods.length; i++ )
    {
      Class[] types = methods[ i ].getParameterTypes();
      if ( !methods[ i ].getName().equals( methodName ) || types.length != argCount )
        continue;

      if ( argTypes != null && !Reflect.matches( types, argTypes ) )
        continue;

      // Every candidate is scanned, so a second match fails the call rather than picking one. A
      // method listed twice counts as two matches.
      if ( match != null )
        throw new MethodAmbiguityException( "more than one match for " + methodName );

      match = methods[ i ];
    }

    if ( match == null )
      throw new NoSuchMethodException( methodName );

    return match;
  }

  /**
   * The URL of the service on the first server that holds it, else its path in the registry.
   */
  public String toExternalForm()
  {
    String path = Registry.getPath( service );
    return path != null ? path : "/" + Registry.getPath( "/", service );
  }

  ObjectService service;
}
