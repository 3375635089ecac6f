/*
 * Holds one operation of an HTTP binding: its name, its relative location and the matching WSDL
 * Operation. One constructor reads a binding operation element. The other builds the Operation
 * from a reflected method and sets the location to "/" plus its name. write emits the operation
 * with its input marked urlEncoded for GET or as form content for POST, and its output as MIME XML
 * in the part named Body.
 */
package electric.net.getpost;

import electric.wsdl.Operation;
import electric.xml.Element;

import java.lang.reflect.Method;

public final class HTTPOperation
{
	public HTTPBinding   binding;
	public String        name;
	public String        location;
	public Operation     operation;		
	
	public
	HTTPOperation( HTTPBinding binding, Element data )
	{
		this.binding = binding;
		
		name = data.getAttributeValue( "name" );
		
		//grab matching Operation
		Operation operations[] = binding.portType.getOperations();
		
		for ( int i = 0; i < operations.length; i++ )
		{
			// Taking the first same-named operation not yet bound maps overloaded names in order,
			// because the binding adds each HTTPOperation before parsing the next.
			if ( operations[ i ].name.equals( name ) && binding.getHTTPOperation( operations[ i ] ) == null )
			{
				operation = operations[ i ];
				break;
			}
		}
		
		//grab location
		Element http = data.getElement( "operation" );
		location = http.getAttributeValue( "location" );
		
		//look up input and output
		data.getElement( "input" );
		data.getElement( "output" );				
	}
	
	/**
	 * a direct outgrowth of a WSDLFactory addPorts call
	 */
	public
	HTTPOperation( HTTPBinding binding, Method methods[], int index, String bindingNameSuffix )
	{
		this.binding  = binding;
		
		operation = new Operation( binding.wsdl, methods, index, bindingNameSuffix, "Body" );
		name      = operation.name;
		location  = "/" + operation.name;
	}
	
	public void
	write( Element binding )
	{
		Element op = binding.addElement( "operation" );
		
		op.setAttribute( "name", name );
		
		//add http:operation
		op.addElement( "http", "operation" ).
			setAttribute( "location", location );
				
		//set input
		Element input = op.addElement( "input" );
		input.setAttribute( "name", operation.input.name );
		
		if ( this.binding.get )
		{
			//set content type
			input.addElement( "http", "urlEncoded" );
		}
		else
		{
			//set content type
			input.addElement( "mime", "content" ).
				setAttribute( "type", "application/x-www-form-urlencoded" );			
		}
				
		//set output
		Element output = op.addElement( "output" );
		output.setAttribute( "name", operation.output.name );
		
		//set content
		output.addElement( "mime", "mimeXml" ).
			setAttribute( "part", "Body" );
	}		
}
