/*
 * Holds a processing instruction's target and content and writes them back, ignoring indentation.
 */
package electric.xml;

/**
 * A processing instruction, written as &lt;?target content?&gt;.
 */
public class Instruction extends Child
{
  public Instruction( String target, String content )
  {
    this.target = target;
    this.content = content;
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    buffer.append( "<?" ).append( target );

    // Empty content writes no space, so a bare target runs straight into the closing delimiter;
    // content must not be null.
    if( content.length() > 0 )
      buffer.append( ' ' ).append( content );

    buffer.append( "?>" );
  }


  Child copy()
  {
    return new Instruction( target, content );
  }

  String target;
  String content;
}
