/*
 * Describes a method by its name, source type names, parameter names and comment, built either
 * from reflection or from parsed source. matches ties a source description to a reflected Method
 * by name and parameter types.
 */
package electric.util.reflect;

import electric.util.Strings;

import java.lang.reflect.Method;

/**
 * A method as described by .java source, with its argument names and comment.
 */
public class JavaMethod {
    
    // -- fields ----------------------------------------------------------------------------------
    
    String name;
    String[] parameterTypes;
    String[] parameterNames;
    JavaComment comment;
    
    // -- construction ----------------------------------------------------------------------------
    
    /**
     * Describes a method known only by reflection: its arguments are named arg0, arg1... and
     * its comment is empty.
     */
    public JavaMethod( Method method ) {
        Class[] types = method.getParameterTypes();
        // E.g. foo(int, String[]) gives types "int" and "java.lang.String[]" and names "arg0" and
        // "arg1".
        name = method.getName();
        parameterTypes = new String[ types.length ];
        parameterNames = new String[ types.length ];
        // An empty comment, so callers get a comment object rather than null.
        comment = new JavaComment();
        
        for ( int i = 0; i < types.length; i++ ) {
            parameterTypes[ i ] = Reflect.asJavaName( types[ i ] );
            parameterNames[ i ] = "arg" + i;
        }
    }
    
    
    /**
     * Keeps the arrays and comment as given, without copying them.
     */
    public JavaMethod( String name, String[] parameterTypes, String[] parameterNames, String returnType, String[] exceptions, JavaComment comment ) {
        this.name = name;
        this.parameterTypes = parameterTypes;
        this.parameterNames = parameterNames;
        this.comment = comment;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Returns true if the method has this name and parameter types; a source type matches by
     * its full or local name.
     */
    public boolean matches( Method method ) {
        Class[] types = method.getParameterTypes();
        
        // Name and parameter count are checked first, so overloads with a different count fail
        // fast.
        if ( !name.equals( method.getName() ) || types.length != parameterTypes.length )
            return false;
        
        for ( int i = 0; i < types.length; i++ ) {
            String javaName = Reflect.asJavaName( types[ i ] );
            
            // The local name has '$' replaced by '.', so a nested class written with a dot in
            // source can match its reflected name.
            if ( !parameterTypes[ i ].equals( javaName ) && !parameterTypes[ i ].equals( Strings.getLocalJavaName( javaName ).replace( '$', '.' )))
                return false;
        }
        
        return true;
    }
    
    
    public JavaComment getComment() {
        return comment;
    }
    
    
    public String[] getArgNames() {
        // Returns the stored array itself, so changes made by the caller change this description.
        return parameterNames;
    }
}
