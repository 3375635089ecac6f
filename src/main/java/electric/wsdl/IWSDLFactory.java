/*
 * Factory hooks that a WSDL model uses to build bindings and ports from parsed elements, and to
 * add ports for Java methods.
 */
package electric.wsdl;

import electric.util.Context;
import electric.util.XURL;
import electric.xml.Element;
import electric.xml.io.SchemaException;

import java.lang.reflect.Method;

public interface IWSDLFactory
{
    
    Binding newBinding( WSDL wsdl, Element binding );
    
    
    Port newPort( Service service, Element port );
    
    
    void addPorts( WSDL wsdl, Service service, Method[] methods, XURL url, Context context ) throws SchemaException;
}
