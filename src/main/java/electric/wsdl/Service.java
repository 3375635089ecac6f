/*
 * Models a WSDL service as a name, optional documentation and a list of ports. A parsed service
 * builds each port through the WSDL's newPort. A service made in code takes the WSDL's name and
 * gets its ports through addPort.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;

public final class Service implements INamed
{
    public WSDL wsdl;
    public String name;
    public String documentation;
    public Port[] ports = new Port[]{};
    
    
    public Service( WSDL wsdl, Element service )
    {
        this.wsdl = wsdl;
        
        name = service.getAttributeValue( "name" );

        documentation = service.getTextString( "documentation" );
        
        for ( Elements ports = service.getElements( "port" ); ports.hasMoreElements(); )
            addPort( wsdl.newPort( this, ports.next() ) );
    }
    
    
    public Service( WSDL wsdl, String documentation )
    {
        this.wsdl = wsdl;
        // The service takes the WSDL's own name rather than a separate one.
        name = wsdl.name;
        this.documentation = documentation;
    }
    
    
    public String toString()
    {
        return "Service( "+name+" )";
    }
    
    
    public String getName()
    {
        return name;
    }
    
    
    public void addPort( Port port )
    {
        ports = (Port[])ArrayUtil.addElement( ports, port );
    }
    
    
    public void write( Element wsdl )
    {
        Element service = wsdl.addElement( "service" );
        
        service.setAttribute( "name", name );
        
        // Documentation is written before the ports, and only when it is set.
        if ( documentation != null )
            service.addElement( "documentation" ).setText( documentation );
            
        for ( int i = 0; i < ports.length; i++ )
            ports[ i ].write( service );
    }
}
