/*
 * Base for elements and documents: keeps the ordered child vector and the operations that add to
 * it and search it. Every addition goes through addChild, which sets the parent link that
 * namespace lookups and getDocument later follow. Name and path lookups are handed to XPath, while
 * getElementVector builds a fresh filtered list for indexing, namespace lookups and Elements
 * cursors, so callers may change that list without touching the children.
 */
package electric.xml;

import java.util.Vector;

/**
 * A node that holds children: an element or a document. Lookups by name match the local name
 * whatever the prefix (a qualified "p:n" matches exactly, "a/b" is a path); lookups taking two
 * strings take a namespace URI first, while additions taking two strings take a prefix first.
 */
public abstract class Parent extends Child
{
  /**
   * Appends the node as the last child. A text, comment, instruction or document type may be
   * shared by several parents (WML adds the same declaration to every document), so adding never
   * detaches a node from an earlier parent.
   */
  public Child addChild( Child child )
  {
    children.addElement( child );
    // The parent link is overwritten, so for a shared node it names only the most recent parent.
    child.parent = this;
    return child;
  }


  /**
   * Appends a nameless element; the caller names it later.
   */
  public Element addElement()
  {
    return (Element) addChild( new Element() );
  }


  public Element addElement( String name )
  {
    return (Element) addChild( new Element( name ) );
  }


  public Element addElement( String prefix, String name )
  {
    Element element = new Element( name );
    // The prefix is set after construction, so any colon in name is split by setName first and the
    // given prefix then replaces the split one.
    element.prefix = prefix;
    return (Element) addChild( element );
  }


  /**
   * Appends the given element and returns it.
   */
  public Element addElement( Element element )
  {
    return (Element) addChild( element );
  }


  /**
   * Returns the first child element with the given name or path, or null.
   */
  public Element getElement( String name )
  {
    return getElement( new XPath( name ) );
  }


  /**
   * Returns the first child element with the given namespace and local name, or null.
   */
  public Element getElement( String namespace, String name )
  {
    Elements elements = getElements( namespace, name );
    return (elements.hasMoreElements() ? elements.next() : null);
  }


  public Element getElement( XPath path )
  {
    Vector elements = path.getElements( this );
    // Only the first match is returned, though the path still builds the whole list.
    return (elements.isEmpty() ? null : (Element) elements.elementAt( 0 ));
  }


  /**
   * Returns the child element at the given index, counting child elements only from 1, or null.
   */
  public Element getElementAt( int index )
  {
    Vector elements = getElementVector();
    // With three child elements, index 1 gives the first and 0 or 4 give null; text and comments
    // between them are not counted.
    return (index >= 1 && index <= elements.size() ? (Element) elements.elementAt( index - 1 ) : null);
  }


  public Elements getElements()
  {
    return new Elements( getElementVector() );
  }


  /**
   * Returns the child elements with the given name, or reached by the given path.
   */
  public Elements getElements( String name )
  {
    return new Elements( new XPath( name ).getElements( this ) );
  }


  public Elements getElements( String namespace, String name )
  {
    Vector elements = getElementVector();

    // Filters a fresh copy from the end backwards, so a removal never shifts a position not yet
    // visited. An unprefixed element is tested against the default namespace in effect at it; both
    // local name and resolved namespace must match, and an element in no namespace never matches
    // because equals against null is false.
    for( int i = elements.size() - 1; i >= 0; i-- )
    {
      Element element = (Element) elements.elementAt( i );

      if( !name.equals( element.name ) || !namespace.equals( element.getNamespace( element.prefix == null ? "" : element.prefix ) ) )
        elements.removeElementAt( i );
    }

    return new Elements( elements );
  }


  public boolean hasChildren()
  {
    return !children.isEmpty();
  }


  public boolean hasElements()
  {
    return !getElementVector().isEmpty();
  }


  Vector getElementVector()
  {
    // A new vector in document order is returned on each call, so callers may remove from it.
    Vector elements = new Vector();

    for( int i = 0; i < children.size(); i++ )
      if( children.elementAt( i ) instanceof Element )
        elements.addElement( children.elementAt( i ) );

    return elements;
  }


  /**
   * Copies the children of the given parent into this one.
   */
  void copyChildren( Parent parent )
  {
    // Each copy is appended through addChild, so its parent link becomes this node.
    for( int i = 0; i < parent.children.size(); i++ )
      addChild( ((Child) parent.children.elementAt( i )).copy() );
  }

  // the child nodes in document order
  Vector children = new Vector();
}
