/*
 * Turns Java calls into SOAP requests and back. Each public invoke finds a SOAPOperation in the
 * binding, converting string arguments where needed, and hands it to the package-private invoke.
 * That method builds the envelope, posts it through the envelope-level invoke, and reads either
 * the result or the fault. Every path except the envelope-level invoke needs the wsdl and binding,
 * which only the three-argument constructor sets; that one needs only the endpoint.
 */
package electric.net.soap.http;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPException;
import electric.net.soap.SOAPOperation;
import electric.service.IReference;
import electric.util.Context;
import electric.util.HTTPUtil;
import electric.util.Value;
import electric.util.XURL;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.io.IWriter;

import java.lang.reflect.Method;

/**
 * A reference to a remote SOAP service, reached by posting SOAP envelopes over HTTP.
 */
public final class SOAPReference implements IReference {
	/**
	 * Used as the exception types for calls made by name, so forRethrow has no declared types to
	 * choose from.
	 */
	static final Class[] NO_CLASSES = new Class[0];

	XURL endpoint;
	WSDL wsdl;
	SOAPBinding binding;

	public SOAPReference( XURL endpoint ) {
		this.endpoint = endpoint;
	}

	public SOAPReference( WSDL wsdl, SOAPBinding binding, XURL endpoint ) {
		this( endpoint );
		this.wsdl = wsdl;
		this.binding = binding;
	}

	public Value invoke( Method method, Object[] args, Context context ) throws Throwable {
		// The method's declared exceptions go to forRethrow, so a fault can come back as one of
		// them.
		return invoke( binding.getOperation( method ), args, method.getExceptionTypes(), context );
	}

	public Value invoke( String methodName, Object[] args, Class[] argTypes, Context context ) throws Throwable {
		return invoke( binding.getOperation( methodName, argTypes ), args, NO_CLASSES, context );
	}

	/**
	 * chooses the operation by name and argument count, and converts each string to its input's type.
	 */
	public Value invoke( String methodName, String[] args, Context context ) throws Throwable {
		// The string arguments carry no types, so operations are told apart only by name and
		// argument count.
		SOAPOperation operation = binding.getOperation( methodName, args.length );
		Object[] values = new Object[ args.length ];
		// Each string is converted to the Java class of the input at the same position, so args
		// must not be longer than operation.inputs.
		for ( int i=0; i<args.length; i++ )
			values[ i ] = Reflect.valueOf( args[ i ], operation.inputs[ i ].getJavaClass() );

		return invoke( operation, values, NO_CLASSES, context );
	}

	public String toExternalForm() {
		return wsdl.getPath();
	}

	/**
	 * writes the call into a new envelope, posts it and reads the result; a fault is thrown as the
	 * exception it describes.
	 */
	Value invoke( SOAPOperation operation, Object[] args, Class[] exceptionTypes, Context context ) throws Throwable {
		// Each call gets a fresh envelope; the call element is added under its Body and named in
		// the operation's namespace with the prefix n.
		Document request = operation.newEnvelope( null );
		Element body = request.getRoot().getElement( "Body" );
		Element call = body.addElement();
		call.setNamespace( "n", operation.namespace );
		call.setName( "n", operation.name );

		// Inputs are written in declared order, so args must line up with operation.inputs by
		// position.
		IWriter writer = operation.getWriter( call, wsdl.types, body );
		for ( int i=0; i<operation.inputs.length; i++ )
			writer.writeObject( operation.inputs[ i ].name, args[ i ], operation.inputs[ i ].type );

		// The element at index 1 of the reply's Body is taken as either the result or a fault.
		Element result = invoke( request, operation.soapAction, false, context ).getRoot().getElement( "Body" ).getElementAt( 1 );
		if ( result.getName().equals( "Fault" ) )
			throw new SOAPException( result ).forRethrow( exceptionTypes );

		// An operation with no outputs yields a Value holding null with type void, as IReference
		// requires.
		if ( operation.outputs.length == 0 )
			return new Value( null, void.class );

		// Only the first declared output is read.
		return operation.getReader( result, wsdl.types ).getReaderAt( 1 ).readValue( operation.outputs[ 0 ].type );
	}

	/**
	 * posts a SOAP envelope to the endpoint and returns the envelope of the reply, a fault included.
	 * The flag has the meaning of hasSoapAction in SOAP.invoke: false sends a whole envelope.
	 */
	public Document invoke( Document envelope, String soapAction, boolean hasSoapAction, Context context ) throws Exception {
		// The tcp XURL that is dialled also fills the Host header, so the header matches the
		// connection actually used.
		XURL tcp = HTTPUtil.getTCPXURL( endpoint );
		HTTPRequest request = new HTTPRequest();
		request.setMethod( "POST" );
		request.setVersion( "HTTP/1.1" );
		request.setRequestURI( endpoint.getFile() == null ? "/" : endpoint.getFile() );
		request.setHeader( "Host", tcp.getHost()+":"+tcp.getPort() );
		request.setHeader( "Content-Type", "text/xml; charset=utf-8" );
		// With no action, the header is sent as two double-quote characters rather than left out.
		request.setHeader( "SOAPAction", soapAction == null ? "\"\"" : soapAction );
		request.setHeader( "Connection", "Keep-Alive" );
		request.setContent( envelope.toString().getBytes( "UTF-8" ) );

		HTTPResponse response = request.send( tcp, 2, context );
		// Status 500 is let through because a SOAP fault arrives with it; the caller turns its
		// envelope into an exception. Any other non-200 status fails here.
		if ( response.getStatus() != 200 && response.getStatus() != 500 )
			throw new SOAPException( "HTTP error "+response.getStatus()+" "+response.getMessage()+" from "+endpoint );

		return new Document( response.getContent() );
	}
}
