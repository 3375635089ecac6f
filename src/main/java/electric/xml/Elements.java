/*
 * Wraps a vector built by the caller and steps through it with an index. Calling next past the end
 * throws from elementAt, reset rewinds the index, and size always counts every element, whatever
 * the position.
 */
package electric.xml;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A cursor over elements in document order.
 */
public class Elements implements Enumeration
{
  Elements( Vector elements )
  {
    this.elements = elements;
  }


  public boolean hasMoreElements()
  {
    return index < elements.size();
  }


  public Object nextElement()
  {
    return next();
  }


  public Element next()
  {
    return (Element) elements.elementAt( index++ );
  }


  public int size()
  {
    return elements.size();
  }


  /**
   * Rewinds to the first element.
   */
  public void reset()
  {
    index = 0;
  }

  private final Vector elements;
  private int index;
}
