/*
 * Represents an element as a prefix, a local name, an ordered attribute list and the inherited
 * child list. Namespace lookups walk the parent links upward, reading xmlns attributes on each
 * element and finally the owning document's context, so their results depend on where the element
 * is attached. Attribute setters replace by qualified name and remove on a null value. write
 * serializes the tags, attributes and context bindings, and indents child elements unless a direct
 * text child makes the content mixed.
 */
package electric.xml;

import java.util.Vector;

/**
 * An element. Its name is kept as prefix and local name; namespace declarations are kept among
 * its attributes, in the order they were set.
 */
public class Element extends Parent
{
  /**
   * Creates a nameless element; it is named later with setName. A nameless element writes only its
   * children.
   */
  public Element()
  {
  }


  public Element( String name )
  {
    setName( name );
  }


  /**
   * Returns the local name, without the prefix.
   */
  public String getName()
  {
    return name;
  }


  /**
   * Sets the name, which may be qualified, e.g. "soap:Body".
   */
  public void setName( String name )
  {
    // Splits at the first colon: "soap:Body" gives prefix soap and local name Body, while "Body"
    // gives a null prefix because colon is -1 and substring(0) is the whole name.
    int colon = name.indexOf( ':' );
    setName( colon < 0 ? null : name.substring( 0, colon ), name.substring( colon + 1 ) );
  }


  public void setName( String prefix, String name )
  {
    this.prefix = prefix;
    this.name = name;
  }


  /**
   * Declares the prefix ("" for the default namespace) on this element.
   */
  public void setNamespace( String prefix, String namespace )
  {
    // The declaration is stored as an ordinary attribute, so it is written with the others and
    // replaced or removed by setAttribute like any other; a null namespace removes it.
    setAttribute( prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, namespace );
  }


  /**
   * Returns the namespace the prefix ("" for the default) is bound to here, looking at this element,
   * its ancestors and then the context of the document, or null.
   */
  public String getNamespace( String prefix )
  {
    // The xml prefix is bound by the XML specification and is never looked up among declarations.
    if( prefix.equals( "xml" ) )
      return "http://www.w3.org/XML/1998/namespace";

    // Stops at the first Document ancestor, whose context answers even when it holds nothing; an
    // element with no document above and no declaring ancestor ends the loop and gets null.
    for( Parent parent = this; parent != null; parent = parent.parent )
    {
      if( parent instanceof Document )
        return (((Document) parent).context == null ? null : (String) ((Document) parent).context.get( prefix ));

      Vector attributes = ((Element) parent).attributes;

      for( int i = 0; i < attributes.size(); i++ )
      {
        Attribute attribute = (Attribute) attributes.elementAt( i );

        // The first matching declaration on the nearest element wins, so an inner binding shadows
        // an outer one.
        if( prefix.equals( attribute.getDeclaredPrefix() ) )
          return attribute.value;
      }
    }

    return null;
  }


  /**
   * Returns the prefixes bound to the namespace here, nearest declaration first, leaving out the
   * default namespace and prefixes that a nearer declaration binds elsewhere.
   */
  public String[] getNamespacePrefixes( String namespace )
  {
    // Collects candidate prefixes level by level from this element outward, then keeps a prefix
    // only if getNamespace from this element still resolves it to the namespace; that recheck
    // drops shadowed prefixes. If the root binds a to U and this element rebinds a to V, asking
    // here for U yields no a.
    Vector prefixes = new Vector();

    for( Parent parent = this; parent != null; parent = parent.parent )
    {
      Vector declared = new Vector();

      if( parent instanceof Document )
      {
        if( ((Document) parent).context != null )
          declared.addAll( ((Document) parent).context.keySet() );
      }
      else
      {
        Vector attributes = ((Element) parent).attributes;

        for( int i = 0; i < attributes.size(); i++ )
          if( ((Attribute) attributes.elementAt( i )).getDeclaredPrefix() != null )
            declared.addElement( ((Attribute) attributes.elementAt( i )).getDeclaredPrefix() );
      }

      for( int i = 0; i < declared.size(); i++ )
      {
        String prefix = (String) declared.elementAt( i );

        // Empty prefixes are skipped so the default namespace never appears, and contains keeps a
        // prefix declared at several levels from being listed twice.
        if( prefix.length() > 0 && !prefixes.contains( prefix ) && namespace.equals( getNamespace( prefix ) ) )
          prefixes.addElement( prefix );
      }
    }

    String[] array = new String[ prefixes.size() ];
    prefixes.copyInto( array );
    return array;
  }


