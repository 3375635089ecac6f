/*
 * Describes one use of a tModel and serializes it as a tModelInstanceInfo XML element. It holds
 * the tModel's key, its own descriptions and optional instance details: further descriptions, an
 * overview document and a parameter string. write adds an instanceDetails child only when one of
 * the detail parts is set, and read touches the detail fields only when that child exists.
 */
package electric.uddi;

import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final
class TModelInstance implements ISerializable
{
    /**
     * tModelKey has no default and stays null until it is set or read; instanceOverview and
     * instanceParms also start as null, which write treats as absent.
     */
    String        tModelKey;
    Descriptions  descriptions = new Descriptions();
    Descriptions  instanceDescriptions = new Descriptions();
    Overview      instanceOverview;
    String        instanceParms;
    
    public
    TModelInstance (){}
    
    public
    TModelInstance (String tModelKey)
    {
        this.tModelKey = tModelKey;
    }
    
    /**
     * Shows only the key rather than serializing the instance.
     */
    public String
    toString ()
    {
        return "TModelInstance( tModelKey: "+tModelKey+" )";
    }
    
    public void
    setTModelKey (String tModelKey)
    {
        this.tModelKey = tModelKey;
    }
    
    public String
    getTModelKey ()
    {
        return this.tModelKey;
    }
    
    public void
    addDescription (Description description)
    {
        descriptions.addDescription (description);
    }
    
    public Descriptions
    getDescriptions ()
    {
        return this.descriptions;
    }
    
    public void
    addInstanceDescription (Description description)
    {
        instanceDescriptions.addDescription (description);
    }
    
    public Descriptions
    getInstanceDescriptions ()
    {
        return this.instanceDescriptions;
    }
    
    public void
    setInstanceOverview (Overview instanceOverview)
    {
        this.instanceOverview = instanceOverview;
    }
    
    public Overview
    getInstanceOverview ()
    {
        return this.instanceOverview;
    }
    
    public void
    setInstanceParms (String instanceParms)
    {
        this.instanceParms = instanceParms;
    }
    
    public String
    getInstanceParms ()
    {
        return this.instanceParms;
    }
    
    public void
    write (IWriter writer)
        throws IOException
    {
        IWriter infoWriter = writer.writeElement ("tModelInstanceInfo");
        // The key goes on the new tModelInstanceInfo element as an attribute, and the descriptions
        // follow as its children.
        infoWriter.writeAttribute ("tModelKey", tModelKey);
        
        descriptions.write (infoWriter);
        
        // instanceDetails is written only if at least one detail part is set. For example, with
        // only instanceParms set, the element holds the output of instanceDescriptions, then an
        // instanceParms child, and no overview.
        if (instanceDescriptions.size() > 0 || instanceOverview != null || instanceParms != null)
        {
            IWriter detailsWriter = infoWriter.writeElement ("instanceDetails");
            instanceDescriptions.write (detailsWriter);
            if (instanceOverview != null)
            {
                instanceOverview.write (detailsWriter);
            }
            if (instanceParms != null)
            {
                detailsWriter.writeString ("instanceParms", instanceParms);
            }
        }
    }
    
    public void
    read (IReader reader)
        throws IOException
    {
        // Descriptions are replaced only when description elements exist at this level; otherwise
        // the current object remains.
        tModelKey = reader.readAttributeValue ("tModelKey");
        
        Elements descElements = reader.readElements ("description");
        if (descElements.hasMoreElements())
        {
            descriptions = new Descriptions (descElements);
        }
        
        // With no instanceDetails child, instanceDescriptions, instanceOverview and instanceParms
        // all keep their current values.
        IReader detailsReader = reader.getReader ("instanceDetails");
        if (detailsReader != null)
        {
            Elements details = detailsReader.readElements ("description");
            if (details.hasMoreElements())
            {
                instanceDescriptions = new Descriptions (details);
            }
        
            IReader owReader = detailsReader.getReader ("overviewDoc");
            if (owReader != null)
            {
                instanceOverview = new Overview();
                instanceOverview.read (owReader);
            }
        
            // When instanceDetails exists, instanceParms is overwritten with the reader's result
            // even if that element has no instanceParms child.
            instanceParms = detailsReader.readString ("instanceParms");
        }
    }
}
