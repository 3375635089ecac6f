/*
 * Serves .esp requests inside a ServletServer by passing them to its own ESPServlet, which the
 * constructor initializes with the server's servlet config. The static startup registers this
 * class as a handler type, and service claims only URIs ending in ".esp".
 */
package electric.template.esp;

import electric.server.http.IServletHandler;
import electric.server.http.ServletServer;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ESPHandler implements IServletHandler
{
	ESPServlet servlet = new ESPServlet();
	
	static Class espHandlerClass;
	
	public static void startup()
	{
		// The Class object is looked up once and then reused from espHandlerClass.
		ServletServer.addHandlerType( espHandlerClass == null ? (espHandlerClass = classForName( "electric.template.esp.ESPHandler" )) : espHandlerClass );
	}
	
	public ESPHandler( ServletServer server ) throws ServletException
	{
		servlet.init( server.getServletConfig() );
	}
	
	public boolean service( ServletServer server, HttpServletRequest clientRequest, HttpServletResponse clientResponse ) throws ServletException, IOException
	{
		String uri = clientRequest.getRequestURI();
		
		// The suffix test is case-sensitive; returning false reports that this handler did not
		// serve the request.
		if ( !uri.endsWith(".esp") )
			return false;
		
		servlet.service( clientRequest, clientResponse );
		
		return true;
	}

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
