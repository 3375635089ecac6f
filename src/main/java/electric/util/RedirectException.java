package electric.util;

import java.io.IOException;

/**
 * Thrown to indicate that an attempt to contact a resource via a URL has resulted in the URL
 * being redirected to another URL.
 * 
 */
public class RedirectException extends IOException {

    // -- fields ----------------------------------------------------------------------------------
    
    String path;
    
    // -- construction ----------------------------------------------------------------------------

    /**
     * Constructs a new RedirectException
     */
    public RedirectException( String path ) {
        // The message embeds the target, while path keeps it separately so callers need not parse
        // the message.
        super( "redirect to " + path );
        this.path = path;
    }
    
    /**
     * Returns the URL to which the target URL redirects.
     */
    public String getPath() {
        // Returns the path exactly as passed to the constructor, which may be null.
        return path;
    }
}
