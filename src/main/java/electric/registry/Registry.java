/*
 * Static front end that fans publish, bind and unpublish out over a table of named IRegistry
 * instances and stops at the first success. startup installs the default service type and
 * registers the root DirectoryRegistry as root, and the static initializer calls GLUE.startup.
 * Plain objects are wrapped into IService through the default service type's one-argument
 * constructor before publishing, and bind can wrap the resulting IReference in a typed proxy via
 * Reference. The getPath methods map a published service back to a path through the root directory
 * and the known servers.
 */
package electric.registry;

import electric.directory.DirectoryException;
import electric.directory.IDirectory;
import electric.glue.GLUE;
import electric.registry.directory.DirectoryRegistry;
import electric.server.IServer;
import electric.server.Servers;
import electric.service.IReference;
import electric.service.IService;
import electric.util.Context;
import electric.util.reflect.Reflect;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;

public final class Registry
{
	static final String				DEFAULT_SERVICE_TYPE	= "electric.service.object.ObjectService";
	static final Class []			NO_INTERFACES			= new Class[ 0 ];
	/**
	 * Signature the default service type must offer: a public constructor taking one Object.
	 */
	static final Class []			CTOR_ARGS				= new Class[]{
																(Registry.objectClass == null ? (Registry.objectClass = loadClass("java.lang.Object")) : Registry.objectClass)
															};
	/**
	 * Path to IRegistry; Hashtable enumeration order is unspecified, so when several registries
	 * would accept, which one is asked first is not fixed.
	 */
	static final Hashtable			registries				= new Hashtable();
	static final DirectoryRegistry  root					= new DirectoryRegistry();
	
	static String			defaultServiceType;
	static Constructor		defaultServiceCtor;

