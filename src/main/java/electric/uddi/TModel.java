/*
 * Holds a tModel record and converts it to and from a tModel XML element: its key, name, publisher
 * and operator names, descriptions, an optional overview document, and identifier and category
 * lists. write emits the optional parts only when they are present, read fills the same fields
 * from the reader, and toString renders the write output as text. Two static helpers read and
 * write plain lists of tModel keys and work without any TModel instance. read resolves the
 * Identifier and Category classes by name once and caches them in static fields.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.literal.LiteralWriter;

import java.io.IOException;

/**
 * The tModel structure serves two functions. The primary role of a tModel is to represent
 * the abstract concept of an actual instance such as a technical fingerprint definition 
 * or other empirically defined specification. In addition to serving as a reusable concept,
 * tModel entries can be used to serve a second role of defining conditions upon which to 
 * match technical models to assist in qualifying services based strictly on the technical 
 * definition of an interface or protocol.
 */
public final
class TModel implements ISerializable, INamed, ICategorized, IIdentified
{
    /**
     * The key starts as an empty string, so a new model writes an empty tModelKey attribute; the
     * other strings start as null.
     */
    String       tModelKey = "";                /** unique key for model */
    String       name;                          /** human readable name for model */
    /**
     * authorizedName and siteOperator become attributes only when non-null, and siteOperator uses
     * the attribute name operator.
     */
    String       authorizedName;                /** name of the publisher */
    String       siteOperator;                  /** name of the Operator Site */
    Descriptions descriptions = new Descriptions();   /** short description of purpose of model */
    Overview     overview;                      /** field used to refer to the tModel description document */
    /**
     * Both lists start empty rather than null, so write can test their length without a null
     * check.
     */
    Identifier[] identifiers = new Identifier[0];   /** identifier documentation */
    Category[]   categories = new Category[0];   /** documentation categories */
    
    public
    TModel ()
    {
    }
    
    public
    TModel (String name)
    {
        this.name = name;
    }
    
    /**
     * Wraps the single description text in a new Descriptions, which replaces the empty default.
     */
    public
    TModel (String name, String tModelKey, String description)
    {
        this.name = name;
        this.tModelKey = tModelKey;
        this.descriptions = new Descriptions (new Description(description));
    }
    
    public String
    toString ()
    {
        try
        {
            IWriter writer = new LiteralWriter (new Element("TModel"));
            write (writer);
            return writer.getElement().toString();
        }
        catch (IOException except)
        {
            return except.toString();
        }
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
    setName (String name)
    {
        this.name = name;
    }
    
    public String
    getName ()
    {
        return this.name;
    }
    
    public void
    setAuthorizedName (String authorizedName)
    {
        this.authorizedName = authorizedName;
    }
    
    public String
    getAuthorizedName ()
    {
        return this.authorizedName;
    }
    
    /**
     * Sets and gets the siteOperator field, which write and read map to the operator attribute.
     */
    public void
    setOperator (String siteOperator)
    {
        this.siteOperator = siteOperator;
    }
    
    public String
    getOperator()
    {
        return this.siteOperator;
    }
    
    public void
    setOverview (Overview overview)
    {
        this.overview = overview;
    }
    
    public Overview
    getOverview ()
    {
        return this.overview;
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
    addIdentifier (Identifier identifier)
    {
        identifiers = (Identifier[])ArrayUtil.addElement (identifiers, identifier);
    }
    
    public void
    removeIdentifier (Identifier identifier)
    {
        identifiers = (Identifier[])ArrayUtil.removeElement (identifiers, identifier);
    }
    
    public Identifier[]
    getIdentifiers ()
    {
        return this.identifiers;
    }
        
    public void
    addCategory (Category category)
    {
        categories = (Category[]) ArrayUtil.addElement (categories, category);
    }
    
    public void
    removeCategory (Category category)
    {
        categories = (Category[]) ArrayUtil.removeElement (categories, category);
    }
     
    public Category[]
    getCategories ()
    {
        return categories;
    }
    
    /**
     * Writes a tModel element and reassigns writer to it, so all later writes nest inside. The
     * order is attributes, name, descriptions, overview, identifiers, then categories, and the
     * identifier and category lists are skipped when empty.
     */
    public void
    write (IWriter writer)
        throws IOException
    {
        writer = writer.writeElement ("tModel");
        writer.writeAttribute ("tModelKey", tModelKey);
        if (authorizedName != null)
        {
            writer.writeAttribute ("authorizedName", authorizedName);
        }
        if (siteOperator != null)
        {
            writer.writeAttribute ("operator", siteOperator);
        }
        writer.writeString ("name", name);
        
        descriptions.write (writer);
        
        if (overview != null)
        {
            overview.write (writer);
        }
        
        if (identifiers.length > 0)
        {
            Identifier.writeList (writer, identifiers);
        }
        
        if (categories.length > 0)
        {
            Category.writeList (writer, categories);
        }
    }
    
    /**
     * Fills this model from a tModel element and overwrites every field except descriptions and
     * overview. Those two keep their current values when the element has no description or
     * overviewDoc child.
     */
    public void
    read (IReader reader)
        throws IOException
    {   
        tModelKey      = reader.readAttributeValue ("tModelKey");
        authorizedName = reader.readAttributeValue ("authorizedName");
        siteOperator   = reader.readAttributeValue ("operator");
        name           = reader.readString("name");
        
        Elements descElements = reader.readElements ("description");
        if (descElements.hasMoreElements())
        {
            descriptions = new Descriptions (descElements);    
        }
        
        // An Overview is built only when an overviewDoc child exists.
        IReader owReader = reader.getReader ("overviewDoc");
        if (owReader != null)
        {
            overview = new Overview();
            overview.read (owReader);
        }
        
        // The Identifier class is resolved once and cached in identifierClass; both lists read
        // here replace the current arrays.
        identifiers = (Identifier[])UDDIUtil.readList
            (reader.getReader("identifierBag"), 
             identifierClass==null ? (identifierClass = classForName("electric.uddi.Identifier")) : identifierClass);
        
        categories = (Category[])UDDIUtil.readList 
            (reader.getReader("categoryBag"),    
             categoryClass==null ? (categoryClass = classForName("electric.uddi.Category")) : categoryClass);
    }
    
    /**
     * Returns each child's text as a key, in document order, so a reader over a bag with two
     * children yields two keys. A null reader gives an empty array, not null.
     */
    public static String[] 
    readKeyList (IReader reader)
    {
        if (reader == null)
        {
            return new String[0];
        }
        else
        {
            IReader[] readers = reader.getReaders ();
            String[] keys = new String[readers.length];
            for (int i=0; i<readers.length; i++)
            {
                keys[i] = readers[i].readString();
            }
            return keys;
        }
    }
    
    /**
     * Writes one tModelBag element with a tModelKey child for each key, so an empty array still
     * produces an empty tModelBag.
     */
    public static void
    writeKeyList (IWriter writer, String[] keys)
    {
        writer = writer.writeElement ("tModelBag");
        for (int i=0; i<keys.length; i++)
        {
            writer.writeString ("tModelKey", keys[i]);
        }
    }
    
    static Class categoryClass;
    static Class identifierClass;
     
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so read does not have
     * to declare ClassNotFoundException.
     */
    static Class 
    classForName (String name)
    {
        try
        {
            return Class.forName (name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError (e.getMessage());
        }
    } 
}
