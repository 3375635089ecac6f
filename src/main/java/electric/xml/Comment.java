/*
 * Holds comment text and writes it back verbatim between comment delimiters, ignoring indentation;
 * a copy keeps the same text.
 */
package electric.xml;

/**
 * A comment, written as &lt;!--text--&gt;.
 */
public class Comment extends Child
{
  public Comment( String text )
  {
    this.text = text;
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    buffer.append( "<!--" ).append( text ).append( "-->" );
  }


  Child copy()
  {
    return new Comment( text );
  }

  String text;
}
