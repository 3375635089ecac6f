/*
 * Maps id strings to the Values registered for them. The table is created on the first newValue
 * call.
 */
package electric.xml.io.encoded;

import electric.util.Value;

import java.util.Hashtable;

class Values
{
	Hashtable table;
	
	Value newValue( String id )
	{
		Value value = new Value();

		if ( table == null )
		{
			table = new Hashtable();
		}

		table.put( id, value );
		return value;
	}
	
	Value getValue( String id )
	{
		return table == null ? null : (Value) table.get( id );
	}
}
