/*
 * Models an rpc SOAP binding and indexes its operations for dispatch. It is built either from Java
 * methods, creating a port type alongside, or from a parsed WSDL binding element. Operations are
 * kept in a flat array and also grouped by name so that overloads can be told apart by argument
 * count or argument classes. Lookups by Method are cached, and write emits the binding, its
 * soap:binding element and each operation back to WSDL.
 */
package electric.net.soap;

import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.reflect.MethodAmbiguityException;
import electric.util.reflect.Reflect;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.Elements;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * A SOAPBinding is-a Binding with some extra data describing a particular soap binding.
 */
public final class SOAPBinding extends Binding {
	public String transport;
	public String style;

	/**
	 * Grows by one element per addOperation; order is the order of addition.
	 */
	public SOAPOperation operations[] = new SOAPOperation[0];
	/**
	 * Operation name to an array of all operations with that name, so overloads share one entry.
	 */
	public Hashtable nameToOperations = new Hashtable(); 
	/**
	 * Cache filled by getOperation(Method); guarded by that method's lock.
	 */
	public Hashtable methodToOperation = new Hashtable(); 

	/**
	 * SOAPBinding construction on a method array.
	 */
	public SOAPBinding( WSDL wsdl, Method methods[], Context context ) {
		// For a WSDL named "Foo" both the binding and the port type are named "FooSoap".
		super( wsdl, wsdl.name+"Soap" );

		portType = new PortType( wsdl, wsdl.name+"Soap" );
		transport = "http://schemas.xmlsoap.org/soap/http";
		style = "rpc";

		// Every operation receives the same namespace and soapAction properties from the context.
		String namespace = (String) context.getProperty( "namespace" );
		Object soapAction = context.getProperty( "soapAction" );

		for ( int i=0; i<methods.length; i++ ) {
			SOAPOperation operation = new SOAPOperation( this, methods, i, namespace, soapAction );
			// Each operation is also registered with the port type created above.
			portType.addOperation( operation.operation );
			addOperation( operation );
		}
	}

	public SOAPBinding( WSDL wsdl, Element element ) {
		super( wsdl, element );

		// get SOAP binding details
		Element soapBinding = element.getElement( "http://schemas.xmlsoap.org/wsdl/soap/", "binding" );
		transport = soapBinding.getAttributeValue( "transport" );
		style = soapBinding.getAttributeValue( "style" );

		for ( Elements e=element.getElements( "operation" ); e.hasMoreElements(); ) {
			Element operation = e.next();
			// Operations are indexed in document order.
			addOperation( new SOAPOperation( this, operation ));
		}
	}

	public String toString() {
		return "SOAPBinding( "+name+" )";
	}

	/**
	 * Adds to both indices without checking for duplicates, so adding the same name twice creates
	 * an overload entry.
	 */
	void addOperation( SOAPOperation operation ) {
		operations = (SOAPOperation[]) ArrayUtil.addElement( operations, operation );

		SOAPOperation oldOperations[] = (SOAPOperation[]) nameToOperations.get( operation.name );
		if ( oldOperations == null ) {
			nameToOperations.put( operation.name, new SOAPOperation[]{ operation });
		} else {
			nameToOperations.put( operation.name, ArrayUtil.addElement( oldOperations, operation ));
		}
	}
	
	SOAPOperation getOperation( Operation operation ) {
		for ( int i=0; i<operations.length; i++ ) {
			// Matches by object identity, not equality.
			if ( operations[i].operation == operation ) return operations[i];
		}
		return null;
	}

	/**
	 * returns all the operations for this binding.
	 */
	public SOAPOperation[] getOperations() {
		return operations;
	}

	/**
	 * returns the operation corresponding to a particular Method.
	 * All the Operation's support a mapping between Method and Operation.
	 * Though this operation should never return an ambiguous result, if
	 * it does then this is an error in the server's class design.
	 * @exception MethodAmbiguityException
     */
	public synchronized SOAPOperation getOperation( Method method ) throws NoSuchMethodException {
		SOAPOperation operation = (SOAPOperation) methodToOperation.get( method );
		if ( operation != null ) {
			return operation;
		} 

		operation = getOperation( method.getName(), method.getParameterTypes() );
		methodToOperation.put( method, operation );
		return operation;
	}

	/**
	 * returns the operation corresponding to a particular name and type of arguments.
	 * Types which match include types that are subclasses of this class.
	 * @exception NoSuchMethodException thrown if there is no matching method.
	 * @exception MethodAmbiguityException thrown if there is more than one matching method.
	 */
	public SOAPOperation getOperation( String name, Class classes[] ) throws NoSuchMethodException {
		// Lookup fails rather than picking one when Reflect.matches accepts more than one
		// overload, so exactly one candidate must match.
		SOAPOperation candidates[] = (SOAPOperation[]) nameToOperations.get( name );
		if ( candidates == null ) {
			throw new NoSuchMethodException( name );
		}

		int index = -1;
		for ( int c=0; c<candidates.length; c++ ) {
			if ( Reflect.matches( candidates[c].getArgClasses(), classes )) {
				if ( index != -1 ) {
					// we already have a match
					throw new MethodAmbiguityException( "more than one match for "+name );
				}
				index = c;
			}
		}

		if ( index == -1 ) {
			throw new NoSuchMethodException( name );
		}

		return candidates[ index ];
	}

	/**
	 * returns the operation corresponding to a particular name and number of arguments.
	 * @exception NoSuchMethodException thrown if there is no matching method.
	 * @exception MethodAmbiguityException thrown if there is more than one matching method.
	 */
	public SOAPOperation getOperation( String name, int argCount ) throws NoSuchMethodException {

		SOAPOperation candidates[] = (SOAPOperation[]) nameToOperations.get( name );
		if ( candidates == null ) {
			throw new NoSuchMethodException( name );
		}

		int index = -1;
		for ( int c=0; c<candidates.length; c++ ) {
			if ( candidates[c].getArgCount() == argCount ) {
				if ( index != -1 ) {
					// we already have a match
					throw new MethodAmbiguityException( "more than one match for "+name );
				}
				index = c;
			}
		}

		if ( index == -1 ) {
			throw new NoSuchMethodException( name );
		}

		return candidates[ index ];
	}

	/**
	 * Writes the base binding first, then soap:binding, then each operation in array order.
	 */
	public Element write( Element element ) {
		element = super.write( element );

		Element soapBinding = element.addElement( "soap", "binding" );
		soapBinding.setAttribute( "style", style );
		soapBinding.setAttribute( "transport", transport );

		for ( int i=0; i<operations.length; i++ ) {
			operations[i].write( element );
		}
		return element;
	}
}
