/*
 * Maps Java classes and qualified schema names to Type objects through two hashtables that are
 * filled lazily. The constructor preloads the simple types under all three schema namespaces, but
 * maps Java classes only for the chosen version. A lookup that misses the tables asks each factory
 * in turn and passes the result through addType. addType keeps the class table, the name table and
 * the namespaces consistent. The public lookups are synchronized on the registry.
 */
package electric.xml.io;

import electric.xml.Element;
import electric.xml.io.array.ArrayType;
import electric.xml.io.array.ArrayTypeFactory;
import electric.xml.io.complex.ComplexTypeFactory;
import electric.xml.io.serialize.SerializeType;
import electric.xml.io.serialize.SerializeTypeFactory;
import electric.xml.io.simple.AnyType;
import electric.xml.io.simple.BooleanType;
import electric.xml.io.simple.ByteArrayType;
import electric.xml.io.simple.ByteType;
import electric.xml.io.simple.CharType;
import electric.xml.io.simple.DoubleType;
import electric.xml.io.simple.FloatType;
import electric.xml.io.simple.HexType;
import electric.xml.io.simple.IntType;
import electric.xml.io.simple.LongType;
import electric.xml.io.simple.ShortType;
import electric.xml.io.simple.StringType;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The registry that picks the Type for a Java class or a schema name. The built-in simple types
 * are known under every XML schema namespace; other types are made by the factories, in order,
 * and every type a factory makes is added to the namespaces of this registry.
 */
public final class Types implements ISchemaConstants
{
   /**
    * Mappings come first and complex types last, since ComplexTypeFactory takes any class. Arrays
    * come before serialize because every Java array is Serializable.
    */
   static final ITypeFactory[] factories = { Mappings.mappingFactory, new ArrayTypeFactory(), new SerializeTypeFactory(), new ComplexTypeFactory() };
   /**
    * Built on the first call to getDefaultTypes and shared after that.
    */
   static Types defaultTypes;

   /**
    * The schema namespace whose simple types the Java classes are mapped to.
    */
   String version;
   Namespaces namespaces = new Namespaces();
   Hashtable classToType = new Hashtable(); // key is java class
   /**
    * Keys are the namespace and the local name joined by a colon, as built in getType(namespace,
    * name).
    */
   Hashtable qnameToType = new Hashtable(); // key is namespace:name

   static
   {
      // the collection classes are mapped to their types by a class-path map file
      try
      {
         // Runs once when the class loads; a failure is only printed, so the registry still works
         // without those mappings.
         Mappings.readMappings( "collections.map" );
      }
      catch( Exception e )
      {
         e.printStackTrace();
      }
   }

   //
   // methods
   //
   /**
    * creates a registry whose java classes map to the simple types of the schema namespace
    * version
    */
   public Types( String version )
   {
      this.version = version;
      // Lined up index by index with the simple array below: slot 5 pairs Integer with IntType,
      // and the null slots have no wrapper class.
      Class[] wrappers = { null, Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class, null, null, null };

      for( int i = 0; i < XSDS.length; i++ )
      {
         AnyType anyType = new AnyType( XSDS[ i ] );
         Type[] simple = { anyType, new BooleanType( XSDS[ i ] ), new ByteType( XSDS[ i ] ), new CharType( XSDS[ i ] ), new ShortType( XSDS[ i ] ), new IntType( XSDS[ i ] ), new LongType( XSDS[ i ] ), new FloatType( XSDS[ i ] ), new DoubleType( XSDS[ i ] ), new StringType( XSDS[ i ] ), new ByteArrayType( XSDS[ i ] ), new HexType( XSDS[ i ] ) };
         for( int j = 0; j < simple.length; j++ )
         {
            simple[ j ].setTypes( this );
            qnameToType.put( simple[ j ].getQName(), simple[ j ] );
            // Only the requested version maps classes, so int.class resolves to the chosen
            // schema's int type, while the int names of all three namespaces still resolve by
            // name.
            if( XSDS[ i ].equals( version ) )
            {
               // primitives and their wrappers share a type
               classToType.put( simple[ j ].javaClass, simple[ j ] );
               if( wrappers[ j ] != null )
                  classToType.put( wrappers[ j ], simple[ j ] );
            }
         }

         // The array and java types are registered once, under the requested version only.
         if( XSDS[ i ].equals( version ) )
         {
            // soapenc:Array takes its item type from each instance's arrayType
            Type array = new ArrayType( anyType );
            array.setTypes( this );
            qnameToType.put( array.getQName(), array );
            // electric:java takes its class from each instance's class attribute
            Type java = new SerializeType( this, "http://www.vendor.example/", "java", Object.class );
            qnameToType.put( java.getQName(), java );
         }
      }
   }

