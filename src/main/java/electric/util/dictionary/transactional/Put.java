/*
 * Records a value written inside a transaction; commit puts it under its key into the given
 * dictionary.
 */
package electric.util.dictionary.transactional;

import java.util.Dictionary;

final class Put implements IOperation
{
  Object object;
  
  Put( Object object )
  {
    this.object = object;
  }
  
  public Object getObject()
  {
    return object;
  }
  
  public void commitTransaction( Dictionary dictionary, String key )
  {
    dictionary.put( key, object );
  }
}
