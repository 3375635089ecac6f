/*
 * Parses a small path expression once into parallel arrays of step names and optional text
 * literals, plus an optional trailing attribute name. It then evaluates breadth-first: each step
 * replaces the current set of nodes with their matching element children. getAttributeValue builds
 * on getElements and returns the first non-null attribute value it finds.
 */
package electric.xml;

import java.util.Vector;

/**
 * The subset of XPath this code uses: a relative path of child steps separated by '/', matched by
 * local name, a step may carry the predicate [text='literal'] (the step's trimmed text equals the
 * literal), and a last step may be @name for an attribute. An XPath is immutable, so it can be
 * shared between threads.
 */
public class XPath
{
  public XPath( String path )
  {
    Vector steps = new Vector();
    int start = 0;
    // Non-zero while inside a quoted literal and holds the quote that closes it, so a slash inside
    // [text='a/b'] does not split the step.
    char quote = 0;

    // split at the slashes outside quoted literals
    for( int i = 0; i <= path.length(); i++ )
    {
      // The position just past the end is treated as a slash, so the final step is added without
      // extra code; an empty path yields one empty step.
      char c = (i < path.length() ? path.charAt( i ) : '/');

      if( quote != 0 )
      {
        if( c == quote )
          quote = 0;
      }
      else if( c == '\'' || c == '"' )
        quote = c;
      else if( c == '/' )
      {
        steps.addElement( path.substring( start, i ).trim() );
        start = i + 1;
      }
    }

    String last = (String) steps.lastElement();

    if( last.startsWith( "@" ) )
    {
      attribute = last.substring( 1 );
      steps.removeElementAt( steps.size() - 1 );
    }
    else
      attribute = null;

    names = new String[ steps.size() ];
    texts = new String[ steps.size() ];

    for( int i = 0; i < names.length; i++ )
    {
      String step = (String) steps.elementAt( i );
      int open = step.indexOf( '[' );

      if( open < 0 )
      {
        names[ i ] = step;
        continue;
      }

      names[ i ] = step.substring( 0, open ).trim();
      String predicate = step.substring( open + 1, step.lastIndexOf( ']' ) ).trim();
      String literal = predicate.substring( predicate.indexOf( '=' ) + 1 ).trim();
      // Drops the first and last character of the literal, taken to be its quotes, so [text='x']
      // stores x.
      texts[ i ] = literal.substring( 1, literal.length() - 1 );
    }
  }


  /**
   * Returns the elements the element steps reach from the context, in document order.
   */
  Vector getElements( Parent context )
  {
    Vector current = new Vector();
    current.addElement( context );

    for( int i = 0; i < names.length; i++ )
    {
      Vector next = new Vector();

      for( int j = 0; j < current.size(); j++ )
      {
        Vector children = ((Parent) current.elementAt( j )).children;

        for( int k = 0; k < children.size(); k++ )
        {
          if( !(children.elementAt( k ) instanceof Element) )
            continue;

          Element element = (Element) children.elementAt( k );

          // A step without a predicate has a null text and matches on name alone; otherwise the
          // element's text is trimmed, and a missing text counts as empty.
          if( element.matches( names[ i ] ) && (texts[ i ] == null || texts[ i ].equals( trim( element.getTextString() ) )) )
            next.addElement( element );
        }
      }

      current = next;
    }

    return current;
  }


  /**
   * Returns the first value of the final @name step among the elements reached, or null.
   */
  String getAttributeValue( Parent context )
  {
    Vector elements = getElements( context );

    // Elements come in document order, so the first one carrying the attribute wins even if later
    // ones carry it too.
    for( int i = 0; i < elements.size(); i++ )
    {
      String value = ((Element) elements.elementAt( i )).getAttributeValue( attribute );

      if( value != null )
        return value;
    }

    return null;
  }


  private static String trim( String text )
  {
    return (text == null ? "" : text.trim());
  }

  private final String[] names;
  private final String[] texts;
  private final String attribute;
}
