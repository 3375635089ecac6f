/*
 * Builds a document either empty or by parsing text; the byte, stream and file constructors all
 * end up in the text constructor after decoding. Its children are the prolog nodes and at most one
 * root element, which getRoot finds as the first element child. The context table is shared state:
 * Element.getNamespace falls back to it, and write passes it only to top-level elements, so the
 * root declares any binding it lacks. Writing to a file encodes toString() as UTF-8.
 */
package electric.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A document: the prolog nodes (declaration, comments, document type) in order, then the root
 * element. Documents are read from text, bytes, streams and files, and written back in UTF-8.
 */
public class Document extends Parent
{
  /**
   * The standard declaration, for new XMLDecl( Document.DECLARATION ).
   */
  public static final String DECLARATION = "<?xml version='1.0' encoding='UTF-8'?>";


  public Document()
  {
  }


  /**
   * Parses the XML text.
   */
  public Document( String xml )
    throws ParseException
  {
    new Parser( xml ).parse( this );
  }


  /**
   * Parses the bytes, decoding them as their byte order mark or declaration says (UTF-8 by default).
   */
  public Document( byte[] bytes )
    throws ParseException
  {
    // Chains through decode so that a byte order mark or a declared encoding picks the charset
    // before the text parser runs; an unsupported encoding becomes a ParseException.
    this( Parser.decode( bytes ) );
  }


  /**
   * Parses the stream up to its end; the stream is not closed.
   */
  public Document( InputStream stream )
    throws ParseException, IOException
  {
    // readAllBytes blocks until the end of the stream, so the whole input is held in memory before
    // decoding.
    this( stream.readAllBytes() );
  }


  public Document( File file )
    throws ParseException, IOException
  {
    this( readFile( file ) );
  }


  /**
   * Makes a deep copy of the document, its context included.
   */
  public Document( Document document )
  {
    // Copies each child through its own copy method, so elements are rebuilt rather than shared
    // with the source document.
    copyChildren( document );

    // Only the table is cloned, so later puts on either document do not affect the other, while
    // the key and value strings are shared.
    if( document.context != null )
      context = (Hashtable) document.context.clone();
  }


  /**
   * Returns the root element, or null.
   */
  public Element getRoot()
  {
    Vector elements = getElementVector();
    // The parser admits only one root element, so the first element child is the root; prolog
    // comments and declarations are skipped over.
    return (elements.isEmpty() ? null : (Element) elements.elementAt( 0 ));
  }


  /**
   * Appends a nameless root after the prolog; the caller names it later.
   */
  public Element newRoot()
  {
    return addElement();
  }


  public Element setRoot( String name )
  {
    return addElement( name );
  }


  public Element setRoot( String prefix, String name )
  {
    return addElement( prefix, name );
  }


  /**
   * Sets the table of prefix to namespace bindings that resolve prefixes no element declares. On
   * output they are declared on the root unless it declares them itself.
   */
  public void setContext( Hashtable context )
  {
    this.context = context;
  }


  /**
   * Returns the element anywhere in the document whose unprefixed id attribute has the value, or null.
   */
  public Element getElementWithId( String id )
  {
    // Walks depth-first in document order: each element is taken from the front and its child
    // elements are inserted at position 0, so they are visited before its later siblings. For a
    // root r holding a (which holds b) and c, the order is r, a, b, c.
    Vector stack = getElementVector();

    while( !stack.isEmpty() )
    {
      Element element = (Element) stack.remove( 0 );
      Attribute attribute = element.getAttribute( "id" );

      // getAttribute can return a prefixed id when no unprefixed one exists, so the prefix check
      // makes only a plain id attribute count.
      if( attribute != null && attribute.prefix == null && id.equals( attribute.value ) )
        return element;

      stack.addAll( 0, element.getElementVector() );
    }

    return null;
  }


  /**
   * Writes the document to the file in UTF-8.
   */
  public void write( File file )
    throws IOException
  {
    OutputStream stream = new FileOutputStream( file );

    try
    {
      stream.write( toString().getBytes( "UTF-8" ) );
    }
    finally
    {
      // Closing in finally releases the file even when encoding or writing throws.
      stream.close();
    }
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    for( int i = 0; i < children.size(); i++ )
    {
      // A newline goes between top-level nodes only when indenting (indent zero or more); a
      // negative indent writes everything on one line.
      if( i > 0 && indent >= 0 )
        buffer.append( '\n' );

      Child child = (Child) children.elementAt( i );

      // Only top-level elements receive the context, so its bindings are declared on the root and
      // not repeated on descendants.
      if( child instanceof Element )
        ((Element) child).write( buffer, indent, level, context );
      else
        child.write( buffer, indent, level );
    }
  }


  Child copy()
  {
    return new Document( this );
  }


  private static byte[] readFile( File file )
    throws IOException
  {
    InputStream stream = new FileInputStream( file );

    try
    {
      return stream.readAllBytes();
    }
    finally
    {
      stream.close();
    }
  }

  // fallback prefix to namespace bindings, or null
  Hashtable context;
}
