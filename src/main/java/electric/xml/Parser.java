/*
 * Holds the whole text and one index that every read method advances; each method starts at index
 * and leaves it just past what it consumed, so calls must follow the order of the grammar. parse
 * loops over the prolog and a single root, readElement recurses for child elements, and text runs
 * collect in a buffer that addText flushes before each piece of markup. Errors come from error,
 * which turns the current index into a line and column.
 */
package electric.xml;

import java.nio.charset.Charset;
import java.util.Vector;

/**
 * Reads XML text into a document: declaration, comments, processing instructions, a document type
 * (kept, its external DTD never fetched and its internal subset skipped), elements, attributes,
 * CDATA, the predefined entities and character references. Namespace prefixes are not checked.
 * Whitespace-only text is not kept, so it does not count as a child.
 */
class Parser
{
  Parser( String xml )
  {
    this.xml = xml;
  }


  /**
   * Decodes the bytes as their byte order mark or the encoding in their declaration says, by
   * default as UTF-8.
   */
  static String decode( byte[] bytes )
    throws ParseException
  {
    // Byte order marks are checked before any declaration and are left out of the decoded text; a
    // mark overrides whatever encoding is declared.
    if( bytes.length >= 2 && (bytes[ 0 ] & 0xFF) == 0xFE && (bytes[ 1 ] & 0xFF) == 0xFF )
      return new String( bytes, 2, bytes.length - 2, Charset.forName( "UTF-16BE" ) );

    if( bytes.length >= 2 && (bytes[ 0 ] & 0xFF) == 0xFF && (bytes[ 1 ] & 0xFF) == 0xFE )
      return new String( bytes, 2, bytes.length - 2, Charset.forName( "UTF-16LE" ) );

    if( bytes.length >= 3 && (bytes[ 0 ] & 0xFF) == 0xEF && (bytes[ 1 ] & 0xFF) == 0xBB && (bytes[ 2 ] & 0xFF) == 0xBF )
      return new String( bytes, 3, bytes.length - 3, Charset.forName( "UTF-8" ) );

    // Up to 200 bytes are read as ISO-8859-1, which maps every byte to one char, so an ASCII
    // declaration can be searched whatever the real encoding is.
    String head = new String( bytes, 0, Math.min( bytes.length, 200 ), Charset.forName( "ISO-8859-1" ) );
    String encoding = "UTF-8";

    if( head.startsWith( "<?xml" ) && head.indexOf( "?>" ) > 0 )
    {
      String declaration = head.substring( 0, head.indexOf( "?>" ) );
      // The declaration begins with <?xml, so a real match is past position 0; start skips the
      // eight letters of encoding, then any equals sign and whitespace.
      int at = declaration.indexOf( "encoding" );

      if( at > 0 )
      {
        int start = at + 8;

        while( start < declaration.length() && "= \t\r\n".indexOf( declaration.charAt( start ) ) >= 0 )
          start++;

        if( start < declaration.length() )
        {
          // The char at start is taken as the opening quote and the value runs to its next
          // occurrence; for encoding="ISO-8859-1", start lands on the double quote and the value
          // is the text between the quotes.
          int end = declaration.indexOf( declaration.charAt( start ), start + 1 );

          if( end > 0 )
            encoding = declaration.substring( start + 1, end );
        }
      }
    }

    try
    {
      // Charset.forName throws IllegalArgumentException subclasses for illegal or unknown names,
      // which become a ParseException naming the encoding.
      return new String( bytes, Charset.forName( encoding ) );
    }
    catch( IllegalArgumentException exception )
    {
      throw new ParseException( "unsupported encoding " + encoding );
    }
  }


  /**
   * Reads the whole text into the document.
   */
  void parse( Document document )
    throws ParseException
  {
    // A byte order mark char left at the start of the text is skipped.
    if( xml.startsWith( "\uFEFF" ) )
      index = 1;

    while( true )
    {
      // Whitespace between prolog nodes is skipped and not kept.
      skipSpace();

      if( index >= xml.length() )
        break;

      if( !xml.startsWith( "<", index ) )
        throw error( "text outside the root element" );

      // Comments and instructions are accepted both before and after the root, while a second
      // element is rejected.
      if( xml.startsWith( "<!DOCTYPE", index ) )
        document.addChild( readDocType() );
      else if( xml.startsWith( "<!--", index ) || xml.startsWith( "<?", index ) )
        document.addChild( readMarkup() );
      else if( document.getRoot() == null )
        document.addChild( readElement() );
      else
        throw error( "more than one root element" );
    }

    // Empty or whitespace-only text reaches here and fails for lacking a root element.
    if( document.getRoot() == null )
      throw error( "no root element" );
  }


