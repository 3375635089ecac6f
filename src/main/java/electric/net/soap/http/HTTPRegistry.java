/*
 * Turns a WSDL location into a SOAPReference for calling the remote service; publish and unpublish
 * always return false.
 */
package electric.net.soap.http;

import electric.net.soap.SOAPBinding;
import electric.registry.IRegistry;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IReference;
import electric.util.Context;
import electric.util.XURL;
import electric.wsdl.WSDL;
import electric.wsdl.io.WSDLLoader;

/**
 * The registry for remote services: binds a WSDL URL, or any WSDL when the context names an
 * "endpoint", to a SOAPReference. It publishes nothing.
 */
public final class HTTPRegistry implements IRegistry {
	public static void startup() {
		Registry.addRegistry( "http", new HTTPRegistry() );
	}

	public boolean publish( String path, Object service ) {
		return false;
	}

	public boolean unpublish( String path ) {
		return false;
	}

	public IReference bind( String path, Context context ) throws RegistryException {
		Object endpoint = context.getProperty( "endpoint" );
		// A path with no protocol is handled only when an endpoint is supplied; otherwise null is
		// returned.
		if ( !XURL.hasProtocol( path ) && endpoint == null )
			return null;

		if ( !path.endsWith( ".wsdl" ) )
			path += ".wsdl";

		try {
			WSDL wsdl = WSDLLoader.getWSDL( path, context );
			SOAPBinding binding = (SOAPBinding) wsdl.getBinding( SOAPBinding.class );
			// An endpoint from the context overrides the one the WSDL names, and any failure is
			// rethrown as a RegistryException carrying its text.
			return new SOAPReference( wsdl, binding, endpoint == null ? wsdl.getEndpoint() : new XURL( endpoint.toString() ) );
		} catch ( Exception exception ) {
			throw new RegistryException( exception.toString() );
		}
	}
}
