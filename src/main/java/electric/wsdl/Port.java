/*
 * Models a WSDL port as a name plus the binding it uses. The binding is resolved from the port
 * element's binding attribute through the service's WSDL, or given directly, and the port is
 * written back as a port element that names it.
 */
package electric.wsdl;

import electric.xml.Element;

public class Port
{
    public Service service;
    public String name;
    public Binding binding;
    
    
    public Port( Service service, Element port )
    {
        this.service = service;
        
        name = port.getAttributeValue( "name" );
        
        String bindingName = port.getAttributeValue( "binding" );
        // The binding attribute holds a prefixed name, resolved against the element's namespaces
        // before the lookup.
        binding = service.wsdl.getBinding( port.getQName( bindingName ) );
    }
    
    
    public Port( Service service, Binding binding, String name )
    {
        this.service = service;
        this.binding = binding;
        this.name = name;
    }
    
    
    public String toString()
    {
        return "Port( "+name+" )";
    }
    
    
    public Element write( Element service )
    {
        Element port = service.addElement( "port" );
        
        port.setAttribute( "name", name );

        port.setAttribute( "binding", "tns:"+binding.name );
        
        return port;
    }    

}
