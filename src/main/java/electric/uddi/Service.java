/*
 * Holds one registry business service (its keys, name, descriptions, binding templates and
 * categories) and converts it to and from a businessService XML element through the IWriter and
 * IReader interfaces. The service shares its serviceKey with its bindings: setServiceKey,
 * addBinding and read each push the service's current key into the bindings they touch, so read
 * must take the key before it adds bindings. write emits bindings either in full or as key-only
 * references, and toString uses the full form. read looks up the Binding and Category classes by
 * name once and caches them in static fields.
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
 * The entityService structure is the second layer of information and is the core data element used to 
 * classify business services. entityService structures contain groupings of Web Services.
 */
public final
class Service implements ISerializable, INamed, ICategorized
{
    /**
     * Both keys start as empty strings, so a new service writes empty key attributes until a key
     * is set or read.
     */
    String       businessKey = "";               /** UUID for the business that offers the service */
    String       serviceKey = "";                /** UUID for the service */
    /**
     * Has no default and stays null until a constructor, setName or read sets it.
     */
    String       name;                           /** human readable name */
    Descriptions descriptions = new Descriptions();   /** short description of the service */
    /**
     * Both arrays start empty rather than null, so the length checks in write and the loops in
     * setServiceKey, getBinding and removeBinding work on a new instance.
     */
    Binding[]    bindings = new Binding[0];      /** list of bindingTemplate elements */
    Category[]   categories = new Category[0];   /** list of category elements */
    
    public
    Service ()
    {
    }
    
    public
    Service (String name)
    {
        this.name = name;
    }
    
    /**
     * Copy constructor that assigns the same references: the new service shares the other's
     * Descriptions object and its binding and category arrays. It does not re-key the bindings.
     */
    public
    Service (Service service)
    {
        this.businessKey  = service.businessKey;
        this.serviceKey   = service.serviceKey;
        this.name         = service.name;
        this.descriptions = service.descriptions;
        this.bindings     = service.bindings;
        this.categories   = service.categories;
    }
    
    /**
     * Serializes the detailed form into a throwaway Service element and returns its XML text; an
     * IOException is returned as its own text instead of being thrown.
     */
    public String
    toString ()
    {
        try
        {
            IWriter writer = new LiteralWriter (new Element("Service"));
            write (writer, true);
            return writer.getElement().toString();
        }
        catch (IOException except)
        {
            return except.toString();
        }
    }
    
    /**
     * Re-keys every binding already held, so each binding carries its service's key; bindings
     * added later get the key through addBinding.
     */
    public void
    setServiceKey (String serviceKey)
    {
        this.serviceKey = serviceKey;
        for (int i=0; i<bindings.length; i++)
        {
            bindings[i].setServiceKey (serviceKey);
        }
    }
    
