/*
 * Dispatches incoming SOAP documents to registered services and turns every failure into a SOAP
 * fault envelope. A registry lookup chooses between a raw ISOAPHandler and an rpc IService. For an
 * IService, the request is decoded against the service's SOAPBinding, the chosen method is
 * invoked, and the result is encoded into a response. Header processors found under the "headerIn"
 * property may read request headers and write response headers. Encoded and literal envelope
 * templates are prebuilt once per XSD namespace when the class loads, and the new-envelope methods
 * build their documents from those templates.
 */
package electric.net.soap;

import electric.glue.GLUE;
import electric.registry.Registry;
import electric.service.IService;
import electric.util.Context;
import electric.util.Value;
import electric.util.log.Log;
import electric.util.reflect.MethodAmbiguityException;
import electric.wsdl.WSDL;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.Mappings;
import electric.xml.io.Types;
import electric.xml.io.encoded.EncodedReader;
import electric.xml.io.encoded.EncodedWriter;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * contains a number of useful methods for accessing SOAP services.
 */
public final class SOAP implements ISchemaConstants {
	/**
	 * Gates request and response tracing; the isLogging checks keep doc.toString(2) from being
	 * built when the event is off.
	 */
	static final long SOAP_EVENT = Log.getCode( "SOAP" );

	/**
	 * Maps prefixes to namespace URIs, used as the Document context for bare responses and for
	 * SOAPException.getBody so that their prefixes resolve.
	 */
	static final Hashtable parseContext = newContext();
	/**
	 * Envelope templates keyed by XSD namespace URI, filled by initEnvelopes in the static block.
	 */
	public static final Hashtable encodedEnvelopes = new Hashtable();
	public static final Hashtable literalEnvelopes = new Hashtable();

	/**
	 * registers the SOAP WSDL factory and the MIME data mapping.
	 */
	public static void startup() {
		WSDL.addFactory( "soap", new SOAPWSDLFactory() );
		Mappings.mapClass( "electric.util.mime.MIMEData", "http://mime/", "data", "electric.net.soap.MIMEType" );
	}

	static {
		// The static block follows the field initializers, so both template tables already exist
		// when initEnvelopes fills them; moving it above the fields would leave them null.
		GLUE.startup();

		initEnvelopes();
	}

	/**
	 * invoke a SOAP rpc service.
	 */
	public static Document invoke( String address, Document doc, boolean hasSoapAction ) {
		if ( Log.isLogging(SOAP_EVENT) ) {
			Log.log( SOAP_EVENT, "request for "+address+"\n"+doc.toString(2)+"\n" );
		}

		Document response = null;
		try {
			// The registry entry decides the path: an ISOAPHandler receives the raw document,
			// while an IService gets rpc decoding and encoding.
			Object object = Registry.get( address );
			if ( object instanceof ISOAPHandler ) {
				response = ((ISOAPHandler) object).invoke( doc, hasSoapAction );
			} else
			if ( object instanceof IService ) { 
				response = invoke( (IService) object, address, doc, hasSoapAction );
			} else {
				throw new SOAPException( "no service found with address "+address );
			}
		} catch ( SOAPException e ) {
			// The fault uses the request root's xsd namespace, so its schema version matches the
			// client's; a null namespace falls back to the 2001 schema in newEncodedEnvelope.
			String namespace = doc.getRoot().getNamespace( "xsd" );
			response = e.getEnvelope( namespace );
		} catch ( Throwable th ) {
			String namespace = doc.getRoot().getNamespace( "xsd" );
			// Wrapping gives code Server, unless the throwable exposes its own getSOAPCode.
			response = new SOAPException( th ).getEnvelope( namespace );
		}

		if ( Log.isLogging(SOAP_EVENT) ) {
			Log.log( SOAP_EVENT, "response from "+address+"\n"+response.toString(2)+"\n" );
		}

		return response;
	}

