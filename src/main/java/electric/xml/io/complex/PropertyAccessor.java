/*
 * Reaches a bean property by reflection over the public methods, looking the accessor up by name
 * on every call. It can also print a private field with a matching getter and setter into
 * generated Java source.
 */
package electric.xml.io.complex;

import electric.util.reflect.BeanField;
import electric.xml.Element;

import java.io.PrintWriter;
import java.lang.reflect.Method;

/**
 * Accesses a bean property through its public getX (or isX) and setX methods.
 */
public class PropertyAccessor extends Accessor
  {
    String name;

    public PropertyAccessor( BeanField beanField )
      {
        // Only the name of the BeanField is kept.
        this( beanField.name );
      }

    PropertyAccessor( String name )
      {
        this.name = name;
      }

    public Object get( Object bean )
      throws Exception
      {
        return getMethod( bean.getClass(), "get", 0 ).invoke( bean, new Object[ 0 ] );
      }

    public void set( Object bean, Object value )
      throws Exception
      {
        getMethod( bean.getClass(), "set", 1 ).invoke( bean, new Object[]{ value } );
      }

    public void writeJava( String javaTypeName, PrintWriter out )
      {
        String suffix = getSuffix();
        out.println( "    private " + javaTypeName + " " + name + ";" );
        out.println();
        out.println( "    public " + javaTypeName + " get" + suffix + "()" );
        out.println( "      {" );
        out.println( "        return " + name + ";" );
        out.println( "      }" );
        out.println();
        out.println( "    public void set" + suffix + "( " + javaTypeName + " " + name + " )" );
        out.println( "      {" );
        out.println( "        this." + name + " = " + name + ";" );
        out.println( "      }" );
      }

    public void annotateSchema( Element schemaNode )
      {
        schemaNode.setAttribute( "electric:property", name );
      }

    String getSuffix()
      {
        // Capitalises only the first character, so "firstName" gives "FirstName" and the accessors
        // become getFirstName and setFirstName; an empty name throws
        // StringIndexOutOfBoundsException.
        return Character.toUpperCase( name.charAt( 0 ) ) + name.substring( 1 );
      }

    /**
     * finds the public method prefix+Name with the number of parameters; a getter may also be isName
     */
    Method getMethod( Class beanClass, String prefix, int parameters )
      throws NoSuchMethodException
      {
        // getMethods includes inherited public methods, so accessors declared in a superclass are
        // found too.
        Method[] methods = beanClass.getMethods();
        for( int i = 0; i < methods.length; i++ )
          {
            String methodName = methods[ i ].getName();
            // Only the parameter count is compared, not the parameter types, so among overloaded
            // setters the first one getMethods lists is taken. A no-argument isX is accepted as a
            // getter as well.
            if( methods[ i ].getParameterTypes().length == parameters && (methodName.equals( prefix + getSuffix() ) || (parameters == 0 && methodName.equals( "is" + getSuffix() ))) )
              return methods[ i ];
          }

        throw new NoSuchMethodException( prefix + getSuffix() );
      }
  }
