/*
 * Holds an object and, optionally, a type pinned to it. The constructor or setObject( object, type
 * ) pins the type, for example int for an Integer; setObject( object ) clears it, so getType falls
 * back to the runtime class. Writing the public object field directly leaves the pinned type as it
 * was.
 */
package electric.util;

/**
 * A mutable holder of one value and its Java type. Readers register a Value before its content
 * is read, so it is shared and never copied.
 */
public class Value {
    
    // -- fields ----------------------------------------------------------------------------------
    
    public Object object;
    /**
     * null means the type is taken from the object.
     */
    Class type;
    
    // -- construction ----------------------------------------------------------------------------
    
    public Value() {
    }
    
    
    public Value( Object object, Class type ) {
        this.object = object;
        this.type = type;
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public Object getObject() {
        return object;
    }
    
    
    /**
     * Returns the type given with setObject( object, type ), else the class of the object, or
     * null for null.
     */
    public Class getType() {
        if ( type != null )
            return type;
        
        // A pinned type is returned even when the object is null.
        return (object == null ? null : object.getClass());
    }
    
    
    public void setObject( Object object ) {
        this.object = object;
        // Clearing the type keeps one pinned for an earlier value from describing the new one.
        this.type = null;
    }
    
    
    public void setObject( Object object, Class type ) {
        this.object = object;
        this.type = type;
    }
}
