/*
 * Holds the brief summary of a service (service key, business key and name) that find results
 * return. The summary is copied from a full Service or read from a serviceInfo XML element, and it
 * is written back as that element.
 */
package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

/**
 * The ServiceInfo is used by find requests to return brief information about a service.
 */
public final
class ServiceInfo implements ISerializable, INamed
{
    String serviceKey = "";
    String businessKey = "";
    String name;
    
    public
    ServiceInfo ()
    {
    }
    
    /**
     * Takes only the three values through the getters; bindings, descriptions and categories are
     * not carried over.
     */
    public
    ServiceInfo (Service service)
    {
        this.businessKey = service.getBusinessKey();
        this.serviceKey  = service.getServiceKey();
        this.name        = service.getName();
    }
    
    /**
     * Renders the serviceInfo element as text, or returns the text of the IOException if writing
     * fails.
     */
    public String
    toString ()
    {
        try
        {
            IWriter serializer = new LiteralWriter (new Element("ServiceInfo"));
            write (serializer);
            return serializer.getElement().toString();
        }
        catch (java.io.IOException except)
        {
            return except.toString();
        }
    }
    
    public String 
    getServiceKey ()
    {
        return this.serviceKey;
    }
    
    public String 
    getName ()
    {
        return this.name;
    }
    
    public String
    getBusinessKey()
    {
        return this.businessKey;
    }
    
    public void
    write (IWriter writer)
        throws java.io.IOException
    {
        // writer is reassigned to the serviceInfo child, so the attributes and name are written
        // inside it.
        writer = writer.writeElement ("serviceInfo");
        writer.writeAttribute ("serviceKey", serviceKey);
        writer.writeAttribute ("businessKey", businessKey);
        
        // The name is written as the text of a name child element, and read takes it back from
        // that child.
        writer.writeElement ("name").writeString (name);
    }
    
    public void 
    read (IReader reader)
        throws java.io.IOException
    {
        serviceKey = reader.readAttributeValue ("serviceKey");
        businessKey = reader.readAttributeValue ("businessKey");
        name = reader.readString("name");
    }
}
