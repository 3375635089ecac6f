/*
 * As a NoSuchMethodException, it is caught by code that handles missing methods.
 */
package electric.util.reflect;

/**
 * Thrown when more than one method matches a call.
 */
public class MethodAmbiguityException extends NoSuchMethodException {
    
    public MethodAmbiguityException( String message ) {
        super( message );
    }
}