   /**
    * returns the shared registry for the 2001 XML schema namespace
    */
   public static synchronized Types getDefaultTypes()
   {
      // Checked under the class lock, so two first callers cannot build two registries.
      if( defaultTypes == null )
         defaultTypes = new Types( "http://www.w3.org/2001/XMLSchema" );

      return defaultTypes;
   }

   public String getVersion()
   {
      return version;
   }

   public Namespaces getNamespaces()
   {
      return namespaces;
   }

   /**
    * returns the type for the java class, made by the factories the first time
    */
   public synchronized Type getTypeForJavaClass( Class javaClass )
   {
      Type type = (Type)classToType.get( javaClass );
      if( type != null )
         return type;

      // a type read from a schema for this class serves it too
      for( Enumeration e = qnameToType.elements(); e.hasMoreElements(); )
      {
         type = (Type)e.nextElement();
         // Matches on the class name recorded by a type read from a schema, so a class loaded
         // later still finds that type; the type is then bound to the class and cached.
         if( javaClass.getName().equals( type.javaName ) )
         {
            type.setJavaClass( javaClass );
            classToType.put( javaClass, type );
            return type;
         }
      }

      type = null;
      // The first factory that returns non-null wins, so the order of factories decides priority,
      // and the loop stops as soon as type is set.
      for( int i = 0; type == null && i < factories.length; i++ )
         type = factories[ i ].newType( this, javaClass );

      // registered before anyone asks for its contents, so recursive classes find it
      classToType.put( javaClass, type );
      return addType( type );
   }

   /**
    * returns the type for a name of the form namespace:name, or null if it is unknown
    */
   public Type getTypeForQName( String qname )
   {
      if( qname == null )
         return null;

      // namespaces contain colons, so the last one separates the name
      int index = qname.lastIndexOf( ':' );
      // Without a colon the namespace is empty: "int" is looked up as ":int", while "urn:x:Point"
      // splits into "urn:x" and "Point".
      return getType( index < 0 ? "" : qname.substring( 0, index ), qname.substring( index + 1 ) );
   }

   /**
    * returns the type for a prefixed name such as xsd:int, resolved in the scope of the element
    */
   public Type getType( Element element, String name )
   {
      return getTypeForQName( element.getQName( name ) );
   }

   /**
    * returns the type for the namespace and name, or null if it is unknown
    */
   public synchronized Type getType( String namespace, String name )
   {
      // A miss is never stored, so an unknown name asks every factory again on each call.
      Type type = (Type)qnameToType.get( namespace + ":" + name );
      if( type != null )
         return type;

      for( int i = 0; type == null && i < factories.length; i++ )
         type = factories[ i ].newType( this, namespace, name );

      return type == null ? null : addType( type );
   }

   /**
    * makes and registers the type defined by the schema element; a null name is taken from the
    * element
    */
   public synchronized Type getType( String namespace, String name, Element element ) throws SchemaException
   {
      // No cache check is made here: the element always goes to the factories, and addType settles
      // any clash with a type already known for the same class.
      Type type = null;
      for( int i = 0; type == null && i < factories.length; i++ )
         type = factories[ i ].newType( this, namespace, name, element );

      return type == null ? null : addType( type );
   }

   //
   // internal methods
   //
   /**
    * registers a new type by name and class and adds it to its namespace. If the class already has
    * a type, that one is kept and returned.
    */
   Type addType( Type type )
   {
      // A type with no Java class yet is registered by name and namespace only, and the class
      // table is left alone.
      Type known = type.javaClass == null ? null : (Type)classToType.get( type.javaClass );
      if( known != null && known != type )
      {
         // The new name then points at the existing type and the new object is dropped, so one
         // class never has two types; the dropped object is not added to any namespace.
         qnameToType.put( type.getQName(), known );
         return known;
      }

      if( type.javaClass != null )
         classToType.put( type.javaClass, type );

      qnameToType.put( type.getQName(), type );
      namespaces.add( type.getNamespace(), type );
      return type;
   }
}