  /**
   * Turns "p:local" into namespace + ":" + local, resolving p here; an unprefixed name takes the
   * default namespace. Returns the name unchanged when its prefix is not bound.
   */
  public String getQName( String qname )
  {
    int colon = qname.indexOf( ':' );
    // For "s:Body" with s bound to U this returns "U:Body"; with no colon, colon is -1, so the
    // default namespace is looked up and the whole name follows it.
    String namespace = getNamespace( colon < 0 ? "" : qname.substring( 0, colon ) );
    return (namespace == null ? qname : namespace + ":" + qname.substring( colon + 1 ));
  }


  /**
   * Returns the attribute with the given name: "p:n" matches exactly, a plain name matches the
   * unprefixed attribute first, else any prefixed one with that local name. Null if there is none.
   */
  public Attribute getAttribute( String name )
  {
    // found remembers the first prefixed match, xmlns declarations excluded, and is returned only
    // if no unprefixed attribute of that name appears anywhere in the list.
    Attribute found = null;

    for( int i = 0; i < attributes.size(); i++ )
    {
      Attribute attribute = (Attribute) attributes.elementAt( i );

      if( name.indexOf( ':' ) >= 0 )
      {
        if( name.equals( attribute.getQName() ) )
          return attribute;
      }
      else if( name.equals( attribute.name ) )
      {
        if( attribute.prefix == null )
          return attribute;
        else if( found == null && !attribute.prefix.equals( "xmlns" ) )
          found = attribute;
      }
    }

    return found;
  }


  public String getAttributeValue( String name )
  {
    Attribute attribute = getAttribute( name );
    return (attribute == null ? null : attribute.value);
  }


  /**
   * Returns the value of the attribute with the given namespace and local name, or null.
   */
  public String getAttributeValue( String namespace, String name )
  {
    for( int i = 0; i < attributes.size(); i++ )
    {
      Attribute attribute = (Attribute) attributes.elementAt( i );

      if( attribute.prefix != null && name.equals( attribute.name ) && namespace.equals( getNamespace( attribute.prefix ) ) )
        return attribute.value;
    }

    return null;
  }


  public String getAttributeValue( XPath path )
  {
    return path.getAttributeValue( this );
  }


  public Attributes getAttributes()
  {
    // The vector is cloned, so adding to or removing from the returned list leaves this element
    // unchanged; the Attribute objects themselves are shared.
    return new Attributes( (Vector) attributes.clone() );
  }


  /**
   * Adds or replaces the attribute with the given (possibly qualified) name; a null value removes it.
   */
  public void setAttribute( String name, String value )
  {
    setAttribute( new Attribute( name, value ) );
  }


  public void setAttribute( String prefix, String name, String value )
  {
    setAttribute( prefix + ":" + name, value );
  }


  public void setAttribute( Attribute attribute )
  {
    // Matches by full qualified name, so a prefixed and an unprefixed attribute with the same
    // local name are separate entries; a replacement keeps the original position.
    for( int i = 0; i < attributes.size(); i++ )
    {
      if( attribute.getQName().equals( ((Attribute) attributes.elementAt( i )).getQName() ) )
      {
        if( attribute.value == null )
          attributes.removeElementAt( i );
        else
          attributes.setElementAt( attribute, i );

        return;
      }
    }

    // A null value for a name that is not present changes nothing.
    if( attribute.value != null )
      attributes.addElement( attribute );
  }


  /**
   * Returns the text of the direct text children, or null when there is none.
   */
  public String getTextString()
  {
    // The buffer is made only when a text child exists, so no text gives null rather than an empty
    // string. Text split by child elements is joined directly, so a<b/>c yields "ac".
    StringBuffer buffer = null;

    for( int i = 0; i < children.size(); i++ )
    {
      if( children.elementAt( i ) instanceof Text )
      {
        if( buffer == null )
          buffer = new StringBuffer();

        buffer.append( ((Text) children.elementAt( i )).text );
      }
    }

    return (buffer == null ? null : buffer.toString());
  }


  /**
   * Returns the text of the first child element with the given name or path, or null.
   */
  public String getTextString( String name )
  {
    return getTextString( new XPath( name ) );
  }


  public String getTextString( XPath path )
  {
    Element element = getElement( path );
    return (element == null ? null : element.getTextString());
  }


  /**
   * Replaces the content with the text; null leaves it empty. Returns this element.
   */
  public Element setText( String text )
  {
    // Removes every child, elements and comments included, before the single text node is added.
    children.removeAllElements();

    if( text != null )
      addText( text );

    return this;
  }


  public void addText( String text )
  {
    addChild( new Text( text ) );
  }


  public void addText( Text text )
  {
    addChild( text );
  }


  /**
   * Returns the child nodes. Whitespace between elements is not kept by the parser, so for a parsed
   * element holding elements the size is the number of child elements.
   */
  public Vector getChildren()
  {
    // The clone means changes to the returned vector leave this element's children unchanged,
    // though the child nodes themselves are shared.
    return (Vector) children.clone();
  }


