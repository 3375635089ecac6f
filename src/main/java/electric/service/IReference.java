/*
 * Lets a caller invoke a service in three ways: by Method, by name with argument types, or by name
 * with string arguments. All of them share one result type.
 */
package electric.service;

import electric.util.Context;
import electric.util.Value;

import java.lang.reflect.Method;

/**
 * An invocable handle to a service, local or remote. Every invoke returns a Value, holding null
 * for void, and throws the exception of the invoked method itself.
 */
public interface IReference
{
  /**
   * Each implementation maps the method to its own target: ObjectReference looks it up on the
   * object, and SOAPReference asks its binding for the matching operation.
   */
  public Value invoke( Method method, Object[] args, Context context )
    throws Throwable;

  /**
   * Chooses the overload by name and argument types; null types match any reference type.
   */
  public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context )
    throws Throwable;

  /**
   * Chooses the method by name and number of arguments and converts each string to its
   * parameter type.
   */
  public Value invoke( String methodName, String[] args, Context context )
    throws Throwable;

  /**
   * A string that Registry.bind can resolve back into this reference.
   */
  public String toExternalForm();
}
