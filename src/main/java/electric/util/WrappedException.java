package electric.util;

/**
 * An unchecked exception that carries a checked exception through methods that cannot
 * declare it.
 */
public class WrappedException extends RuntimeException {
    
    // -- fields ----------------------------------------------------------------------------------
    
    Throwable exception;
    
    // -- construction ----------------------------------------------------------------------------
    
    public WrappedException( Throwable exception ) {
        super( exception.toString(), exception );
        this.exception = exception;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public Throwable getException() {
        return exception;
    }
}
