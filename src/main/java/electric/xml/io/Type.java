package electric.xml.io;

import electric.util.INamed;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * Base of all mapped types. It holds the schema name, the Java class and the Types registry used
 * to find other types. Subclasses supply writeObject and readObject.
 */
public abstract class Type implements INamed
{
   public Types types;

   public String namespace;

   public String name;

   public String javaName;

   public Class javaClass;

   //
   // methods
   //
   public Type() { }

   /**
    * Goes through setJavaClass so javaName follows the class.
    */
   public Type(String namespace, String name, Class javaClass) 
   {
      this.namespace = namespace;
      this.name = name;
      setJavaClass( javaClass );
   }  

   /**
    * sets the types factory for creating and managing this type
    *
    */
   public void setTypes( Types types )
   {
      this.types = types;
   }
  
   /**
    * gets the schema namespace for this type
    *
    */
   public String getNamespace()
   {
      return namespace;
   }

   public void setNamespace( String namespace )
   {
      this.namespace = namespace;
   }

   public String getName()
   {
      return name;
   }
   
   public void setName(String name)
   {
      this.name = name;
   }

   /**
    * gets the namespace-qualified name
    */
   public String getQName()
   {
      // Namespace "urn:a" with name "B" gives "urn:a:B". Namespaces may contain colons, so the
      // first colon does not separate the parts.
      return "" + namespace + ":" + name;
   }

   public String getJavaName()
   {
      return javaName;
   }

   public void setJavaName(String javaName)
   {
      this.javaName = javaName;
   }

   /**
    * gets the java class for this type or null if it can't be loaded
    *
    */
   public synchronized Class getJavaClass()
   {
      // A failed load leaves javaClass null, and the load is tried again on the next call.
      if (javaClass == null)
      {
         try
         {
            javaClass = Reflect.getClass(getClass(), getJavaName());
         }
         catch( ClassNotFoundException e )
         {
            // nothing
         }
      }
      return javaClass;
   }

   public void setJavaClass(Class javaClass)
   {
      this.javaClass = javaClass;
      // A null class leaves javaName unchanged.
      if (javaClass != null)
      {
         this.javaName = javaClass.getName();
      }
   }


   //
   // object methods
   //

   /**
    * if this is a wrapper type, this method adds wrapped class depends to the depends table 
    * (e.g. arrays to their component types)
    */
   public void addDependencies( Vector depends )
   { 
   }   

   /**
    * initialization code for type
    *
    */
   public void init()
   {      
   }

   /**
    * indicates whether objects of this type may contain recursive graphs
    *
    */
   public boolean isMultiReference()
   {
      return true;
   }   

   /**
    * Writes the schema definition for this object's class.
    *
    *@param parent the element to write the schema into
    */
   public void writeSchema(Element parent)
   {
   }
   
   /**
    * Writes the schema definition for this object's class.
    *
    *@param parent the element to write the schema into
    *@param definition if true, write a schema definition; otherwise, write the element
    */
   public void writeSchema(Element parent, boolean definition)
   {
      // The definition flag is ignored unless a subclass overrides this.
      writeSchema( parent );
   }
    
   /**
    * reads a schema element
    *
    * @param schema the schema element
    * @exception SchemaException if the schema can't be read
    */
   public void readSchema(Element schema) throws SchemaException
   {  
   }      

   /**
    * writes the java class for this type
    *
    */
   public void writeJava( PrintWriter out )
   {
   }

   /**
    * gets the namespace qualified name for the object
    *
    * @param element the element the name is used in
    */
   public String getName(Element element)
   {
      // if the namespace is the default namespace in scope at the element
      if (namespace.equals(element.getNamespace("")))
      {
         // A null namespace throws NullPointerException. A match with the element's default
         // namespace needs no prefix.
         return name;
      }

      // get the prefix for this namespace
      String prefixes[] = element.getNamespacePrefixes(namespace);
      // if there's one, use it
      if (prefixes.length > 0)
      {
         return prefixes[0]+":"+name;
      }
      else
      {
         // No prefix is bound yet, so one is made from the attribute count and declared on this
         // element. For example, an element with 2 attributes gives "ns2:" + name.
         StringBuffer s = new StringBuffer();
         s.append("ns");
         s.append(element.getAttributes().size());
         String prefix = s.toString();
         // declare the namespace on the current element
         element.setNamespace(prefix, namespace);
         return prefix+":"+name;
      }
   }

   /**
    * gets the namespace qualified name for this java class
    *
    * @param element the element the name is used in
    */
   public String getName(Element element, Class javaClass)
   {
      return getType(javaClass).getName(element);
   }

   /**
    * gets the type for the specified java class
    */
   public Type getType( Class javaClass )
   {
      // Requires setTypes first; with types null this throws NullPointerException.
      return types.getTypeForJavaClass( javaClass );
   }

   /**
    * writes an object
    *
    */
   public abstract void writeObject(IWriter out, Object object) throws IOException;

   /**
    * reads an object
    *
    */
   public abstract void readObject(IReader in, Value value) throws IOException;

}