	/**
	 * Must run before plain objects are published, since asService needs the constructor this
	 * sets.
	 */
	public static void startup()
	throws ClassNotFoundException, NoSuchMethodException
	{
		setDefaultServiceType( DEFAULT_SERVICE_TYPE );
		addRegistry( "root", root );
	}
	
	
	public static void setDirectory( String path, IDirectory directory )
	throws DirectoryException
	{
		root.setDirectory( path, directory );
	}

	
	public static IDirectory getDirectory( String path )
	throws DirectoryException
	{
		return root.getDirectory( path );
	}
	
	
	/**
	 * Returns the registry previously stored under that path, or null if there was none.
	 */
	public static IRegistry addRegistry( String path, IRegistry registry )
	{
		return (IRegistry) registries.put( path, registry );
	}
	
	
	public static IRegistry getRegistry( String path )
	{
		return (IRegistry) registries.get( path );
	}
	
	
	public static IRegistry removeRegistry( String path )
	{
		return (IRegistry) registries.remove( path );
	}
	
	
	public static Object bind( String uri, Class serviceInterface )
	throws RegistryException
	{
		return bind( uri, new Class [] {serviceInterface}, new Context() );
	}
	
	
	public static Object bind( String uri, Class [] serviceInterfaces )
	throws RegistryException
	{
		return bind( uri, serviceInterfaces, new Context() );
	}
	
	
	public static Object bind( String uri, Class serviceInterface, Context context )
	throws RegistryException
	{	
		return bind( uri, new Class [] {serviceInterface}, context );
	}
	
	
	/**
	 * The same context goes into the bind and into the proxy, so later proxy calls carry it.
	 */
	public static Object bind( String uri, Class [] serviceInterfaces, Context context )
	throws RegistryException
	{
		IReference reference = bind( uri, context );
		if ( reference == null )
			throw new RegistryException( "could not bind to "+ uri );
		
		return Reference.newProxy( serviceInterfaces, reference, context );
	}

	
	public static IReference bind( String uri )
	throws RegistryException
	{
		return bind( uri, new Context() );
	}
		
	
	public static IReference bind( String uri, Context context )
	throws RegistryException
	{
		// The first non-null reference wins; null means no registry could bind the uri.
		for ( Enumeration enumeration = registries.elements(); enumeration.hasMoreElements(); )
		{
			IReference reference = ((IRegistry) enumeration.nextElement()).bind( uri, context );
			if ( reference != null )
				return reference;
		}
		
		return null;
	}
	
	
	public static void publish( String path, Object service )
	throws RegistryException
	{
		publish( path, service, new Context() );
	}

	
	public static void publish( String path, Object service, Context context )
	throws RegistryException
	{
		IService wrappedService;
		// An IService is used as given, so its own context receives the properties copied below.
		if ( service instanceof IService )		
			wrappedService = (IService) service;
		else
			wrappedService = asService( service );
 
 		// Copies every value of every key, keeping multi-valued entries such as interface; this
 		// happens before any registry is asked, so the properties remain on the service even if
 		// publishing fails.
 		for ( Enumeration enumeration = context.getPropertyNames(); enumeration.hasMoreElements(); )
 		{
 			String key = (String) enumeration.nextElement();
 			for ( Enumeration e = context.getProperties( key ); e.hasMoreElements(); )
 				wrappedService.getContext().addProperty( key, e.nextElement() );
 		}
 
		for ( Enumeration enumeration = registries.elements(); enumeration.hasMoreElements(); )
			if ( ((IRegistry) enumeration.nextElement()).publish( path, wrappedService ) )
				return;
		
		throw new RegistryException( "cannot publish "+ service );
	}
	
	
	public static void publish( String path, Object service, Class serviceInterface )
	throws RegistryException
	{
		publish( path, service, new Class[]{serviceInterface} );
	}
	
	
	public static void publish( String path, Object service, Class serviceInterface, Context context )
	throws RegistryException
	{
		publish( path, service, new Class[]{serviceInterface}, context );
	}
	
	
	public static void publish( String path, Object service, Class [] serviceInterfaces )
	throws RegistryException
	{
		publish( path, service, serviceInterfaces, new Context() );
	}
	
	
	public static void publish( String path, Object service, Class [] serviceInterfaces, Context context )
	throws RegistryException
	{
		// add service interfaces to context
		//
		for ( int i=0; i<serviceInterfaces.length; i++ )
			context.addProperty( "interface", serviceInterfaces[ i ].getName() );
			
		publish( path, service, context );
	}


	public static void unpublish( String path )
	throws RegistryException
	{
		for ( Enumeration enumeration = registries.elements(); enumeration.hasMoreElements(); )
			if ( ((IRegistry) enumeration.nextElement()).unpublish( path ) )
				return;

		throw new RegistryException( "cannot unpublish "+ path );
	}

	
	public static void publishInstance( String path, String serviceName )
	throws InstantiationException, IllegalAccessException, ClassNotFoundException, RegistryException
	{
		Object instance = Reflect.newInstance( serviceName );
		publish( path, instance );
	}

	
	/**
	 * Publishes the Class object itself, not an instance, with the activator class name under
	 * activation; it is then wrapped through the default service type like any plain object.
	 */
	public static void publishInstance( String path, String className, String activatorClassName )
	throws ClassNotFoundException, RegistryException
	{
		Context context = new Context();
		context.addProperty( "activation", activatorClassName );
		
		Class serviceClass = Reflect.getClass(( registryClass == null ? (registryClass = loadClass("electric.registry.Registry")) : registryClass), className );
		publish( path, serviceClass, context );
	}

	
	public static String getDefaultServiceType()
	{
		return defaultServiceType;
	}
	
	
	public static void setDefaultServiceType( String defaultServiceType )
	throws NoSuchMethodException, ClassNotFoundException
	{
		// The constructor is resolved before the name is stored, so a failed lookup leaves the
		// previous type and constructor in place.
		defaultServiceCtor = Reflect.getClass(( registryClass == null ? (registryClass = loadClass("electric.registry.Registry")) : registryClass ), defaultServiceType).getConstructor( CTOR_ARGS );
		Registry.defaultServiceType = defaultServiceType;
	}
	
	
	static IService asService( Object service )
	throws RegistryException
	{
		try
		{
			// Any failure, including one thrown inside the constructor, becomes a
			// RegistryException holding the exception's text.
			return (IService) defaultServiceCtor.newInstance( new Object[]{service} );
		}
		catch ( Exception exception )
		{
			throw new RegistryException( exception.toString() );
		}
	}
	
	
	public static Object get( String path )
	throws RegistryException
	{
		return root.get( path );
	}
	
	
	public static Object invoke( String uri, String method, Object [] args )
	throws Throwable
	{
		return invoke( uri, method, args, new Context() );
	}
	
	
	public static Object invoke( String uri, String method, Object [] args, Context context )
	throws Throwable
	{
		// Parameter types are derived from the arguments; binding uses a fresh Context, and the
		// given context applies only to the call itself.
		Class [] classes = Reflect.getClasses( args );
		IReference reference = bind( uri );
		if ( reference == null )
			throw new RegistryException( "could not bind to "+ uri );
		
		return reference.invoke( method, args, classes, context ).getObject();
	}

	
	public static Object invoke( String uri, String method, String [] args )
	throws Throwable
	{
		return invoke( uri, method, args, new Context() );
	}


