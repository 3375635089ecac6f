package electric.xml.io;

import electric.xml.Element;

/**
 * Builds a Type from a Java class, from a schema element, or from a namespace and name; Mappings
 * returns null when nothing matches.
 */
public interface ITypeFactory
{
   /**
    * creates a new type for the class
    *
    */
   Type newType( Types types, Class javaClass );

   /**
    * creates a new type for the element
    * 
    */
   Type newType( Types types, String namespace, String name, Element element ) throws SchemaException;

   /**
    * creates a new type for the name
    *
    */
   Type newType( Types types, String namespace, String name );
   
}
