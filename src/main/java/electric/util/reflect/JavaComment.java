/*
 * Holds a parsed doc comment as public fields read through getters; a comment made with no
 * arguments has null text and no tags.
 */
package electric.util.reflect;

import java.util.Hashtable;

/**
 * A parsed doc comment: its original text, its main text and its tags, keyed like "return",
 * "param x" or "throws E".
 */
public class JavaComment {
    
    // -- fields ----------------------------------------------------------------------------------
    
    public String original;
    public String text;
    public Hashtable tags;
    
    // -- construction ----------------------------------------------------------------------------
    
    public JavaComment() {
    }
    
    // -- methods ---------------------------------------------------------------------------------
    
    public String getText() {
        return text;
    }
    
    
    /**
     * Returns the text of the tag, or null if there is none.
     */
    public String get( String tag ) {
        // A null tag table, as in a new comment, answers null for every tag.
        return (tags == null ? null : (String)tags.get( tag ));
    }
}
