/*
 * Looks up the parsed source of a method's declaring class and asks it for the matching method
 * description, giving null when there is no source.
 */
package electric.util.reflect;

import electric.util.javaparser.JavaInterface;

import java.lang.reflect.Method;

/**
 * Finds the source description of methods.
 */
public final class MethodFinder {
    
    /**
     * Returns the description of the method from the .java source of its class, or null if
     * there is no source.
     */
    public static JavaMethod getMethod( Method method ) {
        JavaInterface javaInterface = JavaInterface.getInterface( method.getDeclaringClass() );
        return (javaInterface == null ? null : javaInterface.getMethod( method ));
    }
}
