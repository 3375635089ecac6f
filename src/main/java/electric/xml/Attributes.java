/*
 * Walks an element's attribute vector once from the start, sharing the vector rather than copying
 * it; size always counts every attribute, whatever the position.
 */
package electric.xml;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A cursor over the attributes of an element, namespace declarations included.
 */
public class Attributes implements Enumeration
{
  Attributes( Vector attributes )
  {
    this.attributes = attributes;
  }


  public boolean hasMoreElements()
  {
    return index < attributes.size();
  }


  public Object nextElement()
  {
    return next();
  }


  public Attribute next()
  {
    // Past the end, Vector.elementAt throws ArrayIndexOutOfBoundsException.
    return (Attribute) attributes.elementAt( index++ );
  }


  public int size()
  {
    return attributes.size();
  }

  private final Vector attributes;
  private int index;
}
