/*
 * Numbers each object written as a multi-reference. Objects are told apart by identity, so writing
 * the same object again finds its number for an href.
 */
package electric.xml.io.encoded;

import electric.util.dictionary.IdentityHashtable;
import electric.xml.Element;

class Ids
{
	Element root;
	IdentityHashtable table;
	
	Ids( Element root )
	{
		this.root = root;
	}
	
	Integer getId( Object object )
	{
		return table == null ? null : (Integer) table.get( object );
	}
	
	Integer newId( Object object )
	{
		if ( table == null )
		{
			table = new IdentityHashtable();
		}
		
		// Numbers equal the table size before the put: the first object gets 0, the next 1.
		Integer id = new Integer( table.size() );
		table.put( object, id );
		return id;
	}
}
