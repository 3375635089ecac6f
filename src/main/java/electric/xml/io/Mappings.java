package electric.xml.io;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.ParseException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class Mappings implements ITypeFactory, ISchemaConstants
{
   /**
    * Every static mapClass call adds to this single instance, so class mappings are shared
    * process-wide.
    */
   static final Mappings mappingFactory = new Mappings();
   /**
    * Hashtable rejects null keys and values, so a null package or namespace passed to mapPackage
    * throws NullPointerException.
    */
   static final Hashtable namespaceToPackage = new Hashtable(); // key is namespace
   static final Hashtable packageToNamespace = new Hashtable(); // key is package
   static final Hashtable javaNameToSchema = new Hashtable(); // key is java name
   static String defaultPackage; 
   /**
    * Lookups scan this in insertion order and stop at the first match. Registering the same Java
    * name or schema name again never replaces the earlier entry.
    */
   Mapping mappings[] = new Mapping[ 0 ];

   static Class typesClass;
   static Class complexTypeClass;
   
   //
   // methods
   //
   /**
    * maps the schema namespace to the specified java package name
    */
   public static void mapPackage( String packageName, String namespace )
   {
      namespaceToPackage.put( namespace, packageName );
      packageToNamespace.put( packageName, namespace );
   }

   /**
    * sets the default java package name for any java package names not explicitly mapped.  Calling
    * this method with a null value will clear the default package name.
    *
    */
   public static void setDefaultPackage( String packageName )
   {   
      // A non-null default wins over the custom prefix in getPackage for every namespace not
      // registered with mapPackage.
      defaultPackage = packageName;
   }
   
   /**
    * gets the current default java package.  Returns null if the default package has not
    * been set.
    */
   public static String getDefaultPackage()
   {
      return defaultPackage;
   }

   /**
    * gets the java package name for the namespace
    */
   public static String getPackage( String namespace )
   {
      // use namespace to package table for mapping
      String packageName = (String)namespaceToPackage.get( namespace );
      // A null namespace throws NullPointerException from the Hashtable lookup. Precedence is
      // explicit mapping, then default package, then the custom prefix. Under the prefix, the
      // remainder loses its last character, the slash added by getNamespace: prefix + "foo.bar/"
      // gives "foo.bar".
      if (packageName != null)
      {
         return packageName;
      }
      else
      {
         // otherwise use default package name
         if (defaultPackage != null)
         {
            return defaultPackage;
         }
         else
         {
            // check custom package namespace
            if (namespace.equals( "http://www.themindelectric.com/package/" )) return null;
            else 
            if (namespace.startsWith( "http://www.themindelectric.com/package/" ))
            {
               // use the remainder of the namespace as the package name
               return namespace.substring( "http://www.themindelectric.com/package/".length(), namespace.length()-1 );
            }
            else 
            {
               // Such a namespace has no package, so getJavaName returns the bare local name.
               return null;
            }
         }
      }
   }

   /**
    * gets the schema namespace for the java package
    */
   public static String getNamespace( String packageName )
   {
      // A null package stands for the unnamed package. It maps to the bare prefix, which
      // getPackage turns back into null.
      if (packageName == null)
      {
         return "http://www.themindelectric.com/package/";
      }
      else
      {
         // use package to namespace table for mapping
         String namespace = (String)packageToNamespace.get( packageName );
         // Unmapped "foo.bar" becomes prefix + "foo.bar/", which getPackage decodes as long as no
         // default package is set.
         if (namespace != null)
         {
            return namespace;
         }
         else
         {
            // otherwise use custom package namespace
            return "" + "http://www.themindelectric.com/package/" + packageName + "/";
         }
      }
   }

   /**
    * gets the java class name for the schema namespace and name
    */
   public static String getJavaName( String namespace, String name )
   {
      // get the local java name
      String localName = Strings.asJavaName(name);
      
      // get the package name
      String packageName = getPackage( namespace );
      
      // add a package prefix
      return packageName == null ? localName : packageName + "." + localName;  
   }
   
   
   /**
    * maps the java class to the type class
    */
   public static void mapClass( Class javaClass, Class typeClass )
   {
      mapClass( javaClass.getName(), typeClass.getName() );      
   }

   /**
    * maps the java class to the type class
    */
   public static void mapClass( String javaClassName, String typeName )
   {
      // get the java package
      String packageName = Strings.getJavaPackage( javaClassName );
      
      // get the local class name
      String localName = Strings.getLocalJavaName( javaClassName );

      // map the namespace for this package name         
      if (packageName == null)
      {
         // The namespace comes straight from the package, and mapPackage entries are not
         // consulted. Package "foo" gives prefix + "foo/".
         mapClass( javaClassName, "http://www.themindelectric.com/package/", localName, typeName );
      }
      else
      {
         mapClass( javaClassName, "" + "http://www.themindelectric.com/package/" + packageName + "/", localName, typeName );
      }
   }

   /**
    * adds a mapping from the java class to the schema name and type class
    *
    *@param javaClass - the java class
    *@param namespace - the schema namespace
    *@param name - the schema type name
    *@param typeClass - the type class used for the mapped name
    */
   public static void mapClass( Class javaClass, String namespace, String name, Class typeClass )
   {
      mapClass( javaClass.getName(), namespace, name, typeClass.getName() );
   }

   /**
    * adds a mapping from the java class to the schema name and type class
    *
    *@param javaName - the java class name
    *@param namespace - the schema namespace
    *@param name - the schema type name
    *@param typeName - the class name of the type used for the mapped name
    */
   public static void mapClass( String javaName, String namespace, String name, String typeName )
   {
      mappingFactory.addMapping( javaName, namespace, name, typeName);
   }

   /**
    * adds a mapping from the java class to the schema name and type class
    * 
    *@param javaName - the java class name
    *@param namespace - the schema namespace
    *@param name - the schema type name
    *@param typeName - the class name of the type used for the mapped name
    */
   public void addMapping( String javaName, String namespace, String name, String typeName )
   {
      Mapping mapping = new Mapping(javaName, namespace, name, typeName);
      mappings = (Mapping[])ArrayUtil.addElement(mappings, mapping);
   }

   /**
    * reads the mappings from the resource or file
    * 
    *@param mappingsFile - the resource or file containing the mappings
    */
   public static void readMappings( String mappingsFile ) throws IOException, ParseException
   {
      // The name is first tried as a class-path resource relative to the package of Types, where a
      // leading slash makes it absolute. Then it is tried as a file path, and a missing file
      // throws FileNotFoundException.
      InputStream in = (typesClass == null ? (typesClass = classForName("electric.xml.io.Types")) : typesClass).getResourceAsStream( mappingsFile );

      // otherwise load from the file system
      if (in == null)
      {
         in = new FileInputStream( mappingsFile );
      }
      
      Document document;
      try
      {
         document = new Document( in );
      }
      finally
      {
         in.close();
      }

      Elements mappings = document.getRoot().getElements();
      // Entries are applied in document order, so a package entry must precede class entries that
      // take their namespace from getNamespace. Elements with other names are ignored.
      while (mappings.hasMoreElements())
      {
         // get the class mapping
         Element mapping = mappings.next();
         
         if (mapping.getName().equals( "package" ))
         {
            // map the package
            readPackageMapping( mapping );
         }
         else 
         if (mapping.getName().equals( "default-package" ))
         {
            // map the default package
            readDefaultPackageMapping( mapping );
         }            
         else
         if (mapping.getName().equals( "class" ))
         {
            // map the class
            readClassMapping( mapping );
         }
         else
         if (mapping.getName().equals( "schema" ))
         {
            // map a schema to a class
            readSchemaMapping( mapping );
         }
      }
   }

   static void readPackageMapping( Element mapping )
   {
      mapPackage( mapping.getAttributeValue("java"), mapping.getAttributeValue("namespace") );
   }
   
   static void readDefaultPackageMapping( Element mapping)
   {
      setDefaultPackage( mapping.getAttributeValue("java") );
   }
   
   static void readClassMapping( Element mapping )
   {
      // get the javaName
      String javaName = mapping.getAttributeValue("java");
      
      // get the schema name
      String name = mapping.getAttributeValue("name");
      if (name == null)
      {
         name = Strings.getLocalJavaName( javaName );
      }

      // get the namespace
      String namespace = mapping.getAttributeValue("namespace");
      // Uses getNamespace, so package entries read earlier in the same file apply.
      if (namespace == null)
      {
         String packageName = Strings.getJavaPackage( javaName );
         namespace = getNamespace( packageName );
      }

      // get the type name
      String typeName = mapping.getAttributeValue("type");
      if (typeName == null)
      {
         typeName = (complexTypeClass == null ? (complexTypeClass = classForName("electric.xml.io.complex.ComplexType")) : complexTypeClass).getName();
      }
      
      // now add the class mapping
      mapClass( javaName, namespace, name, typeName );
   }
   
   /**
    * The whole schema element is kept for getSchema. A later schema for the same class replaces
    * the stored element, but the first class mapping still wins in newType.
    */
   static void readSchemaMapping( Element schema )
   {
      // extract type information
      String namespace = schema.getAttributeValue("targetNamespace");
      Element complexType = schema.getElement("complexType");
      String name = complexType.getAttributeValue("name");
      String javaClassName = complexType.getAttributeValue("class");

      // remember the schema for this java class name
      javaNameToSchema.put( javaClassName, schema );

      // now add the class mapping
      mapClass( javaClassName, namespace, name, (complexTypeClass == null ? (complexTypeClass = classForName("electric.xml.io.complex.ComplexType")) : complexTypeClass).getName() );
   }

   /**
    * gets the schema element by java class name
    */
   public static Element getSchema( String javaClassName )
   {
      return (Element)javaNameToSchema.get( javaClassName );
   }
   
   //
   // ITypeFactory implementation
   //

   /**
    * creates a new type for the class
    *
    */
   public Type newType( Types types, Class javaClass )
   {
      // loop through the mappings
      for (int i=0; i<mappings.length; i++)
      {
         // Matches Class.getName, so a nested class uses its binary name, e.g. "foo.Outer$Inner".
         if (mappings[i].javaName.equals( javaClass.getName() ))
         {
            // create the type
            Type type = mappings[i].newType(types);
            type.setJavaClass(javaClass);
            type.init();
            return type;
         } 
      }
      return null;      
   }     
   
   /**
    * creates a new type for the element
    * 
    */
   public Type newType( Types types, String namespace, String localName, Element element ) throws SchemaException
   {
      if (localName == null)
      {
         localName = element.getAttributeValue( "name" );
      }
      if (localName == null) return null;
      
      // loop through the mappings
      for (int i=0; i<mappings.length; i++)
      {
         // Only exact string matches count; a null namespace argument never matches.
         if (mappings[i].namespace.equals( namespace ) && mappings[i].name.equals( localName ))
         {
            // create the type
            Type type = mappings[i].newType(types);
            // The schema is read before init, so init sees the parsed definition.
            type.readSchema(element);
            type.init();
            return type;
         } 
      }
      return null;      
   }

   /**
    * creates a new type for the name
    */
   public Type newType( Types types, String namespace, String localName )
   {
      // loop through the mappings
      for (int i=0; i<mappings.length; i++)
      {
         if (mappings[i].namespace.equals( namespace ) && mappings[i].name.equals( localName ))
         {
            // create the type
            Type type = mappings[i].newType(types);
            // initialize
            type.init();
            return type;
         } 
      }
      return null;      
   }   
   
   //
   // internal methods
   //
   static Class classForName( String className )
   {
      try
      {
         return Class.forName( className );
      }
      catch (ClassNotFoundException e)
      {
         // Rethrown as an Error so callers need not declare ClassNotFoundException.
         throw new NoClassDefFoundError( e.getMessage() );
      }
   }
}
