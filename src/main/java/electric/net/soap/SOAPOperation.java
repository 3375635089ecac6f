/*
 * Describes one SOAP binding operation and turns it into the readers, writers, envelopes and WSDL
 * markup used to move arguments and results. It is built either from a parsed WSDL binding element
 * or from a reflected Java method. Both constructors fill in the style, use and namespace
 * settings. They then turn the operation's input and output parts into Argument arrays, marking
 * MIME parts. The literal flag chooses literal or encoded readers, writers and envelopes, and
 * write emits the same settings back as binding XML.
 */
package electric.net.soap;

import electric.wsdl.Operation;
import electric.wsdl.Part;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Types;
import electric.xml.io.complex.ComplexType;
import electric.xml.io.complex.SchemaElement;
import electric.xml.io.complex.Sequence;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;
import electric.xml.io.literal.LiteralReader;
import electric.xml.io.literal.LiteralWriter;

import java.lang.reflect.Method;

/**
 * A SOAPOperation supports writing and reading args and results for a SOAP
 * operation.
 */

public final class SOAPOperation implements ISchemaConstants {
	public SOAPBinding binding;
	public String name;
	public String soapAction;
	public String style;
	public String use;
	public String encodingStyle;
	public String namespace;

	/**
	 * Built as the operation name plus "Response", so "getQuote" gives "getQuoteResponse".
	 */
	public String responseName;

	public Operation operation;
	public Argument[] inputs;
	public Argument[] outputs;

	public boolean literal;
	/**
	 * True when style is absent or "rpc"; it decides whether arguments come from each part or from
	 * the first part's element sequence.
	 */
	public boolean rpc;
	public boolean multipartInput;
	public boolean multipartOutput;

	public Method method;
	/**
	 * Built lazily by getArgClasses and then reused.
	 */
	public Class[] argClasses;

	public SOAPOperation( SOAPBinding binding, Element element ) {
		this.binding = binding;
		name = element.getAttributeValue( "name" );
		responseName = name + "Response";

		// Takes the first port-type operation with this name that the binding has not yet claimed,
		// so overloaded operations sharing a name are matched in order.
		Operation[] operations = binding.portType.getOperations();
		for ( int i = 0; i < operations.length; i++ )
			if ( operations[i].name.equals( name ) && binding.getOperation( operations[i] ) == null ) {
				operation = operations[i];
				break;
			}

		Element operationElement = element.getElement( "operation" );
		if ( operationElement != null )
			soapAction = "\"" + operationElement.getAttributeValue( "soapAction" ) + "\"";
		else
			soapAction = "\"\"";
		if ( operationElement != null )
			style = operationElement.getAttributeValue( "style" );
		if ( style == null )
			style = binding.style;
		rpc = style == null || style.equalsIgnoreCase( "rpc" );

		// Stays null unless the element uses multipartRelated, in which case it marks which parts
		// are MIME attachments.
		boolean[] inputMPIs = null;

		Element inputElement = element.getElement( "input" );
		if ( inputElement != null )
			inputMPIs = parse( inputElement, operation.input.parts );

		multipartInput = (inputMPIs != null);
		inputs = getArguments( operation.input.parts, inputMPIs );

		boolean[] outputMPIs = null;

		Element outputElement = element.getElement( "output" );
		if ( outputElement != null )
			outputMPIs = parse( outputElement, operation.output.parts );

		multipartOutput = (outputMPIs != null);
		outputs = getArguments( operation.output.parts, outputMPIs );

		// use is only set by parseSOAPBody, so an operation with no soap:body ends up encoded.
		literal = "literal".equalsIgnoreCase( use );
	}

