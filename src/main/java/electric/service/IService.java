/*
 * Gives callers the three things a published service offers: a reference to invoke it, its context
 * properties, and its WSDL.
 */
package electric.service;

import electric.util.Context;
import electric.wsdl.WSDL;

/**
 * A published thing that can be invoked. Registry.publish copies the caller's context properties
 * into the service's own context after construction.
 */
public interface IService
{
  public IReference getReference();

  public Context getContext();

  /**
   * The WSDL must hold a SOAPBinding whose operations carry their Java methods, since SOAP invokes
   * operation.method.
   */
  public WSDL getWSDL();
}
