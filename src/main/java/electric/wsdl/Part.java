/*
 * Models one part of a WSDL message, which names either a schema type or a schema element. Parsing
 * resolves the type or element through the owning message's WSDL, and it throws SchemaException
 * when neither resolves to a Type. Writing always emits a type attribute, taken from the resolved
 * Type.
 */
package electric.wsdl;

import electric.xml.Element;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.complex.SchemaElement;

public final class Part
{   
    public Message message;
    public String name;
    public SchemaElement element;
    public Type type;
    public String documentation;
    
    
    public Part( Message message, Element part ) throws SchemaException
    {
        // message must already have its wsdl set, because resolution goes through message.wsdl;
        // the Message constructor sets it before building parts.
        this.message = message;
        
        name = part.getAttributeValue( "name" );

        documentation = part.getTextString( "documentation" );
        
        String typeString = part.getAttributeValue( "type" );
        
        // A type attribute takes precedence; the element attribute is read only when type is
        // absent.
        if ( typeString != null )
        {
            typeString = part.getQName( typeString );
            type = message.wsdl.getType( typeString );
            
            if ( type == null )
                throw new SchemaException( "could not resolve "+typeString );
        }
        else
        {
            typeString = part.getAttributeValue( "element" );
            
            if ( typeString == null )
                throw new SchemaException( "no type or element found in "+part );
            
            typeString = part.getQName( typeString );
            element = message.wsdl.getElement( typeString );
            
            // An unknown element leaves type null and falls into the same error as an element that
            // has no type.
            if ( element != null )
                type = element.getType();
            if ( type == null )
                throw new SchemaException( "could not resolve "+typeString );
        }
    }
    
    
    /**
     * Leaves message null; the Message constructor that takes parts sets it afterwards.
     */
    public Part( String name, Type type, String documentation )
    {
        this.name = name;
        this.type = type;
        this.documentation = documentation;
    }
    
    
    public String toString()
    {
        if ( type != null )
            return "Part( name="+name+", type="+type+" )";
        // Reached only when type is null, in which case the element reference is shown instead.
        return "Part( name="+name+", element="+element+" )";
    }
    
    
    public String getName()
    {
        return name;
    }
    
    
    public Class getJavaClass()
    {
        return type.getJavaClass();
    }
    
    
    public String getJavaName()
    {
        return type.getJavaName();
    }
    
    
    public void write( Element message )
    {
    	Element part = message.addElement( "part" );
        
        part.setAttribute( "name", name );
        if ( documentation != null )
            part.addElement( "documentation" ).setText( documentation );
        
        // Writes a type attribute even for parts parsed from an element reference, so type must
        // not be null here.
        part.setAttribute( "type", type.getName( part ) );
    }   
}
