/*
 * Creates ComplexType instances three ways: from a Java class, from a complexType schema element,
 * or from a namespace and name that encode a Java class. Class namespaces are the library's
 * package prefix followed by the package name and a slash, and the third method reverses that
 * mapping and then defers to the first.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.ITypeFactory;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;

final public class ComplexTypeFactory implements ITypeFactory, ISchemaConstants
  {
    public ComplexTypeFactory()
      {
      }

    public Type newType( Types types, Class javaClass )
      {
        String packageName = Strings.getJavaPackage( javaClass.getName() );
        // For a.b.Foo the namespace is the prefix plus a.b/ and the name is Foo; a class in the
        // default package gets the bare prefix.
        String namespace = (packageName !=  null) ? "http://www.themindelectric.com/package/" + packageName + "/" : "http://www.themindelectric.com/package/";
        String name = Strings.getLocalJavaName( javaClass.getName() );

        return new ComplexType( types, namespace, name, javaClass );
      }

    public Type newType( Types types, String namespace, String name, Element schema ) throws SchemaException
      {
        // Returns null for elements that are not complexType, and for unnamed ones when no name
        // was passed in.
        if( !schema.getName().equals( "complexType" ) )
          return null;

        if( name == null )
          name = schema.getAttributeValue( "name" );

        if( name == null )
          return null;
        else
          return new ComplexType( types, namespace, name, schema );
      }

    public Type newType( Types types, String namespace, String name )
      {
        if( namespace.startsWith( "http://www.themindelectric.com/package/" ) )
          {
            String className;

            // the bare package namespace stands for the default package
            if( namespace.length() == "http://www.themindelectric.com/package/".length() )
              {
                className = name;
              }
            else
              {
                // Drops the prefix and the trailing slash, so the prefix plus a.b/ with name Foo
                // gives a.b.Foo.
                String packageName = namespace.substring( "http://www.themindelectric.com/package/".length(), namespace.length()-1 );
                className = packageName + "." + name;
              }

            try
              {
                return newType( types, Reflect.getClass( getClass(), className ) );
              }
            catch( ClassNotFoundException e )
              {
                // An unknown class is printed and the method falls through to return null.
                e.printStackTrace();
              }
          }

        return null;
      }
  }
