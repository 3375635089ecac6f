/*
 * Invocation handler behind dynamic proxies for registry references. newProxy adds IContextHolder
 * to the requested interfaces and builds the proxy with the configured proxy factory; each proxy
 * call reaches invoke, which answers Object and IContextHolder methods locally and forwards the
 * rest to the wrapped IReference with this handler's context. The proxy factory is chosen once in
 * the static initializer, depending on whether java.lang.reflect.InvocationHandler can be loaded.
 * Serialization keeps only the reference's external form and rebinds it through Registry on read.
 */
package electric.registry;

import electric.service.IReference;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.IContextHolder;
import electric.util.WrappedException;
import electric.util.proxy.IInvocationHandler;
import electric.util.proxy.IProxyFactory;
import electric.util.reflect.Reflect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;

public final class Reference implements IInvocationHandler, IContextHolder, Serializable
{
	/**
	 * Set by the static initializer or setProxyFactory and used by every later newProxy call.
	 */
	static IProxyFactory proxyFactory;

	IReference reference;

	/**
	 * setContext through the proxy replaces it for all later forwarded calls; writeObject does not
	 * write it, so it is null after deserialization.
	 */
	Context context;	
	
	public Reference()
	{}
	
	
	public Reference( IReference reference, Context context )
	{
		this.reference = reference;
		this.context = context;
	}


	public Object invoke( Object proxy, Method method, Object [] args ) throws Throwable
	{
		try
		{
			// The declaring class picks the route; the cached Method fields then select the exact
			// method.
			if ( method.getDeclaringClass() == (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass) )
		    	return invokeObjectMethod( proxy, method, args );

			if ( method.getDeclaringClass() == (contextHolderClass == null ? (contextHolderClass = loadClass("electric.util.IContextHolder")) : contextHolderClass) )
		    	return invokeContextHolderMethod( proxy, method, args );

			// Remaining methods go to the wrapped reference along with the handler's current
			// context.
			return reference.invoke( method, args, context ).getObject();
		}
		catch ( Exception exception )
		{
			// rethrow declared exceptions, wrap all others
			Class [] exceptions = method.getExceptionTypes();
			for ( int i=0; i<exceptions.length; i++ )
				if ( exceptions[ i ].isInstance( exception ) )
					throw exception;

			throw new WrappedException( exception );
		}
	}
	
	
	private Object invokeObjectMethod( Object proxy, Method method, Object [] args ) throws Exception
	{
		// Identity semantics: hashCode is the proxy's identity hash, and equals is true only for
		// the very same proxy object.
		if ( method.equals( hashCode ) )
		    return new Integer( System.identityHashCode( proxy ) );

		if ( method.equals( equals ) )
		    return (proxy == args[ 0 ])? Boolean.TRUE : Boolean.FALSE;

		if ( method.equals( toString ) )
		    return proxy.getClass().getName() +'@'+ Integer.toHexString( proxy.hashCode() );

		// Any other Object method is rejected here and then wrapped by invoke unless the method
		// declares Exception.
		throw new Exception( "unknown method "+ method );
	}


	private Object invokeContextHolderMethod( Object proxy, Method method, Object [] args ) throws Exception
	{
		if ( method.equals( getContext ) )
		    return getContext();

		if ( method.equals( setContext ) )
		{
			setContext( (Context) args[0] );
			return null;	
		}

		throw new Exception( "unknown method "+ method );
	}
	
	
	public Context getContext()
	{
		return context;
	}
	
	
	public void setContext( Context context )
	{	
		this.context = context;
	}
	
	
	public static Object newProxy( Class [] interfaces, IReference reference, Context context )
	{
		// The proxy is defined in the class loader of the reference implementation.
		ClassLoader classLoader = reference.getClass().getClassLoader();
		// For example {Foo} becomes {Foo, IContextHolder}, so callers can cast the proxy to
		// IContextHolder to read or replace its context.
		Class [] mixin = (Class[]) ArrayUtil.addElement( interfaces, contextHolderClass == null ? (contextHolderClass = loadClass("electric.util.IContextHolder")) : contextHolderClass );
		Reference referenceHandler = new Reference( reference, context );
		return proxyFactory.newProxy( classLoader, mixin, referenceHandler );
	}
	
	
	/**
	 * Loads the named class relative to this class and needs a public no-argument constructor;
	 * only proxies created afterwards use the new factory.
	 */
	public static void setProxyFactory( String name )
	throws InstantiationException, IllegalAccessException, ClassNotFoundException
	{
		Class proxyFactoryClass = Reflect.getClass(( referenceClass == null ? (referenceClass = loadClass("electric.registry.Reference")) : referenceClass), name );
		proxyFactory = (IProxyFactory) proxyFactoryClass.newInstance();
	}
	
	
	private void writeObject( ObjectOutputStream output ) throws IOException
	{
		// Only the reference's external form is written; the context is dropped.
		output.writeUTF( reference.toExternalForm() );
	}
	
	
	private void readObject( ObjectInputStream input )
	throws ClassNotFoundException, IOException
	{
		try
		{
			// Rebinding asks every registered registry with a new Context; a RegistryException
			// surfaces as an IOException carrying its text.
			reference = Registry.bind( input.readUTF() );
		}
		catch ( RegistryException exception )
		{
			throw new IOException( exception.toString() );
		}
	}
	
		
	/**
	 * Converts ClassNotFoundException into the unchecked NoClassDefFoundError so lazy class
	 * lookups fit inside expressions.
	 */
	static Class loadClass( String name )
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException exception )
		{
			throw new NoClassDefFoundError( exception.getMessage() );
		}
	}	

	
	/**
	 * Matched with Method.equals in the two local dispatch helpers; a field stays null if its
	 * lookup fails.
	 */
	static Method hashCode, equals, toString, getContext, setContext;
	static Class contextHolderClass, referenceClass, objectClass, contextClass;

	
	static
	{		
		try
		{
		 	// On ClassNotFoundException the proxy1 factory is used; any other failure is printed
		 	// and leaves proxyFactory unset.
		 	try
		 	{
				// use the proxy3 factory when java.lang.reflect.InvocationHandler is available
				Reflect.getClass( referenceClass == null ? (referenceClass = loadClass("electric.registry.Reference")) : referenceClass, "java.lang.reflect.InvocationHandler");
				setProxyFactory( "electric.util.proxy.proxy3.ProxyFactory" );
		    }
		    catch ( ClassNotFoundException exception )
			{
			    setProxyFactory( "electric.util.proxy.proxy1.ProxyFactory" );
			}
		}
		catch ( Exception exception )
		{
			exception.printStackTrace();
		}
	
		try
		{
			hashCode = (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getMethod( "hashCode", null );
			// equals is looked up with a single Object parameter, the signature Object declares.
			equals = (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getMethod( "equals", (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass) );
			toString = (objectClass == null ? (objectClass = loadClass("java.lang.Object")) : objectClass).getMethod( "toString", null );

			getContext = (contextHolderClass == null ? (contextHolderClass = loadClass("electric.util.IContextHolder")) : contextHolderClass).getMethod( "getContext", null );
			setContext = (contextHolderClass == null ? (contextHolderClass = loadClass("electric.util.IContextHolder")) : contextHolderClass).getMethod( "setContext", (contextClass == null ? (contextClass = loadClass("electric.util.Context")) : contextClass) );
	    }
	    catch ( NoSuchMethodException exception )
		{}
	}
}