	public SOAPOperation( SOAPBinding binding, Method[] methods, int index, String namespace, Object soapAction ) 
	{
		this.binding = binding;
		this.method = methods[index];
		operation = new Operation( binding.wsdl, methods, index, "Soap", "Result" );
		
		name = operation.name;
		responseName = name + "Response";

		if ( namespace != null )
			this.namespace = namespace;
		else
			this.namespace = "http://tempuri.org/" + method.getDeclaringClass().getName();
		this.use = "encoded";
		this.style = binding.style;
		rpc = style == null || style.equalsIgnoreCase( "rpc" );
		this.literal = false;
		this.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		Class[] classes = method.getParameterTypes();
		boolean[] inputMPIs = new boolean[classes.length];
		// The MIME class is loaded once into the shared static field; a parameter of that type
		// marks its part as MIME and makes the input multipart.
		for ( int i=0; i<classes.length; i++ )
			if ( classes[i].equals( mimeDataClass==null?mimeDataClass = classForName("electric.util.mime.MIMEData"):mimeDataClass ) ) 
			{
				inputMPIs[i] = true;
				multipartInput = true;
			}

		boolean[] outputMPIs = null;
		if ( method.getReturnType().equals( mimeDataClass==null?mimeDataClass = classForName("electric.util.mime.MIMEData"):mimeDataClass ) ) 
		{
			// A single flag, since the return value gives one output part.
			outputMPIs = new boolean[]{ true };
			multipartOutput = true;
		}

		inputs = getArguments( operation.input.parts, inputMPIs );
		outputs = getArguments( operation.output.parts, outputMPIs );

		// A String is used as given and an ISOAPAction computes the action from this operation;
		// with none, the operation name is used.
		if ( soapAction == null )
			this.soapAction = name;
		else
		if ( soapAction instanceof String )
			this.soapAction = (String)soapAction;
		else
		if ( soapAction instanceof ISOAPAction )
			this.soapAction = ((ISOAPAction)soapAction).getSOAPAction( this );
	}

	Argument[] getArguments( Part[] parts, boolean[] mimeParts ) {
		if ( rpc )
			return getRPCArguments( parts, mimeParts );
		else
			return getDocumentArguments( parts );
	}

	Argument[] getRPCArguments( Part[] parts, boolean[] mimeParts ) {
		Argument[] arguments = new Argument[parts.length];
		for ( int i = 0; i < parts.length; i++ )
			if ( mimeParts != null && mimeParts[i] )
				arguments[i] = new Argument( parts[i].name, binding.wsdl.getType( "http://mime/:data" ) );
			else
				arguments[i] = new Argument( parts[i].name, parts[i].type );
		return arguments;
	}

	/**
	 * Only the first part counts: when its element is a complex type holding a sequence, each
	 * child becomes an argument. For example, a sequence of "a" and "b" gives two arguments. Any
	 * other shape gives an empty array.
	 */
	Argument[] getDocumentArguments( Part[] parts ) {
		Argument[] arguments = null;
		if ( parts.length > 0 ) {
			SchemaElement element = parts[0].element;
			if ( element != null && element.getType() instanceof ComplexType ) {
				ComplexType complexType = (ComplexType) element.getType();

				if ( complexType.getType() instanceof Sequence ) {
					SchemaElement[] elements = ((Sequence) complexType.getType()).getElements();
					arguments = new Argument[elements.length];
					for ( int i = 0; i < elements.length; i++ )
						arguments[i] = new Argument( elements[i].getName(), elements[i].getType() );
				}
			}
		}

		if ( arguments == null )
			arguments = new Argument[0];

		return arguments;
	}

	public int getArgCount() {
		return inputs.length;
	}

	/**
	 * Synchronized so concurrent callers share one cached array, built from each input's Java
	 * class.
	 */
	public synchronized Class[] getArgClasses() {
		if ( argClasses != null )
			return argClasses;
		argClasses = new Class[inputs.length];
		for ( int i=0; i<inputs.length; i++ )
			argClasses[i] = inputs[i].getJavaClass();
		return argClasses;
	}

	/**
	 * A soap:body child only sets the body attributes and returns null, meaning no MIME parts;
	 * multipartRelated returns the per-part MIME flags.
	 */
	boolean[] parse( Element element, Part[] parts ) {
		if ( element.getElement( "body" ) != null )
			parseSOAPBody( element.getElement( "body" ) );
		else
		if ( element.getElement( "multipartRelated" ) != null )
			return parseMultipart( element.getElement( "multipartRelated" ), parts );
		return null;
	}

	void parseSOAPBody( Element body ) {
		use = body.getAttributeValue( "use" );
		encodingStyle = body.getAttributeValue( "encodingStyle" );
		namespace = body.getAttributeValue( "namespace" );
		// Falls back to the WSDL target namespace when the body names none.
		if ( namespace == null )
			namespace = operation.wsdl.getTargetNamespace();
	}

