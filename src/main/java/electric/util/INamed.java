/*
 * Exposes an object's name through a single getter.
 */
package electric.util;

/**
 * Implemented by objects that have a name, so that collections can store and find them by it.
 */
public interface INamed {
    
    public String getName();
}
