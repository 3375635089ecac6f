/*
 * Describes a WSDL HTTP binding, GET or POST by the get flag, with one HTTPOperation per
 * operation. It is built either by parsing a binding element or from reflected methods. In the
 * second case it also creates a port type named like the binding and adds each new operation to
 * it. write emits the base binding, an http:binding verb and then each operation.
 */
package electric.net.getpost;

import electric.util.ArrayUtil;
import electric.wsdl.Binding;
import electric.wsdl.Operation;
import electric.wsdl.PortType;
import electric.wsdl.WSDL;
import electric.xml.Element;
import electric.xml.Elements;

import java.lang.reflect.Method;

public final class HTTPBinding extends Binding
{
	boolean                 get;
	public HTTPOperation    httpOperations[] = {};		
		
	public
	HTTPBinding( WSDL wsdl, Element data, boolean get )			
	{
		super( wsdl, data );
		
		this.get = get;
											
		//parse operations
		Elements operations = data.getElements( "operation" );
		
		while ( operations.hasMoreElements() )
		{
			addHTTPOperation( new HTTPOperation( this, operations.next() ) );					
		}				
	}
	
	public
	HTTPBinding( WSDL wsdl, Method methods[], boolean get, String bindingNameSuffix )
	{
		super( wsdl, wsdl.name + bindingNameSuffix );
		
		portType = new PortType( wsdl, wsdl.name + bindingNameSuffix );
				
		this.get = get;
		
		//parse operations
		for ( int i = 0; i < methods.length; i++ )
		{
			HTTPOperation httpOp = new HTTPOperation( this, methods, i, bindingNameSuffix );
			
			portType.addOperation( httpOp.operation );
			addHTTPOperation( httpOp );
		}				
	}
	
	public String
	toString()
	{
		return "HTTPBinding( " + name + " )";
	}
	
	void
	addHTTPOperation( HTTPOperation op )
	{
	     // HTTPOperation's parsing constructor reads this array to skip operations that are
	     // already claimed.
	     httpOperations = (HTTPOperation[])ArrayUtil.addElement( httpOperations, op );
	}
	
	HTTPOperation
	getHTTPOperation( Operation operation )
	{
		for ( int i = 0; i < httpOperations.length; i++ )
		{
			// Matches by identity, not name, so overloaded operations that share a name stay
			// distinct.
			if ( httpOperations[ i ].operation == operation )
			{
				return httpOperations[ i ];
			}
		}
		
		return null;
	}
	
	public Element
	write( Element parent )
	{		
		Element binding = super.write( parent );	
		
		binding.addElement( "http", "binding" ).
			setAttribute( "verb", get ? "GET" : "POST" );		
			
		for ( int i = 0; i < httpOperations.length; i++ )
		{							
			httpOperations[ i ].write( binding );					
		}
		
		return binding;
	}		
}