	public static Object invoke( String uri, String method, String [] args, Context context )
	throws Throwable
	{
		IReference reference = bind( uri );
		if ( reference == null )
			throw new RegistryException( "could not bind to "+ uri );
		
		return reference.invoke( method, args, context ).getObject();
	}
		
	
	public static String getPath( String host, Object service )
	{
		// A leading slash marks a directory path: one trailing slash is trimmed unless the path is
		// just "/", so "/a/b/" becomes "/a/b"; any failure yields null, and otherwise host names a
		// server.
		if ( host.startsWith( "/" ) )
		{
			if ( host.length() > 1 && host.endsWith("/"))
				host = host.substring( 0, host.length()-1 );
				
			try
			{
				return root.getDirectory( host ).getPath( service );
			}
			catch ( Exception exception )
			{}
		}
		else
		{
			IServer server = Servers.getServer( host );
			return server == null ? null : getPath( server, service );
		}
		
		return null;
	}
	
	
	public static String getPath( IServer server, Object service )
	{
		try
		{
			// Example: root "/web/" is trimmed to "/web"; if the service sits at "calc" there and
			// the server path is P, the result is "P/calc"; any exception, such as a null root,
			// yields null.
			String path = server.getRoot();
			
			if ( path.length() > 1 && path.endsWith("/"))
				path = path.substring( 0, path.length()-1 );
				
			String relativePath = root.getDirectory( path ).getPath( service );
			if ( relativePath == null )
				return null;
			
			return server.getPath() +"/"+ relativePath;
		}
		catch ( Exception exception )
		{}
		
		return null;
	}
		
		
	public static String getPath( Object service )
	{
		// traverse all servers
		//
		for ( Enumeration enumeration = Servers.getServers().elements(); enumeration.hasMoreElements(); )
		{
			IServer server = (IServer) enumeration.nextElement();
			if ( server.getRoot() == null )
				continue;
				
			String path = getPath( server, service );
			if ( path == null )
				continue;
				
			return path;
		}
		
		return null;
	}


	/**
	 * Converts ClassNotFoundException into the unchecked NoClassDefFoundError so it can be used in
	 * field initializers.
	 */
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch ( ClassNotFoundException exception )
		{
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}
	
	
	/**
	 * objectClass is read by the CTOR_ARGS initializer above; this works because the field has no
	 * initializer of its own to reset it.
	 */
	static Class registryClass, objectClass;

	/**
	 * Runs on first use of Registry, after the static fields above have been initialised.
	 */
	static
	{
		GLUE.startup();
	}
	
}
