/*
 * Records a value read inside a transaction; committing it changes nothing.
 */
package electric.util.dictionary.transactional;

import java.util.Dictionary;

final class Get implements IOperation
{
  Object object;
  
  Get( Object object )
  {
    this.object = object;
  }
  
  public Object getObject()
  {
    return object;
  }
  
  public void commitTransaction( Dictionary dictionary, String key )
  {
  }
}