  /**
   * Reads a comment or processing instruction; "<?xml " gives the declaration.
   */
  private Child readMarkup()
    throws ParseException
  {
    // The opening string is passed to readUntil only for its length, since index already points at
    // it.
    if( xml.startsWith( "<!--", index ) )
      return new Comment( readUntil( "<!--", "-->" ) );

    String instruction = readUntil( "<?", "?>" );
    int space = 0;

    // The target runs up to the first whitespace: for <?xml-stylesheet href='a'?> it is
    // xml-stylesheet with content href='a'. Only the exact target xml becomes an XMLDecl.
    while( space < instruction.length() && !Character.isWhitespace( instruction.charAt( space ) ) )
      space++;

    String target = instruction.substring( 0, space );
    String content = instruction.substring( space ).trim();

    if( target.equals( "xml" ) )
      return new XMLDecl( content );

    return new Instruction( target, content );
  }


  private DocType readDocType()
    throws ParseException
  {
    // Skips the nine characters of <!DOCTYPE.
    index += 9;
    skipSpace();
    DocType docType = new DocType( readName() );
    int start = index;

    // Scans the external id up to > or [, jumping over quoted literals so that a > or [ inside
    // quotes does not end it; indexOf leaves index on the closing quote, which the increment then
    // passes.
    while( index < xml.length() && xml.charAt( index ) != '>' && xml.charAt( index ) != '[' )
    {
      if( xml.charAt( index ) == '"' || xml.charAt( index ) == '\'' )
        index = xml.indexOf( xml.charAt( index ), index + 1 );

      // A quote that is never closed makes indexOf return -1, which stops the scan here.
      if( index < 0 )
        throw error( "unterminated document type" );

      index++;
    }

    docType.setExternalId( xml.substring( start, Math.min( index, xml.length() ) ).trim() );

    // the internal subset is skipped up to the "]" that ends it
    if( index < xml.length() && xml.charAt( index ) == '[' )
      readUntil( "[", "]" );

    skipSpace();
    // After the id or the skipped subset, only whitespace may come before the closing >.
    expect( ">" );
    return docType;
  }


  private Element readElement()
    throws ParseException
  {
    // The name is split into prefix and local name by the Element constructor; attributes are
    // appended straight to the vector, keeping their source order.
    expect( "<" );
    String qname = readName();
    Element element = new Element( qname );

    while( true )
    {
      skipSpace();

      // A self-closing tag returns with no children and no end-tag check.
      if( xml.startsWith( "/>", index ) )
      {
        index += 2;
        return element;
      }

      if( xml.startsWith( ">", index ) )
      {
        index++;
        break;
      }

      String name = readName();
      skipSpace();
      expect( "=" );
      skipSpace();

      // The value runs to the next matching quote, so the other kind of quote may appear inside
      // it.
      if( index >= xml.length() || (xml.charAt( index ) != '"' && xml.charAt( index ) != '\'') )
        throw error( "attribute value must be quoted" );

      char quote = xml.charAt( index++ );
      int end = xml.indexOf( quote, index );

      if( end < 0 )
        throw error( "unterminated attribute value" );

      String value = xml.substring( index, end );

      // A raw < is rejected in a value; entities are decoded with index at the value's start so
      // that errors point into it.
      if( value.indexOf( '<' ) >= 0 )
        throw error( "'<' in attribute value" );

      element.attributes.addElement( new Attribute( name, decode( value, index ) ) );
      index = end + 1;
    }

    // text gathers character data and CDATA sections until the next markup, so adjacent runs merge
    // into one Text node; CDATA content is appended without entity decoding.
    StringBuffer text = new StringBuffer();

    while( true )
    {
      // Running out of input inside content means the end tag is missing.
      if( index >= xml.length() )
        throw error( "missing end tag </" + qname + ">" );

      if( xml.startsWith( "<![CDATA[", index ) )
      {
        text.append( readUntil( "<![CDATA[", "]]>" ) );
        continue;
      }

      if( xml.charAt( index ) != '<' )
      {
        // A run of character data extends to the next < or the end of input, and its references
        // are decoded.
        int end = xml.indexOf( '<', index );

        if( end < 0 )
          end = xml.length();

        text.append( decode( xml.substring( index, end ), index ) );
        index = end;
        continue;
      }

      // Pending text is flushed before any tag, comment or end tag, keeping text in order among
      // the other children.
      addText( element, text );

      if( xml.startsWith( "</", index ) )
      {
        index += 2;

        // End tag names are compared as written, prefix included, so <a:x> must close with </a:x>.
        if( !readName().equals( qname ) )
          throw error( "end tag does not match <" + qname + ">" );

        skipSpace();
        expect( ">" );
        return element;
      }

      // A child element recurses into readElement, which consumes through its own end tag before
      // this loop goes on.
      if( xml.startsWith( "<!--", index ) || xml.startsWith( "<?", index ) )
        element.addChild( readMarkup() );
      else
        element.addChild( readElement() );
    }
  }


