/*
 * Supplies plain Binding and Port objects built straight from the XML element, and serves as the
 * fallback WSDL uses when no protocol factory claims an element.
 */
package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.SchemaException;

import java.lang.reflect.Method;

/**
 * Default factory that creates generic bindings and ports and adds no ports
 */
public class WSDLFactory implements IWSDLFactory
{    
  public Binding newBinding( WSDL wsdl_doc, Element binding )
  {
    return new Binding( wsdl_doc, binding );
  }

  public Port newPort( Service service, Element port )
  {
    return new Port( service, port );
  }

  /**
   * Adds no ports, so generation through this factory yields none.
   */
  public void addPorts( WSDL wsdl_doc, Service service, Method[] methods, XURL endpoint, Context context )
    throws SchemaException
  {
  }
}