	/**
	 * Decodes the call, picks the operation, invokes it, and writes the first output; every
	 * failure is returned as a fault envelope that also receives any response headers.
	 */
	static Document invoke( IService service, String address, Document doc, boolean hasSoapAction ) {
		// access compile-time type information
		WSDL wsdl = service.getWSDL();
		Context context = service.getContext();

		// get properties
		Vector headerProcessors = getHeaderProcessors( "headerIn", context );

		Document response = null;
		Element callElement, body = null;

		try {
			Element rootElement = doc.getRoot();

			// With a SOAPAction the root itself is taken as the call and headers are not read;
			// otherwise headers are checked first, so an unhandled mustUnderstand header becomes a
			// fault before decoding starts.
			if ( hasSoapAction ) {
				callElement = rootElement;
			} else {
				readHeader( rootElement, headerProcessors, context );
				// obtain a reader for the operation's request parameters
				Element element = rootElement.getElement( "Body" );
				// Positions passed to getElementAt and getReaderAt start at 1 here, so this is the
				// first child of Body.
				callElement = element.getElementAt( 1 );
			}

			String name = callElement.getName();
			// determine the number of arguments
			int length = callElement.getChildren().size(); 
			Object arguments[] = new Object[ length ];

			SOAPBinding binding = (SOAPBinding) wsdl.getBinding( classForName( "electric.net.soap.SOAPBinding" ) );
			SOAPOperation operation = null;

			try {
				// A missing name or count propagates as a Server fault; two overloads with equal
				// counts raise MethodAmbiguityException, which is handled below.
				operation = binding.getOperation( name, length );

				if ( length > 0 ) { 

					IReader in = new EncodedReader( callElement, wsdl.types );
					Argument argument[] = operation.inputs;
		
					for ( int i=0; i<arguments.length; i++ ) {
						// Each argument is decoded with the type declared by the operation's
						// matching input, so the inputs must be in the same order as the children.
						arguments[ i ] = in.getReaderAt( i + 1 ).readValue( argument[i].type ).getObject();
					}
				}
			} catch ( MethodAmbiguityException e ) {

				// if two operations have the same name and number of arguments attempt disambiguation based on involved class information
				IReader in = new EncodedReader( callElement, wsdl.types );
	
				// In the fallback the values are decoded without declared types, and the classes
				// of the decoded values pick the overload through Reflect.matches.
				Class classes[] = new Class[ length ];
				for ( int i=0; i<arguments.length; i++ ) {
					Value value = in.getReaderAt( i+1 ).readValue();
					arguments[ i ] = value.getObject();
					classes[ i ] = value.getType();
				}

				operation = binding.getOperation( name, classes );
			}

			// The method is invoked with a fresh Context, not the service context.
			Value value = service.getReference().invoke( operation.method, arguments, new Context() );
	
			// create the SOAP response envelope
			Element responseElement = null;
			// A bare root element is used only for a SOAPAction call with no header processors;
			// otherwise a full envelope is built so that headers have a place to go.
			if ( hasSoapAction && headerProcessors == null ) {
				response = new Document();
				response.setContext( parseContext );
				responseElement = response.newRoot();
			} else {
				response = operation.newEnvelope( doc.getRoot().getNamespace( "xsd" ) );
				Element envelopeRoot = response.getRoot();
				// Body is the only child in the templates, so it sits at position 1; writeHeader
				// then inserts Header before it.
				body = envelopeRoot.getElementAt( 1 );
				responseElement = body.addElement();
				writeHeader( envelopeRoot, headerProcessors, context );
			}
	
			responseElement.setNamespace( "n", operation.namespace );
			responseElement.setName( "n", operation.responseName );

			// write response arguments
			Argument[] argument = operation.outputs;
			if ( argument.length > 0 ) {
				// Only the first output is written; an operation with no outputs leaves the
				// response element empty.
				operation.getWriter( responseElement, wsdl.types, body ).writeObject( argument[0].name, value.getObject(), argument[0].type );
			}

			return response;

		} catch ( SOAPException e ) {
			Document envelope = e.getEnvelope( doc.getRoot().getNamespace( "xsd" ));
			// Header processors still write headers on a fault response.
			writeHeader( envelope.getRoot(), headerProcessors, context );
			return envelope;
		} catch ( Throwable th ) {
			String namespace = doc.getRoot().getNamespace( "xsd" );
			Document envelope = new SOAPException( th ).getEnvelope( namespace );
			writeHeader( envelope.getRoot(), headerProcessors, context );
			return envelope;
		}
	}

	/**
	 * Application-wide processors come before service ones, which sets the order for writing and
	 * for consulting; the result is null, not an empty Vector, when none exist.
	 */
	public static Vector getHeaderProcessors( String property, Context context ) {
		Vector vector = null;

		Enumeration e = Context.application().getProperties( property );
		while( e.hasMoreElements() ) {
			if ( vector == null ) {
				vector = new Vector();
			}
			vector.addElement( e.nextElement() );
		}

		e = context.getProperties( property );
		while( e.hasMoreElements() ) {
			if ( vector == null ) {
				vector = new Vector();
			}
			vector.addElement( e.nextElement() );
		}

		return vector;
	}

	/**
	 * Inserts soap:Header before the first body child, lets each processor write into it, and
	 * removes the Header again if nothing was written, so no empty Header is sent.
	 */
	public static void writeHeader( Element rootElement, Vector headerProcessors, Context context ) {
		if ( headerProcessors == null ) {
			return;
		}

		Element headerElement = rootElement.getElementAt( 1 ).setPreviousSibling( "soap", "Header" );
		EncodedWriter writer = new EncodedWriter( headerElement, Types.getDefaultTypes() );

		for ( int i=0; i<headerProcessors.size(); i++ ) {
			IHeaderProcessor headerProcessor = (IHeaderProcessor) headerProcessors.elementAt( i );
			headerProcessor.writeHeader( writer, context );
		}

		if ( headerElement.hasChildren() == false ) {
			headerElement.remove();
		}
	}

