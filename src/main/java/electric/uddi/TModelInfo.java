/*
 * Holds the brief tModel summary that find requests return, made of its key and name. It is copied
 * from a TModel or read from a tModelInfo XML element, written back as one, and shown as that XML
 * by toString.
 */
package electric.uddi;

import electric.util.INamed;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

public final
class TModelInfo implements ISerializable, INamed
{
    String tModelKey = "";
    String name;
    
    public
    TModelInfo ()
    {
    }
    
    /**
     * Copies only the key and name; descriptions, overview and the lists are not carried over.
     */
    public
    TModelInfo (TModel model)
    {
        this.tModelKey = model.getTModelKey ();
        this.name = model.getName ();
    }
    
    public String
    toString ()
    {
        try
        {
            // Serializes into a throwaway TModelInfo element and returns its XML text, or the
            // IOException text if writing fails.
            IWriter writer = new LiteralWriter (new Element("TModelInfo"));
            write (writer);
            return writer.getElement().toString();
        }
        catch (IOException except)
        {
            return except.toString();
        }
    }
    
    public String
    getTModelKey ()
    {
        return this.tModelKey;
    }
    
    public String
    getName ()
    {
        return this.name;
    }
    
    public void
    write (IWriter writer)
        throws IOException
    {
        // writer is reassigned to the new tModelInfo child, so the attribute and name go inside
        // it.
        writer = writer.writeElement ("tModelInfo");
        writer.writeAttribute ("tModelKey", tModelKey);
        writer.writeString ("name", name);
    }
    
    public void
    read (IReader reader)
        throws IOException
    {
        // The key comes from an attribute and the name from a child element, matching how write
        // emits them.
        tModelKey = reader.readAttributeValue ("tModelKey");
        name = reader.readString("name");
    }
}
