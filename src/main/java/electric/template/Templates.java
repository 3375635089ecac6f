package electric.template;

import electric.util.FastReader;
import electric.util.Streams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A templates object represents a set of templates. All parameters and parseables 
 * defined in templates are added to this object.
 * 
 */
public class Templates
{
		// mapping of attributes
	Hashtable attributes = new Hashtable();
	
		// mapping of file names to Templates
	Hashtable templates = new Hashtable();
	
	static Class libraryClass;
	
	/**
	 * Constructor.
	 */	
	public Templates()
	{
		// The Library class is looked up by name only once and cached in a static field. Its
		// public method names are then registered as tags.
		scanTags( libraryClass == null ? (libraryClass = classForName( "electric.template.Library" )) : libraryClass );
	}
	
	/**
	 * Find all the tag handlers provided in the library.
	 */
	void scanTags( Class c )
	{
		// getMethods returns every public method, including the ones inherited from Object. Each
		// of those names also gets a "tag " entry.
		Method[] methods = c.getMethods();

		for ( int i = 0; i < methods.length; i++ )
		{
			String          name        = methods[ i ].getName();
			TagDeclaration  declaration = new TagDeclaration( name, c.getName(), "application", null );
				
			// Overloaded methods share one key. They produce identical declarations, so the last
			// one written changes nothing.
			attributes.put( "tag " + name, declaration );
		}
	}
	
	/**
	 * Fetches a Template object that corresponds to the template found at the 
	 * specified path. If no template exists an IOException is thrown.
	 */
	public synchronized Template getTemplate( String path ) throws IOException
	{
		File     file     = new File( path );
		Template template = (Template) templates.get( path );

		// Reloads when the file is newer than the cached copy. File.lastModified returns 0 for a
		// missing file, so a deleted template keeps being served from the cache.
		if ( template == null || (file.lastModified() > template.created) )
		{
			template = newTemplate( file );
			if ( template == null )
				return null;

			templates.put( path, template );
		}

		// Callers get a new Template built from the cached one, never the cached instance itself.
		return new Template( template );
	}

	/**
	 * Creates a new Template object from the specified source file.
	 */
	Template newTemplate( File file ) throws IOException
	{
		InputStream     stream = Streams.getURL( file ).openStream();
		byte[]          data;

		try
		{
			data = Streams.readFully( stream );
		}
		finally
		{
			stream.close();
		}

		// The bytes are decoded with the platform default charset.
		return new Template( this, new FastReader( new String( data ) ) );
	}

	/**
	 * Returns the named attribute of this object.
	 */
	public Object getAttribute( Object key )
	{
		return attributes.get( key );
	}

	/**
	 * Returns the names and values of all attributes of this object.
	 */
	public Hashtable getAttributes()
	{
		return attributes;
	}

	/**
	 * Sets the named attribute of this object.
	 */
	public Object setAttribute( Object key, Object value )
	{
		return attributes.put( key, value );
	}

	/**
	 * remove the named attribute of this object.
	 */
	public Object removeAttribute( Object key )
	{
		return attributes.remove( key );
	}

	/**
	 * add all the attributes in Hashtable
	 */
	public void addAttributes( Hashtable table )
	{
		Enumeration keys = table.keys();

		while ( keys.hasMoreElements() )
		{
			Object key = keys.nextElement();
			setAttribute( key, table.get( key ) );
		}
	}
	
	/**
	 * returns an object of the specified class. The object is stored as
	 * attribute to this object.
	 */
	synchronized Object getObject( Class c ) throws InstantiationException, IllegalAccessException
	{
		// Instances are keyed by their Class in the same table as the string attributes. Because
		// this method is synchronized, concurrent callers get one shared instance per class.
		Object  object = getAttribute( c );
		
		if ( object == null )
		{
			object = c.newInstance();
			
			setAttribute( c, object );
		}
		
		return object;
	}
	
	static Class classForName( String name )
	{
		try
		{
			return Class.forName( name );			
		}
		catch ( ClassNotFoundException e )
		{
			// Turns the checked exception into an Error, so callers can use this inside
			// expressions without declaring it.
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