  /**
   * Adds the collected text to the element unless it is only whitespace, then empties it.
   */
  private static void addText( Element element, StringBuffer text )
  {
    // Whitespace-only runs are dropped, while text with content keeps its surrounding whitespace;
    // either way the buffer is emptied for the next run.
    if( text.toString().trim().length() > 0 )
      element.addChild( new Text( text.toString() ) );

    text.setLength( 0 );
  }


  /**
   * Replaces the predefined entities and character references in the text found at the offset.
   */
  private String decode( String text, int offset )
    throws ParseException
  {
    // Text without & is returned as the same string.
    if( text.indexOf( '&' ) < 0 )
      return text;

    StringBuffer buffer = new StringBuffer();

    for( int i = 0; i < text.length(); i++ )
    {
      char c = text.charAt( i );

      if( c != '&' )
      {
        buffer.append( c );
        continue;
      }

      int end = text.indexOf( ';', i );
      // index is set to the & so any error reports its position; the reference runs to the next
      // semicolon. For &#x41; the hex digits give code point 65; &amp; sits at position 0 of
      // ENTITIES and maps to the entry at position 0 of CHARACTERS.
      index = offset + i;

      if( end < 0 )
        throw error( "unterminated entity reference" );

      String entity = text.substring( i + 1, end );
      int at = ENTITIES.indexOf( entity );

      try
      {
        // Non-numeric digits make parseInt throw NumberFormatException and an invalid code point
        // makes appendCodePoint throw; both are IllegalArgumentException and are reported as a bad
        // reference.
        if( entity.startsWith( "#x" ) )
          buffer.appendCodePoint( Integer.parseInt( entity.substring( 2 ), 16 ) );
        else if( entity.startsWith( "#" ) )
          buffer.appendCodePoint( Integer.parseInt( entity.substring( 1 ) ) );
        else if( at >= 0 )
          buffer.append( (String) CHARACTERS.elementAt( at ) );
        else
          throw error( "unknown entity &" + entity + ";" );
      }
      catch( IllegalArgumentException exception )
      {
        throw error( "bad character reference &" + entity + ";" );
      }

      // Continues after the semicolon, since the loop increment moves past it.
      i = end;
    }

    return buffer.toString();
  }


  /**
   * Reads what lies between the start and end strings, moving past the end.
   */
  private String readUntil( String start, String end )
    throws ParseException
  {
    // index must sit on the start string, of which only the length is used. For "<!--x-->" at
    // index 0, from is 4, to is 5, index moves to 8 and "x" is returned.
    int from = index + start.length();
    int to = xml.indexOf( end, from );

    if( to < 0 )
      throw error( "missing " + end );

    index = to + end.length();
    return xml.substring( from, to );
  }


  private String readName()
    throws ParseException
  {
    int start = index;

    // A name is taken as any run of letters, digits, underscore, colon, hyphen and period.
    while( index < xml.length() && (Character.isLetterOrDigit( xml.charAt( index ) ) || "_:-.".indexOf( xml.charAt( index ) ) >= 0) )
      index++;

    // An empty run means the current char cannot begin a name, for example a stray quote inside a
    // tag.
    if( index == start )
      throw error( "name expected" );

    return xml.substring( start, index );
  }


  private void expect( String string )
    throws ParseException
  {
    if( !xml.startsWith( string, index ) )
      throw error( "'" + string + "' expected" );

    index += string.length();
  }


  private void skipSpace()
  {
    while( index < xml.length() && Character.isWhitespace( xml.charAt( index ) ) )
      index++;
  }


  /**
   * Returns an exception whose message gives the line and column of the current position.
   */
  private ParseException error( String message )
  {
    int line = 1;
    int column = 1;

    for( int i = 0; i < index && i < xml.length(); i++ )
    {
      column++;

      if( xml.charAt( i ) == '\n' )
      {
        line++;
        column = 1;
      }
    }

    return new ParseException( message + " at line " + line + ", column " + column );
  }

  /**
   * ENTITIES and CHARACTERS are parallel lists: the name at a position maps to the replacement at
   * the same position.
   */
  private static final Vector ENTITIES = new Vector( java.util.Arrays.asList( "amp", "lt", "gt", "quot", "apos" ) );
  private static final Vector CHARACTERS = new Vector( java.util.Arrays.asList( "&", "<", ">", "\"", "'" ) );

  private final String xml;
  /**
   * The single cursor into xml shared by every read method.
   */
  private int index;
}
