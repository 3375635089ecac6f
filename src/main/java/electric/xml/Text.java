/*
 * Holds one run of character data as a child node and writes it into a buffer. Raw text is
 * appended verbatim. Other text goes through escape, which attribute values can also use by
 * passing true so that double quotes are escaped as well.
 */
package electric.xml;

/**
 * Character data. It is escaped on output unless it is raw.
 */
public class Text extends Child
{
  public Text( String text )
  {
    this.text = text;
  }


  /**
   * A raw text is written verbatim, e.g. a ready-made piece of HTML.
   */
  public void setRaw( boolean raw )
  {
    this.raw = raw;
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    // Indent and level are ignored, so text never gets whitespace of its own on output.
    if( raw )
      buffer.append( text );
    else
      escape( buffer, text, false );
  }


  Child copy()
  {
    Text copy = new Text( text );
    copy.raw = raw;
    return copy;
  }


  /**
   * Appends the string with &amp;, &lt; and &gt; escaped, and the double quote too inside an
   * attribute value.
   */
  static void escape( StringBuffer buffer, String string, boolean attribute )
  {
    for( int i = 0; i < string.length(); i++ )
    {
      char c = string.charAt( i );

      if( c == '&' )
        buffer.append( "&amp;" );
      else if( c == '<' )
        buffer.append( "&lt;" );
      else if( c == '>' )
        buffer.append( "&gt;" );
      else if( c == '"' && attribute )
        buffer.append( "&quot;" );
      else
        buffer.append( c );
    }
  }

  String text;
  boolean raw;
}
