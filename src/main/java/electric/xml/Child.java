/*
 * Base of all document nodes: tracks the parent holding the node and builds markup through write,
 * which subclasses supply, starting at nesting level 0.
 */
package electric.xml;

/**
 * A node of a document: an element, text, comment, instruction or document type.
 */
public abstract class Child
{
  /**
   * Returns the element or document this node was last added to, or null when detached.
   */
  public Parent getParent()
  {
    return parent;
  }


  /**
   * Detaches this node from its parent.
   */
  public void remove()
  {
    // Removes the node from the parent's child vector before clearing the link, so the two stay
    // consistent.
    if( parent != null )
      parent.children.removeElement( this );

    parent = null;
  }


  /**
   * Returns the markup of this node. An indent of 0 or more starts each nested element on a new
   * line, indented by that many spaces per level; -1 adds no whitespace at all.
   */
  public String toString( int indent )
  {
    StringBuffer buffer = new StringBuffer();
    // The top-level call starts at level 0, so the node itself gets no indentation.
    write( buffer, indent, 0 );
    return buffer.toString();
  }


  /**
   * Returns the compact markup of this node.
   */
  public String toString()
  {
    return toString( -1 );
  }


  /**
   * Appends the markup of this node at the given nesting level.
   */
  abstract void write( StringBuffer buffer, int indent, int level );


  /**
   * Returns a deep copy of this node without a parent.
   */
  abstract Child copy();

  // the element or document holding this node
  Parent parent;
}
