/*
 * Handles SOAP traffic for a ServletServer and returns false for requests it does not take. A GET
 * is answered only when it names a registered IService. A POST is parsed, invoked through
 * SOAP.invoke and written back as UTF-8 XML with status 200, or 500 when the reply body holds a
 * Fault.
 */
package electric.net.soap.http;

import electric.net.http.HTTPRequest;
import electric.net.http.HTTPResponse;
import electric.net.soap.SOAP;
import electric.net.soap.SOAPException;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;
import electric.service.IService;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.ParseException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Serves SOAP over HTTP: a POST to a service is passed to SOAP.invoke, and a GET of the service's
 * path plus ".wsdl" answers its WSDL. Must be registered before GetPostHandler.
 */
public final class SOAPHTTPHandler implements IServletHandler {
	public static void startup() {
		ServletServer.addHandlerType( SOAPHTTPHandler.class );
	}

	/**
	 * Keeps no state, because the server is passed to service on each call.
	 */
	public SOAPHTTPHandler( ServletServer server ) {
	}

	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response ) throws IOException {
		String path = server.getPath( request.getRequestURI() );

		if ( request.getMethod().equals( "GET" ) ) {
			if ( !path.endsWith( ".wsdl" ) )
				return false;

			// GET /calc.wsdl looks up /calc, since the 5 removes the .wsdl suffix; a failed lookup
			// counts as no service.
			Object service = get( path.substring( 0, path.length() - 5 ) );
			if ( !(service instanceof IService) )
				return false;

			write( request, response, 200, ((IService) service).getWSDL().getDocument() );
			return true;
		}

		String contentType = request.getContentType();
		// A POST counts as SOAP if it has a SOAPAction header or a content type starting with
		// text/xml.
		if ( !request.getMethod().equals( "POST" ) || (request.getHeader( "SOAPAction" ) == null && (contentType == null || !contentType.startsWith( "text/xml" ))) )
			return false;

		Document reply;
		try {
			Document document = new Document( HTTPRequest.readContent( request ) );
			// a whole envelope is read with its header; a bare call element is the root itself
			reply = SOAP.invoke( path, document, !document.getRoot().getName().equals( "Envelope" ) );
		} catch ( ParseException exception ) {
			// XML that cannot be parsed becomes a SOAP fault envelope, so the client still gets an
			// envelope back.
			reply = new SOAPException( exception ).getEnvelope( null );
		}

		Element body = reply.getRoot().getElement( "Body" );
		// The status is 500 only when the element at index 1 of Body is named Fault.
		boolean fault = body != null && body.getElementAt( 1 ) != null && body.getElementAt( 1 ).getName().equals( "Fault" );
		write( request, response, fault ? 500 : 200, reply );
		return true;
	}

	static Object get( String path ) {
		try {
			return Registry.get( path );
		} catch ( RegistryException exception ) {
			return null;
		}
	}

	static void write( HttpServletRequest request, HttpServletResponse response, int status, Document document ) throws IOException {
		response.setStatus( status );
		response.setContentType( "text/xml; charset=utf-8" );
		// The bytes are encoded as UTF-8 to match the declared charset.
		HTTPResponse.writeContent( request, response, document.toString().getBytes( "UTF-8" ) );
	}
}
