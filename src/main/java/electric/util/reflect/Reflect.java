/*
 * Static helpers shared by the reflection code. getClass and asJavaName convert between source
 * names and classes; matches and getClasses test whether arguments fit parameter types, with wrap
 * pairing each primitive with its wrapper; valueOf turns text into typed values. canSetAccessible
 * caches the result of a single probe.
 */
package electric.util.reflect;

import electric.util.ArrayUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reflection helpers: class lookup by name, source names of classes and matching of methods
 * and argument types.
 */
public final class Reflect {
    
    // -- statics ---------------------------------------------------------------------------------
    
    static final Class[] PRIMITIVES = { boolean.class, byte.class, char.class, short.class, int.class, long.class, float.class, double.class, void.class };
    static final Class[] WRAPPERS = { Boolean.class, Byte.class, Character.class, Short.class, Integer.class, Long.class, Float.class, Double.class, Void.class };
    /**
     * Null until the first probe, then TRUE or FALSE for the life of the class.
     */
    static Boolean canSetAccessible;
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Loads a class through the class loader of the context class. Primitive names such as
     * "int" and source array names such as "a.B[]" are accepted. Throws a
     * ClassNotFoundException if there is no such class.
     */
    public static Class getClass( Class context, String className )
        throws ClassNotFoundException
    {
        // Array names recurse on the component and take the class of a zero-length array, e.g.
        // "a.B[][]" recurses twice.
        if ( className.endsWith( "[]" )) {
            Class component = getClass( context, className.substring( 0, className.length() - 2 ));
            return java.lang.reflect.Array.newInstance( component, 0 ).getClass();
        }
        
        // Checked after the array case, so "int[]" reaches here as "int" and gives int.class.
        for ( int i = 0; i < PRIMITIVES.length; i++ )
            if ( PRIMITIVES[ i ].getName().equals( className ))
                return PRIMITIVES[ i ];
        
        ClassLoader loader = context.getClassLoader();
        
        try {
            // A class with no loader of its own, such as String, falls back to Class.forName with
            // Reflect's own loader; either way the class is initialized when loaded.
            return (loader == null ? Class.forName( className ) : Class.forName( className, true, loader ));
        }
        catch ( NoClassDefFoundError error ) {
            // A NoClassDefFoundError becomes a ClassNotFoundException carrying it as the cause, so
            // callers handle one exception type.
            throw new ClassNotFoundException( className, error );
        }
    }
    
    
    /**
     * Returns the name of a class as written in source, e.g. "int[]" or "java.lang.String[][]".
     */
    public static String asJavaName( Class c ) {
        // Nested classes keep the '$' of their runtime name, e.g. "java.util.Map$Entry".
        return (c.isArray() ? asJavaName( c.getComponentType() ) + "[]" : c.getName());
    }
    
    
    /**
     * Returns true if both methods have the same name and parameter types.
     */
    public static boolean matches( Method a, Method b ) {
        // Declaring class and return type are ignored, so an interface method matches the class
        // method that implements it.
        return a.getName().equals( b.getName() ) && java.util.Arrays.equals( a.getParameterTypes(), b.getParameterTypes() );
    }
    
    
    /**
     * Returns true if each actual class can be passed as its formal class. Primitives match
     * their wrappers both ways, and a null actual class matches any formal object class.
     */
    public static boolean matches( Class[] formal, Class[] actual ) {
        if ( formal.length != actual.length )
            return false;
        
        for ( int i = 0; i < formal.length; i++ ) {
            // E.g. formal {int, Object} and actual {Integer, null} match, while formal {int} and
            // actual {null} do not; only assignability after wrapping counts, so an int actual
            // does not fit a long formal.
            if ( actual[ i ] == null ) {
                if ( formal[ i ].isPrimitive() )
                    return false;
            }
            else if ( !wrap( formal[ i ] ).isAssignableFrom( wrap( actual[ i ] )))
                return false;
        }
        
        return true;
    }
    
    
    static Class wrap( Class c ) {
        for ( int i = 0; i < PRIMITIVES.length; i++ )
            if ( PRIMITIVES[ i ] == c )
                return WRAPPERS[ i ];
        
        return c;
    }
    
    
    /**
     * Converts text to an instance of the type: primitives and wrappers through their
     * valueOf, char as the first char, other classes through a String constructor. Null text
     * gives null.
     */
    public static Object valueOf( String text, Class type ) {
        // A formal type that String can be assigned to, such as Object, receives the text itself.
        if ( text == null || type.isAssignableFrom( String.class ))
            return text;
        
        type = wrap( type );
        
        // Only the first char is used; empty text throws StringIndexOutOfBoundsException.
        if ( type == Character.class )
            return new Character( text.charAt( 0 ));
        
        try {
            // Numeric and boolean text is trimmed first, e.g. " 42 " for int gives Integer 42;
            // Boolean.valueOf gives false for anything but "true" in any case.
            if ( type == Boolean.class || type == Byte.class || type == Short.class || type == Integer.class || type == Long.class || type == Float.class || type == Double.class )
                return type.getMethod( "valueOf", new Class[]{ String.class }).invoke( null, new Object[]{ text.trim() });
            
            // Other types need a public String constructor, which gets the untrimmed text.
            Constructor constructor = type.getConstructor( new Class[]{ String.class });
            return constructor.newInstance( new Object[]{ text });
        }
        catch ( java.lang.reflect.InvocationTargetException exception ) {
            Throwable target = exception.getTargetException();
            // A runtime exception from the conversion, such as NumberFormatException, passes
            // through; a checked one becomes IllegalArgumentException.
            throw (target instanceof RuntimeException ? (RuntimeException)target : new IllegalArgumentException( target.toString() ));
        }
        catch ( Exception exception ) {
            // Reached when there is no usable valueOf or String constructor, or it cannot be
            // called.
            throw new IllegalArgumentException( "cannot convert \"" + text + "\" to " + type.getName() );
        }
    }
    
    
    public static Object newInstance( String className )
        throws InstantiationException, IllegalAccessException, ClassNotFoundException
    {
        // Resolves the name through Reflect's own loader; the class needs a no-argument
        // constructor it can reach.
        return getClass( Reflect.class, className ).newInstance();
    }
    
    
    /**
     * Returns the classes of the arguments, null for a null argument.
     */
    public static Class[] getClasses( Object[] args ) {
        Class[] classes = new Class[ args.length ];
        
        // E.g. {"a", null, 3} gives {String, null, Integer}, which matches(Class[], Class[])
        // accepts for formal {String, Object, int}.
        for ( int i = 0; i < args.length; i++ )
            classes[ i ] = (args[ i ] == null ? null : args[ i ].getClass());
        
        return classes;
    }
    
    
    /**
     * Returns the methods that no public method of the given classes matches.
     */
    public static Method[] getMethodsNotImplementedBy( Method[] methods, Class[] classes ) {
        Method[] result = new Method[ 0 ];
        
        for ( int i = 0; i < methods.length; i++ ) {
            boolean implemented = false;
            
            // Only public methods of the classes count, and the loops stop at the first match
            // found.
            for ( int j = 0; j < classes.length && !implemented; j++ ) {
                Method[] others = classes[ j ].getMethods();
                
                for ( int k = 0; k < others.length && !implemented; k++ )
                    implemented = matches( methods[ i ], others[ k ] );
            }
            
            if ( !implemented )
                result = (Method[])ArrayUtil.addElement( result, methods[ i ] );
        }
        
        return result;
    }
    
    
    /**
     * Returns true if fields can be made accessible on this virtual machine.
     */
    public static synchronized boolean canSetAccessible() {
        if ( canSetAccessible == null ) {
            try {
                // Probes by making its own static field accessible; any Throwable, such as a
                // SecurityException, caches FALSE.
                Reflect.class.getDeclaredField( "canSetAccessible" ).setAccessible( true );
                canSetAccessible = Boolean.TRUE;
            }
            catch ( Throwable throwable ) {
                canSetAccessible = Boolean.FALSE;
            }
        }
        
        return canSetAccessible.booleanValue();
    }
    
    
    /**
     * Returns the declared fields of a class and its superclasses below Object, superclass
     * fields first.
     */
    public static Field[] getDeclaredFields( Class c ) {
        // Stops at Object or at a null superclass, as for interfaces and primitives.
        if ( c == null || c == Object.class )
            return new Field[ 0 ];
        
        // Superclass fields come first, e.g. for B extends A, A's fields then B's; static and
        // private fields are included.
        return (Field[])ArrayUtil.addElements( getDeclaredFields( c.getSuperclass() ), c.getDeclaredFields() );
    }
}
