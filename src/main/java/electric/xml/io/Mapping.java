package electric.xml.io;

import electric.util.reflect.Reflect;

/**
 * One class mapping registered through Mappings.
 */
public class Mapping
{
   String javaName;
   String namespace;
   String name;
   String typeName;
   
   //
   // methods
   //
   public Mapping( String javaName, String namespace, String name, String typeName )
   {
      this.javaName = javaName;
      this.namespace = namespace;
      this.name = name;
      this.typeName = typeName;
   }   

   /**
    * creates a new type for this mapping
    *
    */
   public Type newType(Types types)
   {
      // The type class needs an accessible no-argument constructor. Any failure, including a class
      // that is not a Type, is printed and thrown on with its cause.
      try
      {
         // create type instance
         Type type = (Type)Reflect.getClass( getClass(), typeName ).newInstance();

         // initialize
         type.setTypes( types );
         type.setNamespace( namespace );
         type.setName( name );
         type.setJavaName( javaName );         
         return type;
      }
      catch( Exception e )
      {
         e.printStackTrace();
         throw new IllegalStateException( "cannot make type " + typeName + " for " + javaName, e );
      }
   }   
}
