/*
 * Lets the Context an object holds be read and replaced.
 */
package electric.util;

/**
 * Implemented by objects that carry a Context, such as the proxies of remote references.
 */
public interface IContextHolder {
    
    public Context getContext();
    
    public void setContext( Context context );
}
