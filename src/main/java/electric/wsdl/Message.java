/*
 * Models a WSDL message as a name plus an ordered array of parts. It is built from a message
 * element, from given parts, or empty. It reports its parts' types as dependencies and writes
 * itself and its parts back as a message element.
 */
package electric.wsdl;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.SchemaException;

import java.util.Vector;

public final class Message implements INamed
{
    public WSDL wsdl;
    public String name;
    /**
     * Starts empty, so a message made by the no-argument constructor has zero parts.
     */
    public Part[] parts = new Part[]{};   
    
    
    public Message()
    {
        
    }
    
    
    public Message( WSDL wsdl, String name, Part[] parts )
    {
        this.wsdl = wsdl;
        this.name = name;
        this.parts = parts;
        
        // Each part is pointed back at this message; the given array itself is kept as this
        // message's parts.
        for ( int i = 0 ; i < parts.length; i++ )
            parts[ i ].message = this;         
    }
        
    
    public Message( WSDL wsdl, Element message ) throws SchemaException
    {
        this.wsdl = wsdl;
        this.name = message.getAttributeValue( "name" );
        
        Elements partElements = message.getElements( "part" );
        
        parts = new Part[ partElements.size() ];
        
        for ( int i = 0; i < parts.length; i++ )
            parts[ i ] = new Part( this, partElements.next() );         
    }
    
    
    public String toString()
    {
        return "Message( "+name+" )";
    }
    
    
    public String getName()
    {
        return name;
    }

    
    public void addDependencies( Vector dependents )
    {
        // Adds every part's type, duplicates included; PortType.getTypes drops the repeats.
        for ( int i = 0; i < parts.length; i++ )
            dependents.addElement( parts[ i ].type );
    }    
        
    
    public void write( Element wsdl )
    {
        Element message = wsdl.addElement( "message" );
            
        message.setAttribute( "name", name );

        for ( int i = 0; i < parts.length; i++ )
            parts[ i ].write( message );
    }    
}
