/*
 * Lets a checked exception pass through code that may throw only unchecked ones, with the original
 * kept as its cause.
 */
package electric.util;

/**
 * An unchecked exception that carries a checked exception through methods that cannot
 * declare it.
 */
public class WrappedException extends RuntimeException {
    
    // -- construction ----------------------------------------------------------------------------
    
    public WrappedException( Throwable exception ) {
        // The message is the wrapped exception's toString(), with its class name and message; a
        // null argument throws NullPointerException here.
        super( exception.toString(), exception );
    }
}