	/**
	 * Offers each header child to the processors; an unclaimed header is ignored unless it carries
	 * mustUnderstand, which throws a MustUnderstand fault.
	 */
	public static void readHeader( Element rootElement, Vector headerProcessors, Context context ) throws SOAPException {
		Element headerElement = rootElement.getElement( "Header" );
		if ( headerElement == null ) {
			return;
		}

		IReader readers[] = new EncodedReader( headerElement ).getReaders();

		for ( int j=0; j<readers.length; j++ ) {
			boolean handled = false;
			String attribute = readers[j].readAttributeValue( "mustUnderstand" );
			// For example "TRUE" or "1" mark the header mandatory, while "0", "false" or a missing
			// attribute do not.
			boolean mustUnderstand = ("1".equals( attribute ) || "true".equalsIgnoreCase( attribute ));

			if ( headerProcessors != null ) {
				for ( int i=0; i<headerProcessors.size(); i++ ) {
					IHeaderProcessor headerProcessor = (IHeaderProcessor) headerProcessors.elementAt( i );
					// The short-circuit means that once one processor returns true, later
					// processors are not called for that header.
					handled = handled || headerProcessor.readHeader( readers[ j ], context );
				}
			}

			if ( mustUnderstand && !handled ) {
				throw new SOAPException( "SOAP Must Understand Error", SOAPException.MUST_UNDERSTAND );
			}
		}
	}

	/**
	 * Turns the checked exception into an Error, so callers need no throws clause.
	 */
	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

	static void initEnvelopes() {
		// Builds one encoded and one literal template for each URI in XSDS.
		for ( int i=0; i<XSDS.length; i++ ) {
			encodedEnvelopes.put( XSDS[i], getEncodedEnvelope( XSDS[i] ));
			literalEnvelopes.put( XSDS[i], getLiteralEnvelope( XSDS[i] ));
		}	
	}

	static Document getEncodedEnvelope( String xsdURI ) {
		Document document = new Document();
		Element rootElement;

		XMLDecl decl = new XMLDecl( Document.DECLARATION );
		document.addChild( decl );

		rootElement = document.newRoot();
		rootElement.setNamespace( "xsi", xsdURI+"-instance" );
		rootElement.setNamespace( "xsd", xsdURI );
		rootElement.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
		rootElement.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		// Only the encoded template declares soapenc and the encodingStyle attribute; otherwise it
		// matches the literal one.
		rootElement.setAttribute( "soap", "encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/" );

		rootElement.setName( "soap", "Envelope" );

		// Body is added as the root's only child, which the position-1 lookups elsewhere depend
		// on.
		rootElement.addElement( "soap", "Body" );	

		return document;
	}

	static Document getLiteralEnvelope( String xsdURI ) {
		Document document = new Document();
		Element rootElement;

		XMLDecl decl = new XMLDecl( Document.DECLARATION );
		document.addChild( decl );

		rootElement = document.newRoot();
		rootElement.setNamespace( "xsi", xsdURI+"-instance" );
		rootElement.setNamespace( "xsd", xsdURI );
		rootElement.setNamespace( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );

		rootElement.setName( "soap", "Envelope" );

		rootElement.addElement( "soap", "Body" );	

		return document;
	}

	/**
	 * returns a SOAP encoded envelope.
	 */
	public static Document newEncodedEnvelope( String xsdURI ) {
		// A null URI selects the 2001 schema templates.
		if ( xsdURI == null ) {
			xsdURI = "http://www.w3.org/2001/XMLSchema";
		}

		return new Document( (Document) encodedEnvelopes.get( xsdURI ));
	}

	/**
	 * returns a SOAP literal envelope.
	 */
	public static Document newLiteralEnvelope( String xsdURI ) {
		if ( xsdURI == null ) {
			xsdURI = "http://www.w3.org/2001/XMLSchema";
		}

		return new Document( (Document) literalEnvelopes.get( xsdURI ));
	}

	/**
	 * Returns the shared table itself, so a change to it affects every later use.
	 */
	public static Hashtable getContext() {
		return parseContext;
	}

	static Hashtable newContext() {
		Hashtable context = new Hashtable();

		context.put( "xsi", "http://www.w3.org/2001/XMLSchema-instance" );
		context.put( "xsd", "http://www.w3.org/2001/XMLSchema" );
		context.put( "soap", "http://schemas.xmlsoap.org/soap/envelope/" );
		context.put( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
		context.put( "electric", "http://www.themindelectric.com/" );

		return context;
	}
}
