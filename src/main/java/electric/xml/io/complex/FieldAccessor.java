/*
 * Reads and writes one named field by reflection. The Field is resolved lazily from the first bean
 * class it meets and is cached for all later calls, whatever the class of the bean passed.
 */
package electric.xml.io.complex;

import electric.util.reflect.Reflect;
import electric.xml.Element;

import java.io.PrintWriter;
import java.lang.reflect.Field;

/**
 * Accesses a field of the bean class or its superclasses. Non-public fields are reached only
 * where setAccessible is allowed.
 */
public class FieldAccessor extends Accessor
  {
    String name;
    /**
     * Set on the first successful lookup and never reset, so it stays bound to the class where the
     * name was first found.
     */
    Field field;

    public FieldAccessor( String name )
      {
        this.name = name;
      }

    public Object get( Object bean )
      throws Exception
      {
        return getField( bean.getClass() ).get( bean );
      }

    public void set( Object bean, Object value )
      throws Exception
      {
        getField( bean.getClass() ).set( bean, value );
      }

    public void writeJava( String javaTypeName, PrintWriter out )
      {
        out.println( "    public " + javaTypeName + " " + name + ";" );
      }

    public void annotateSchema( Element schemaNode )
      {
        schemaNode.setAttribute( "electric:field", name );
      }

    synchronized Field getField( Class beanClass )
      throws NoSuchFieldException
      {
        // Walks up from the bean's class so that a field declared in a superclass is found; the
        // loop does not run at all once field is cached.
        for( Class c = beanClass; field == null && c != null; c = c.getSuperclass() )
          {
            try
              {
                field = c.getDeclaredField( name );
                if( Reflect.canSetAccessible() )
                  field.setAccessible( true );
              }
            catch( NoSuchFieldException e )
              {
                // try the superclass
              }
          }

        if( field == null )
          throw new NoSuchFieldException( name );

        return field;
      }
  }
