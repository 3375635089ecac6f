/*
 * Represents an all group by reusing Sequence entirely, so its element children are parsed, read
 * and written exactly as a sequence's are, in declared order.
 */
package electric.xml.io.complex;

import electric.xml.Element;
import electric.xml.io.SchemaException;

/**
 *  === XML Schema ===
 *
 *  `{{<all>}}` is an unordered sequence of elements
 *
 *      <all>
 *        parents: {{<complexType>}}
 *        children: {{<element>}}
 *      </all>
 */

final public class All extends Sequence
  {
    public All( ComplexType complexType, Element all )
      throws SchemaException
      {
        super( complexType, all );
      }
  }
