/*
 * Models a WSDL binding as a name plus the port type it refers to. It is read from a binding
 * element or made from a name, and it is written back as a binding element.
 */
package electric.wsdl;

import electric.util.INamed;
import electric.xml.Element;

import java.util.Enumeration;

public  class Binding implements INamed
{
    public WSDL wsdl;
    public String name;
    public PortType portType;
    
    
    public Binding( WSDL wsdl, Element binding )
    {
        this.wsdl = wsdl;
        
        name = binding.getAttributeValue( "name" );
        
        String type = binding.getAttributeValue( "type" );
        // The type attribute holds a prefixed name; getQName resolves it against the element's
        // namespaces before the port type lookup.
        String qName = binding.getQName( type );
        portType = wsdl.getPortType( qName );
    }
    
    
    /**
     * Leaves portType null, so it must be set before getTypes or write, which both dereference it.
     */
    public Binding( WSDL wsdl, String name )
    {
        this.wsdl = wsdl;
        this.name = name;
    }
    
    
    public String toString()
    {
        return "Binding( "+name+" )";
    }
    
    
    public String getName()
    {
        return name;
    }
    
    
    public PortType getPortType()
    {
        return portType;
    }
    
    
    public Enumeration getTypes()
    {
        return portType.getTypes();
    }
    
    
    public Element write( Element wsdl )
    {
        Element binding = wsdl.addElement( "binding" );
        
        binding.setAttribute( "name", name );

        binding.setAttribute( "type", "tns:"+portType.name );
        
        return binding;
    }    
}
