/*
 * Carries a SOAP fault: code, message, actor, detail element and, when known, the Java class of
 * the original exception. It can be created directly by a service, by wrapping any Throwable, or
 * by parsing a received Fault element. getEnvelope and getBody serialize it through addFields,
 * which adds an electric:exception element naming the class so that the receiving side can recover
 * it. forRethrow then tries to rebuild an exception of that class when it fits a proxy's declared
 * exception types.
 */
package electric.net.soap;

import electric.util.Strings;
import electric.util.log.Log;
import electric.util.reflect.Reflect;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;
import electric.xml.io.ISchemaConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.rmi.RemoteException;

/**
 * SOAPException serves two roles.
 * <p>1. It is the means by which a service signals that a processing exception has occurred.
 * In this capacity it may be used exactly like all java Exceptions.
 * <p>2. It signals the occurance of an unexpected exception on the client. An
 * example of how this might happen is when an NullPointerException occurs
 * on the server. In this circumstance the exception thrown on the server is turned into
 * a specific SOAPException of type Server and this exception is turned over to the client.
 * Contrast this with signalling a legitimate exceptional execution event such as a GUID
 * being formated incorrectly. In this case a different type of SOAPException is signalled.
 * In both cases the client code gets some type of SOAPException, the difference is that in
 * the former case the client is able to determine the exact code the server was excuting
 * where the exception occurred.
 */
public class SOAPException extends RemoteException implements ISchemaConstants {
	/**
	 * Written into faultcode with a "soap:" prefix, for example soap:Server.
	 */
	public static final String CLIENT = "Client";
	public static final String SERVER = "Server";
	public static final String MUST_UNDERSTAND = "MustUnderstand";

	protected String code;
	protected String actor;
	/**
	 * Added to the fault as is; it may be a parsed document root or a plain detail element with
	 * text.
	 */
	protected Element detail;
	/**
	 * Set when wrapping a Throwable or read from a received electric:exception element; when it is
	 * null, forRethrow returns this exception.
	 */
	protected Class exceptionClass; 

	static final long EXCEPTION_EVENT = Log.getCode( "EXCEPTION" );

