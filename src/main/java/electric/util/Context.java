package electric.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.WeakHashMap;

/**
 * A Context is an object that holds various properties and is associated with
 * a thread or application. Context properties can be set as follows:
 *
 * <pre>
 *
 *     Context context = Context.thread();
 *     context.setProperty( "name", "Alex Sample" );
 *
 * </pre>
 *
 * Context properties can be retrieved with or without a context object.
 *
 * <pre>
 *
 *     // the following retrieves the name, "Alex Sample"
 *
 *     String name1 = (String)Context.thread().getProperty("name");
 *     String name2 = (String)Context.thread().getProperty("name");
 *
 * </pre>
 *
 * Context maintains properties by binding them to a thread or to an application.
 */
public class Context {
    
    // -- statics ---------------------------------------------------------------------------------

    static final Enumeration NONE = new java.util.Vector().elements();
    /**
     * One instance is shared by every thread; all its property methods lock on that instance.
     */
    static final Context applicationContext = new Context();
    /**
     * Thread keys are held weakly, one context per Thread object (Thread keeps identity equals), so
     * the entry of an ended thread goes once the thread is collected.
     */
    static final Map threadToContext = new WeakHashMap();

    // -- fields ----------------------------------------------------------------------------------

    Hashtable nameToVector;

    // -- construction ----------------------------------------------------------------------------
    
    public Context() {
    }


    /**
     * Creates a new Context object which is a copy of the passed context. Property
     * Vector objects are cloned in this process, but property values are not.
     */
    public Context( Context context ) {
        // Locking the source stops its table and vectors from changing while they are copied. The
        // new object needs no lock because no other thread can see it yet.
        synchronized( context ) {
            // add the property Vector objects to the new context
            
            Hashtable table = context.nameToVector;
            // A source with no properties leaves the copy's table null, the same state as a new
            // Context.
            if ( table != null ) {
                nameToVector = new Hashtable();
                for ( Enumeration e = table.keys(); e.hasMoreElements(); ) {
                    String name = (String)e.nextElement();
                    Vector vector = (Vector)table.get( name );
    
                    // don't use the value objects directly, just the vector
                    nameToVector.put( name, vector.clone() );
                }
            }
        }
    }
    
    
    public String toString() {
        return "Context( " +nameToVector+ " )";
    }
    
    
    // -- methods ---------------------------------------------------------------------------------
    
    /**
     * Sets an attribute. If an attribute with name already exists, the existing value is
     * replaced by <em>value</em>. Otherwise, sets the property to the specified value.
     */
    public synchronized void setProperty( String name, Object value ) {
        // The table is created lazily, and each name maps to a Vector of values in the order they
        // were added.
        if ( nameToVector == null )
            nameToVector = new Hashtable();

        // A fresh single-element Vector replaces the old one, so every value added earlier with
        // addProperty is dropped.
        java.util.Vector vector = new java.util.Vector();
        vector.addElement( value );
        nameToVector.put( name, vector );
    }


    /**
     * Adds an attribute with the specified name with the specified value. If one or more attributes
     * with the same name are already set, the new attribute is added.
     */
    public synchronized void addProperty( String name, Object value ) {
        if ( nameToVector == null )
            nameToVector = new Hashtable();

        // Values are appended after any existing ones, so getProperty keeps returning the first.
        java.util.Vector vector = (java.util.Vector)nameToVector.get( name );
        if ( vector == null )
            nameToVector.put( name, vector = new Vector() );
        vector.addElement( value );
    }


    /**
     * Retrieves the value of an attribute. The first value added (with <code>setProperty</code> or <code>addProperty</code>)
     * will be returned. The attribute name is case sensitive.
     */
    public synchronized Object getProperty( String name ) {
        if ( nameToVector == null )
            return null;

        java.util.Vector vector = (java.util.Vector)nameToVector.get( name );
        // Hashtable throws NullPointerException for a null name. Vectors in the table are never
        // empty here: set and add always insert a value, and emptied vectors are removed.
        return vector == null? null: vector.firstElement();
    }


    /**
     * Returns an enumeration of the property values for the specified name.
     */
    public synchronized Enumeration getProperties( String name ) {
        if ( nameToVector == null )
            return NONE;

        java.util.Vector vector = (java.util.Vector)nameToVector.get( name );
        // NONE is a shared empty enumeration returned when the name has no values.
        return vector == null? NONE: vector.elements();
    }


    /**
     * Returns the names of the attributes set for the calling context.
     */
    public synchronized Enumeration getPropertyNames() {
        return nameToVector == null? NONE: nameToVector.keys();
    }


    /**
     * Removes a value from the named property. The property itself is removed
     * once it has no values left.
     */
    public synchronized void removeProperty(String name, Object value) {
        if( nameToVector == null )
            return;

        Vector vector = (Vector) nameToVector.get( name );
        if( vector == null )
            return;
        
        // remove the value
        vector.removeElement( value );
        
        // if collection has no values, remove the collection
        if ( vector.isEmpty()) 
        	nameToVector.remove(name);
    }

    
    /**
     * Removes the named property.  Will remove both single and multiple
     * value attributes.
     */
    public synchronized void removeProperty(String name) {
        if( nameToVector == null )
            return;

        nameToVector.remove(name);
    }
    

    /**
     * Retrieves the Context associated with the current thread.
     */
    public static synchronized Context thread() {
        // The class lock serializes access to the shared threadToContext table. A thread's context
        // is created on its first call.
        Thread thread = Thread.currentThread();
        Context context = (Context)threadToContext.get( thread );
        if ( context == null )
            threadToContext.put( thread, context = new Context() );
        return context;
    }


    /**
     * Retrieves the Context associated with the application
     */
    public static Context application() {
        return applicationContext;
    }


    /**
     * Retrieves the context associated with an object that is an instance of IContextHolder.
     */
    public static Context getContext( Object object ) {
        // A null object or one that is not a holder yields null rather than an exception, unlike
        // setContext.
        if ( object instanceof IContextHolder )
            return ((IContextHolder)object).getContext();
        else
            return null;
    }
    

    /**
     * Sets the context associated with an object that is an instance of IContextHolder.
     */
    public static void setContext( Object object, Context context ) {
        // A null object also fails the instanceof test and throws.
        if ( object instanceof IContextHolder )
            ((IContextHolder)object).setContext( context );
        else
            throw new IllegalArgumentException( object + " is not an instance of IContextHolder" );
    }
}