	/**
	 * Each mime:part holds either a soap:body, which sets the body attributes, or a mime:content
	 * naming a part. The first part with that name is flagged; names with no match are ignored.
	 */
	boolean[] parseMultipart( Element element, Part[] parts ) {
		boolean[] mimeParts = new boolean[parts.length];
		Elements partElements = element.getElements( "part" );
		while ( partElements.hasMoreElements() ) {
			Parent partElement = partElements.next();
			if ( partElement.getElement( "body" ) != null )
				parseSOAPBody( partElement.getElement( "body" ) );
			else
			if ( partElement.getElement( "content" ) != null ) {
				String partName = partElement.getElement( "content" ).getAttributeValue( "part" );
				for ( int i = 0; i < parts.length; i++ )
					if ( parts[i].name.equals( partName ) ) {
						mimeParts[i] = true;
						break;
					}
			}
		}
		return mimeParts;
	}

	public IWriter getWriter( Element call, Types types, Element response ) {
		if ( literal )
			return new LiteralWriter( call, types );
		else
			return new EncodedWriter( call, types, response );
	}

	public IReader getReader( Element response, Types types ) {
		if ( literal )
			return new LiteralReader( response, types );
		else
			return new EncodedReader( response, types );
	}

	public Document newEnvelope( String xsdURI ) {
		if ( literal )
			return SOAP.newLiteralEnvelope( xsdURI );
		else
			return SOAP.newEncodedEnvelope( xsdURI );
	}

	/**
	 * Writes the binding's operation element with its soap:operation, input and output, choosing
	 * multipart or plain body markup for each direction.
	 */
	public void write( Element root ) {
		Element operationElement = root.addElement( "operation" );

		operationElement.setAttribute( "name", name );

		Element soapOperation = operationElement.addElement( "soap", "operation" );
		soapOperation.setAttribute( "soapAction", soapAction );
		if ( style != null )
			soapOperation.setAttribute( "style", style );

		Element input = operationElement.addElement( "input" );
		input.setAttribute( "name", operation.input.name );

		if ( multipartInput )
			writeMultipart( input, inputs );
		else
			writeRegular( input );

		Element output = operationElement.addElement( "output" );
		output.setAttribute( "name", operation.output.name );
		if ( multipartOutput )
			writeMultipart( output, outputs );
		else
			writeRegular( output );
	}

	void writeRegular( Element root ) {
		Element body = root.addElement( "soap", "body" );

		body.setAttribute( "use", use );
		body.setAttribute( "namespace", namespace );
		body.setAttribute( "encodingStyle", encodingStyle );
	}

	/**
	 * The first mime:part holds the soap:body, whose "parts" attribute lists the non-MIME argument
	 * names separated by spaces. Each MIME argument then gets its own mime:part with a content
	 * element. For arguments a:int, file:MIMEData and b:String, this gives parts="a b" and one
	 * content part for "file".
	 */
	void writeMultipart( Element root, Argument[] args ) {
		Parent multipartRelated = root.addElement( "mime", "multipartRelated" );
		Element bodyPartElement = multipartRelated.addElement( "mime", "part" );
		Element body = bodyPartElement.addElement( "soap", "body" );

		StringBuffer parts = new StringBuffer();
		for ( int i = 0; i < args.length; i++ ) {
			Argument arg = args[i];
			if ( !arg.getJavaClass().equals( mimeDataClass==null?mimeDataClass = classForName("electric.util.mime.MIMEData"):mimeDataClass ) ) 
			{
				if ( parts.length() > 0 )
					parts.append( ' ' );
				parts.append( arg.name );
			}
		}
		body.setAttribute( "parts", parts.toString() );
		body.setAttribute( "use", use );

		for ( int i = 0; i < args.length; i++ ) 
		{
			Argument arg = args[i];
			if ( arg.getJavaClass().equals( mimeDataClass==null?mimeDataClass = classForName("electric.util.mime.MIMEData"):mimeDataClass ) ) 
			{
				bodyPartElement = multipartRelated.addElement( "mime", "part" );
				Element content = bodyPartElement.addElement( "mime", "content" );
				content.setAttribute( "part", arg.name );
			}
		}
	}

	private static Class mimeDataClass;

	/**
	 * A missing class is rethrown as NoClassDefFoundError, so callers need no checked-exception
	 * handling.
	 */
	static Class classForName( String name )
	{ 
		try
		{ 
			return Class.forName( name ); 
		}
		catch ( ClassNotFoundException e )
		{ 
			throw new NoClassDefFoundError( e.getMessage() ); 
		}
	}
}