	/**
	 * Reflection signatures: one String parameter for constructors and setters, no parameters for
	 * getters.
	 */
	static final Class ONE_STRING[] = new Class[]{ String.class };
	static final Class NO_CLASSES[] = new Class[]{};
	static final Object NO_OBJECTS[] = new Object[]{};

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( String message ) {
		// Without a code, a fault is reported as Server.
		this( message, SOAPException.SERVER, (String) null, (Element) null );
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( String message, String code ) {
		this( message, code, (String) null, (Element) null );
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( String message, String code, String actor, String details ) {
		super( message );
		this.code = code;
		this.actor = actor;

		try {
			// Details that parse as XML use their root as the detail element.
			this.detail = new Document( details ).getRoot();
		} catch ( ParseException e ) {
			// details that are not XML are sent as the text of a detail element
			this.detail = new Element( "detail" ).setText( details );
		}

		// log exception
		if ( Log.isLogging(EXCEPTION_EVENT) ) {
			Log.log( EXCEPTION_EVENT, toString() );
		}
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( String message, String code, String actor, Element detail ) {
		super( message );
		this.code = code;
		this.actor = actor;
		this.detail = detail;

		// log exception
		if ( Log.isLogging(EXCEPTION_EVENT) ) {
			Log.log( EXCEPTION_EVENT, toString() );
		}
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( Throwable th ) {
		super( th.getMessage() );

		exceptionClass = th.getClass();

		// Any throwable with a public getSOAPCode(), such as another SOAPException, keeps its own
		// code, actor and detail.
		code = getField( th, "getSOAPCode" );
		if ( code == null ) {
			// this is a general exception on the server, use server code
			code = SERVER;
		}

		actor = getField( th, "getSOAPActor" );

		String details = getField( th, "getSOAPDetail" );
		if ( details != null ) {
			try {
				detail = new Document( details ).getRoot();
			} catch ( ParseException e ) {
				detail = new Element( "detail" ).setText( details );
			}
		}
		// With no detail supplied, the server's stack trace is sent inside detail/stacktrace.
		if ( detail == null ) {
			// get server stack trace for detail
			detail = new Element( "detail" );
			StringWriter out = new StringWriter();
			th.printStackTrace( new PrintWriter( out ) );
			detail.addElement( "stacktrace" ).setText( out.toString() );
		}

		// log exception
		if ( Log.isLogging(EXCEPTION_EVENT) ) {
			Log.log( EXCEPTION_EVENT, toString() );
		}
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( Element fault ) {
		// builds the exception from a received SOAP fault element

		// take exception message from fault string
		super( fault.getElement( "faultstring" ).getTextString() );

		// get soap fault code
		String soapCode = fault.getElement( "faultcode" ).getTextString();

		// get faultstring
		String faultstring = fault.getElement( "faultstring" ).getTextString();

		// get soap actor
		Element actorElement = fault.getElement( "faultactor" );
		// A fault without faultactor leaves actor null, so addFields will omit it.
		actor = (actorElement == null ? null : actorElement.getTextString());

		// get details
		detail = fault.getElement( "detail" );

		// get fault code
		code = Strings.tail( soapCode, ':' );

		// The class name is resolved through Reflect.getClass, and any failure is swallowed,
		// leaving exceptionClass null.
		Element exceptionE = fault.getElement( "http://www.themindelectric.com/", "exception" );
		if ( exceptionE != null ) {
			try {
				String className = exceptionE.getTextString( "name" );
				exceptionClass = Reflect.getClass( getClass(), className );
			} catch ( Exception e ) {
			}
		}
	}

	/**
	 * SOAPException constructor.
	 */
	public SOAPException( SOAPException acopy ) {
		// Shares the same detail Element reference as the source and logs nothing.
		super( acopy.getMessage() );
		code = acopy.code;
		actor = acopy.actor;
		detail = acopy.detail;
		exceptionClass = acopy.exceptionClass;
	}

	public String toString() {
		return "SOAPException( " +code+ ": "+getMessage()+" )";
	}

	public String getSOAPCode() {
		return code;
	}

	public String getSOAPActor() {
		return actor;
	}

	public String getSOAPDetail() {
		// Serializes the detail element to a string.
		return (detail==null ? null: detail.toString());
	}

	public Element getSOAPDetailElement() {
		return detail;
	}

	/**
	 * Places soap:Fault inside the template's Body, which is at position 1.
	 */
	public Document getEnvelope( String namespace ) {
		// get envelope to be used when sending exception across the wire
		Document doc = SOAP.newEncodedEnvelope( namespace );
		
		Element fault = doc.getRoot().getElementAt( 1 ).addElement( "soap", "Fault" );

		addFields( fault );

		return doc;
	}

	/**
	 * Produces a standalone Fault root; the SOAP context lets its soap prefix resolve without an
	 * envelope.
	 */
	public Document getBody() {
		// get fault body to be used when sending exception across the wire
		Document doc = new Document();
		doc.setContext( SOAP.getContext() );
		
		Element fault = doc.setRoot( "soap", "Fault" );

		addFields( fault );

		return doc;
	}

	/**
	 * Writes faultcode, faultstring, then the optional actor, detail and exception elements;
	 * "Server" becomes "soap:Server", and the Element constructor takes the text after ':' to get
	 * "Server" back.
	 */
	void addFields( Element fault ) {
		fault.addElement( "faultcode" ).setText( "soap:"+code );
		fault.addElement( "faultstring" ).setText( getMessage() );

		if ( actor != null ) {
			fault.addElement( "faultactor" ).setText( actor );
		}

		if ( detail != null ) {
			fault.addElement( detail );
		}

		if ( exceptionClass != null ) {
			// Records the Java class name in an extension element so that the Element constructor
			// can restore exceptionClass.
			Element exceptionE = fault.addElement();
			exceptionE.setNamespace( "electric", "http://www.themindelectric.com/" );
			exceptionE.setName( "electric", "exception" );
			exceptionE.addElement( "name" ).setText( exceptionClass.getName() );
		}
	}

	/**
	 * used to determine if this exception is suitable to be rethrown by a glue proxy.
	 */
	public Exception forRethrow( Class exceptionTypes[] ) {
		if ( exceptionClass == null ) {
			return this;
		}

		try {
			for ( int i=0; i<exceptionTypes.length; i++ ) {
				if ( exceptionTypes[i].isAssignableFrom( exceptionClass )) {
					Exception exception = (Exception) exceptionClass.getConstructor( ONE_STRING ).newInstance( new Object[]{ getMessage() });
					setField( exception, "setSOAPCode", getSOAPCode() );
					setField( exception, "setSOAPActor", getSOAPActor() );
					setField( exception, "setSOAPDetail", getSOAPDetail() );
					return exception;
				}
			}
		} catch ( Throwable th ) {}

		return this;
	}

	/**
	 * Missing setters or setter failures are ignored, so ordinary exceptions receive only the
	 * message.
	 */
	void setField( Exception e, String methodName, String value ) {
		try {
			e.getClass().getMethod( methodName, ONE_STRING ).invoke( e, new Object[]{ value });
		} catch ( Exception th ) {}
	}

	/**
	 * Returns null when the method is missing, fails, or returns something other than a String,
	 * because the cast failure is caught too.
	 */
	String getField( Throwable th, String methodName ) {
		try {
			return (String) th.getClass().getMethod( methodName, NO_CLASSES ).invoke( th, NO_OBJECTS );
		} catch ( Exception th2 ) {
			return null;
		}
	}
}