    public String
    getServiceKey ()
    {
        return this.serviceKey;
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
    setBusinessKey (String businessKey)
    {
        this.businessKey = businessKey;
    }
    
    public String
    getBusinessKey ()
    {
        return this.businessKey;
    }
    
    /**
     * Stamps the binding with this service's current key before appending it; if the key changes
     * later, setServiceKey updates the binding again.
     */
    public void
    addBinding (Binding binding)
    {
        binding.setServiceKey (serviceKey);
        bindings = (Binding[])ArrayUtil.addElement (bindings, binding);
    }
    
    /**
     * Removes by binding object, unlike the overload below, which matches on bindingKey.
     */
    public void
    removeBinding (Binding binding)
    {
        bindings = (Binding[])ArrayUtil.removeElement (bindings, binding);
    }
    
    /**
     * Removes only the first binding whose key equals bindingKey, then stops. A null bindingKey
     * throws NullPointerException as soon as one binding is held, while a binding with a null key
     * simply never matches.
     */
    public void
    removeBinding (String bindingKey)
    {
        for (int i=0; i<bindings.length; i++)
        {
            if (bindingKey.equals (bindings[i].getBindingKey()))
            {
                bindings = (Binding[])ArrayUtil.removeElementAt (bindings, i);
                return;
            }
        }
    }
    
    public Binding[]
    getBindings ()
    {
        return this.bindings;
    }
    
    /**
     * Linear search by key that returns null when nothing matches; as with removeBinding, a null
     * bindingKey throws NullPointerException if any binding is held.
     */
    public Binding
    getBinding (String bindingKey)
    {
        for (int i=0; i<bindings.length; i++)
        {
            if (bindingKey.equals (bindings[i].getBindingKey()))
            {
                return bindings[i];
            }
        }
        return null;
    }
        
    /**
     * Takes the array as given and, unlike addBinding and setServiceKey, does not set the service
     * key on the new bindings.
     */
    public void
    setBindings (Binding[] bindings)
    {
        this.bindings = bindings;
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
     * The ISerializable entry point writes the short form, in which bindings appear only as key
     * references.
     */
    public void
    write (IWriter writer) 
        throws java.io.IOException
    {
        write (writer, false);
    }
    
    public void
    write (IWriter writer, boolean detailed)
        throws java.io.IOException
    {
        // writer is reassigned to the new businessService child, so every later write in this
        // method nests inside it.
        writer = writer.writeElement ("businessService");
        writer.writeAttribute ("serviceKey",   serviceKey);
        writer.writeAttribute ("businessKey", businessKey);
        writer.writeString    ("name",        name);
        
        descriptions.write (writer);
            
        // The bindingTemplates element is left out entirely when there are no bindings; categories
        // are handled the same way below.
        if (bindings.length > 0)
        {
            IWriter bindingsWriter = writer.writeElement ("bindingTemplates");
            for (int i=0; i<bindings.length; i++)
            {
                // Detailed output lets each Binding write itself; otherwise each bindingTemplate
                // carries only its bindingKey attribute.
                if (detailed)
                {
                    bindings[i].write (bindingsWriter);
                }
                else
                {
                    IWriter bindingWriter = bindingsWriter.writeElement ("bindingTemplate");
                    bindingWriter.writeAttribute ("bindingKey", bindings[i].getBindingKey());
                }
            }
        }
            
        if (categories.length > 0)
        {
            Category.writeList (writer, categories);
        }
    }
    
    /**
     * Fills this service from a businessService element; serviceKey is read first so that
     * addBinding stamps each loaded binding with it.
     */
    public void read (IReader reader)
        throws java.io.IOException
    {
        serviceKey  = reader.readAttributeValue ("serviceKey");
        businessKey = reader.readAttributeValue ("businessKey");
        name        = reader.readString ("name");
        
        Elements descElements = reader.readElements ("description");
        // Descriptions are replaced only when at least one description element exists; otherwise
        // the current Descriptions object is kept.
        if (descElements.hasMoreElements())
        {
            descriptions = new Descriptions (descElements);
        }
        
        IReader bindingsReader = reader.getReader ("bindingTemplates");
        // The Binding class is resolved on the first read and cached in bindingClass for later
        // ones.
        Binding[] bindingList = (Binding[])UDDIUtil.readList 
            (bindingsReader, bindingClass==null ? (bindingClass = classForName("electric.uddi.Binding")) : bindingClass);
            
        // Loaded bindings go through addBinding, so they are appended to any bindings already
        // present instead of replacing them, and each gets the serviceKey read above.
        for (int i=0; i<bindingList.length; i++)
        {
            addBinding (bindingList[i]);
        }
        
        IReader catReader = reader.getReader ("categoryBag");
        // Unlike bindings, the read categories replace the current array outright.
        categories = (Category[]) UDDIUtil.readList 
            (catReader, categoryClass==null ? (categoryClass = classForName("electric.uddi.Category")) : categoryClass);
    }
    
    static Class bindingClass;
    static Class categoryClass;
    
    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so read need not
     * declare ClassNotFoundException.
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
