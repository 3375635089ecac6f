/*
 * Holds one UDDI user's name and password, publish and admin flags, the keys of the businesses,
 * services, bindings and tModels tied to the user, and a maximum count for each of those four
 * kinds. write and read handle the same twelve named values, so renaming or adding a field means
 * changing both. The add and remove methods reassign a key array field to what ArrayUtil returns.
 * toString runs write into an EncodedWriter and returns the element text.
 */
package electric.uddi;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;
import electric.xml.io.encoded.EncodedWriter;

import java.io.IOException;

/**
 * User is a lightweight UDDI user object used when operating with a UDDI
 * server
 */
public final class User implements ISerializable, INamed, ISchemaConstants
{
	/**
	 * Each limit defaults to Integer.MAX_VALUE, the largest int, so a new user starts with the
	 * highest limit an int can hold until a setter or read changes it.
	 */
	static final int DEFAULT_MAX_BUSINESSES = Integer.MAX_VALUE;
	static final int DEFAULT_MAX_SERVICES = Integer.MAX_VALUE;
	static final int DEFAULT_MAX_BINDINGS = Integer.MAX_VALUE;
	static final int DEFAULT_MAX_TMODELS = Integer.MAX_VALUE;

	String name;
	String password;

	boolean publish;
	boolean admin;

	/**
	 * The key arrays start empty, not null, so a new user writes empty lists and its getters
	 * return zero-length arrays; read later replaces them with whatever readObject yields.
	 */
	String[] businessKeys = new String[0];
	String[] serviceKeys = new String[0];
	String[] bindingKeys = new String[0];
	String[] tModelKeys = new String[0];

	int maxBusinesses = DEFAULT_MAX_BUSINESSES;
	int maxServices = DEFAULT_MAX_SERVICES;
	int maxBindings = DEFAULT_MAX_BINDINGS;
	int maxTModels = DEFAULT_MAX_TMODELS;

	public User() { }

	public User( String userName, String password )
	{
		this.name = userName;
		this.password = password;
	}

	public String toString()
	{
		try
		{
			// The writer's root is named "User" and write adds a "user" element inside it, so the
			// returned text holds both levels.
			IWriter writer = new EncodedWriter("User");
			write(writer);
			return writer.getElement().toString();
		}
		catch( IOException e )
		{
			// Returns the exception text in place of XML, so toString never throws.
			return e.toString();
		}
	}

	public void setName( String name )
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPublish( boolean value )
	{
		publish = value;
	}

	public boolean getPublish()
	{
		return publish;
	}

	public void setAdmin( boolean value )
	{
		admin = value;
	}

	public boolean getAdmin()
	{
		return admin;
	}

	public void addBusinessKey( String key )
	{
		businessKeys = (String[])ArrayUtil.addElement( businessKeys, key );
	}

	public void removeBusinessKey( String key )
	{
		businessKeys = (String[])ArrayUtil.removeElement( businessKeys, key );
	}

	/**
	 * Returns the field itself, not a copy, so writing into the returned array changes this user's
	 * keys.
	 */
	public String[] getBusinessKeys()
	{
		return businessKeys;
	}

	public int getMaxBusinesses()
	{
		return maxBusinesses;
	}

	public void setMaxBusinesses( int max )
	{
		maxBusinesses = max;
	}

	public void addServiceKey( String key )
	{
		serviceKeys = (String[])ArrayUtil.addElement( serviceKeys, key );
	}

	public void removeServiceKey( String key )
	{
		serviceKeys = (String[])ArrayUtil.removeElement( serviceKeys, key );
	}

	public String[] getServiceKeys()
	{
		return serviceKeys;
	}

	public int getMaxServices()
	{
		return maxServices;
	}

	public void setMaxServices( int max )
	{
		maxServices = max;
	}

	public void addBindingKey( String key )
	{
		bindingKeys = (String[])ArrayUtil.addElement( bindingKeys, key );
	}

	public void removeBindingKey( String key )
	{
		bindingKeys = (String[])ArrayUtil.removeElement( bindingKeys, key );
	}

	public String[] getBindingKeys()
	{
		return bindingKeys;
	}

	public int getMaxBindings()
	{
		return maxBindings;
	}

	public void setMaxBindings( int max )
	{
		maxBindings = max;
	}

	public void addTModelKey( String key )
	{
		tModelKeys = (String[])ArrayUtil.addElement( tModelKeys, key );
	}

	public void removeTModelKey( String key )
	{
		tModelKeys = (String[])ArrayUtil.removeElement( tModelKeys, key );
	}

	public String[] getTModelKeys()
	{
		return tModelKeys;
	}

	public int getMaxTModels()
	{
		return maxTModels;
	}

	public void setMaxTModels( int max )
	{
		maxTModels = max;
	}

	/**
	 * Every value goes inside a "user" child element, and each name must match the one read looks
	 * up.
	 */
	public void write( IWriter writer ) throws IOException
	{
		IWriter subWriter = writer.writeElement("user");
		subWriter.writeString( "name", name );
		subWriter.writeString( "password", password );
		subWriter.writeBoolean( "publish", publish );
		subWriter.writeBoolean( "admin", admin );
		subWriter.writeObject("businessKeys", businessKeys );
		subWriter.writeObject("serviceKeys", serviceKeys );
		subWriter.writeObject("bindingKeys", bindingKeys );
		subWriter.writeObject("tModelKeys", tModelKeys );
		subWriter.writeInt("maxBusinesses", maxBusinesses );
		subWriter.writeInt("maxServices", maxServices );
		subWriter.writeInt("maxBindings", maxBindings );
		subWriter.writeInt("maxTModels", maxTModels );
	}

	/**
	 * Reads each value straight from the given reader without stepping into "user", so the caller
	 * must pass a reader already on that element; every field is overwritten.
	 */
	public void read( IReader reader ) throws IOException
	{
		name = reader.readString( "name" );
		password = reader.readString( "password" );
		publish = reader.readBoolean( "publish" );
		admin = reader.readBoolean( "admin" );
		// readObject returns Object, so a value that is not a String array fails here with
		// ClassCastException.
		businessKeys = (String[])reader.readObject("businessKeys");
		serviceKeys = (String[])reader.readObject("serviceKeys");
		bindingKeys = (String[])reader.readObject("bindingKeys");
		tModelKeys = (String[])reader.readObject("tModelKeys");
		maxBusinesses = reader.readInt("maxBusinesses");
		maxServices = reader.readInt("maxServices");
		maxBindings = reader.readInt("maxBindings");
		maxTModels = reader.readInt("maxTModels");
	}
}