  /**
   * Returns the document this element belongs to, or null when it is detached.
   */
  public Document getDocument()
  {
    Parent parent = this;

    // Climbs parent links until a Document; an element whose topmost ancestor is not a document
    // gives null.
    while( parent != null && !(parent instanceof Document) )
      parent = parent.parent;

    return (Document) parent;
  }


  /**
   * Returns the topmost ancestor element, this element itself when it has no parent element.
   */
  public Element getRoot()
  {
    Element root = this;

    // Stops at the first ancestor whose parent is not an element, so for an element in a document
    // this is the document's root.
    while( root.parent instanceof Element )
      root = (Element) root.parent;

    return root;
  }


  /**
   * Inserts a new element with the given prefix and name just before this one and returns it.
   */
  public Element setPreviousSibling( String prefix, String name )
  {
    // The new element takes this element's index, pushing this one a place later, and it needs a
    // parent; name goes through setName, so a colon in it is split first and the given prefix then
    // overrides the split prefix.
    Element sibling = new Element( name );
    sibling.prefix = prefix;
    sibling.parent = parent;
    parent.children.insertElementAt( sibling, parent.children.indexOf( this ) );
    return sibling;
  }


  /**
   * True if the name is this element's qualified name (when it has a colon) or local name.
   */
  boolean matches( String name )
  {
    // With "s:Body" both prefix and local name must match; with "Body" any prefix is accepted.
    return name.equals( name.indexOf( ':' ) < 0 ? this.name : getQName() );
  }


  String getQName()
  {
    return (prefix == null ? name : prefix + ":" + name);
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    write( buffer, indent, level, null );
  }


  /**
   * Writes this element, declaring on it the prefixes of the context that it does not declare itself.
   */
  void write( StringBuffer buffer, int indent, int level, java.util.Hashtable context )
  {
    // A nameless element writes no tags of its own, only its children at the same level, as if
    // they belonged to its parent.
    boolean named = (name != null);

    if( named )
    {
      buffer.append( '<' ).append( getQName() );

      for( int i = 0; i < attributes.size(); i++ )
        ((Attribute) attributes.elementAt( i )).write( buffer );

      if( context != null )
      {
        for( java.util.Enumeration e = context.keys(); e.hasMoreElements(); )
        {
          String prefix = (String) e.nextElement();

          // A context binding is written only when this element does not declare that prefix
          // itself; Hashtable keys come in no fixed order, so these extra declarations follow the
          // element's own attributes in varying order.
          if( getAttribute( prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix ) == null )
            new Attribute( prefix.length() == 0 ? "xmlns" : "xmlns:" + prefix, (String) context.get( prefix ) ).write( buffer );
        }
      }

      // An element with no children is written as an empty tag, with no closing tag and no
      // newline.
      if( children.isEmpty() )
      {
        buffer.append( "/>" );
        return;
      }

      buffer.append( '>' );
    }

    // text makes the content mixed, where added whitespace would change it
    boolean pretty = (indent >= 0);

    for( int i = 0; i < children.size(); i++ )
      if( children.elementAt( i ) instanceof Text )
        pretty = false;

    // Children of a named element sit one level deeper, while a nameless element keeps the level,
    // so its children line up where it would have been.
    int inner = (named ? level + 1 : level);

    for( int i = 0; i < children.size(); i++ )
    {
      // Each child of a named element gets a newline and indent*inner spaces; under a nameless
      // element the first child gets none, since the caller already placed it. With indent 2 at
      // level 1, children start at 4 spaces and the closing tag at 2. Once content is mixed, -1 is
      // passed down, so everything deeper goes on one line.
      if( pretty && (named || i > 0) )
        newLine( buffer, indent * inner );

      ((Child) children.elementAt( i )).write( buffer, (pretty ? indent : -1), inner );
    }

    if( named )
    {
      if( pretty )
        newLine( buffer, indent * level );

      buffer.append( "</" ).append( getQName() ).append( '>' );
    }
  }


  /**
   * A space count of zero or less gives just the newline.
   */
  static void newLine( StringBuffer buffer, int spaces )
  {
    buffer.append( '\n' );

    for( int i = 0; i < spaces; i++ )
      buffer.append( ' ' );
  }


  Child copy()
  {
    // The copy starts nameless and gets its fields set directly, so the name is not split again;
    // attributes are copied one by one and children deeply through copyChildren.
    Element copy = new Element();
    copy.prefix = prefix;
    copy.name = name;

    for( int i = 0; i < attributes.size(); i++ )
      copy.attributes.addElement( ((Attribute) attributes.elementAt( i )).copy() );

    copy.copyChildren( this );
    return copy;
  }

  /**
   * prefix is null for an unprefixed name; name is null for a nameless element, which write treats
   * as a container that writes only its children.
   */
  String prefix;
  String name;
  Vector attributes = new Vector();
}
