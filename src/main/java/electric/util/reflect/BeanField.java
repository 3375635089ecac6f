/*
 * Finds a class's read/write JavaBean properties by pairing each public getter with a public
 * setter of the same property name and type, keeping each as a name and type.
 */
package electric.util.reflect;

import electric.util.ArrayUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * A read/write JavaBean property: a public getX() or isX() with a matching setX().
 */
public class BeanField {
    
    // -- fields ----------------------------------------------------------------------------------
    
    public String name;
    public Class type;
    
    // -- construction ----------------------------------------------------------------------------
    
    public BeanField( String name, Class type ) {
        this.name = name;
        this.type = type;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns the read/write properties of a class; their names start with a lower case letter,
     * e.g. "firstName" for getFirstName().
     */
    public static BeanField[] getBeanFields( Class c ) {
        BeanField[] fields = new BeanField[ 0 ];
        // getMethods gives public methods, inherited ones included, in no fixed order, so the
        // fields come in no fixed order either.
        Method[] methods = c.getMethods();
        
        for ( int i = 0; i < methods.length; i++ ) {
            Method getter = methods[ i ];
            String methodName = getter.getName();
            Class type = getter.getReturnType();
            // getX gives 3 and isX gives 2, the latter only for a primitive boolean result; isX
            // returning Boolean gives 0 and is skipped.
            int prefix = (methodName.startsWith( "get" ) ? 3 : (methodName.startsWith( "is" ) && type == boolean.class ? 2 : 0));
            
            // Skips a bare "get", void or parameterized methods, static methods and Object's
            // getClass.
            if ( prefix == 0 || methodName.length() == prefix || type == void.class || getter.getParameterTypes().length != 0
                || Modifier.isStatic( getter.getModifiers() ) || getter.getDeclaringClass() == Object.class )
                continue;
            
            String property = methodName.substring( prefix );
            
            try {
                // Throws NoSuchMethodException unless a public setX takes exactly the getter's
                // type; the setter's return type is not checked.
                c.getMethod( "set" + property, new Class[]{ type });
                // Only the first letter is lowered, e.g. getFirstName gives firstName and getURL
                // gives uRL.
                String name = Character.toLowerCase( property.charAt( 0 )) + property.substring( 1 );
                fields = (BeanField[])ArrayUtil.addElement( fields, new BeanField( name, type ));
            }
            catch ( NoSuchMethodException exception ) {
            }
        }
        
        return fields;
    }
}
