/*
 * Renders a template file for each request. The servlet path is mapped to a real file, which is
 * loaded through a shared Templates cache and filled with parameters from the query string and,
 * for a POST, from the form body. The result is written as an HTML response. Load errors go back
 * to the client as text, and a RedirectException raised while rendering becomes an HTTP redirect.
 */
package electric.template.esp;

import electric.template.Template;
import electric.template.Templates;
import electric.util.HTTPUtil;
import electric.util.RedirectException;
import electric.util.Streams;
import electric.util.Strings;

import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class ESPServlet extends HttpServlet
{
	/**
	 * An empty parameter list, so the merge loop below runs zero times when there is no query
	 * string.
	 */
	static final String[][] NO_ARGS = new String[ 0 ][ 0 ];
	
	/**
	 * Shared by all requests: getTemplate reloads a file only when its modification time is newer
	 * than the cached copy, and returns a new Template built from that copy.
	 */
	Templates       templates = new Templates();
    ServletContext  context;
    
    public void init( ServletConfig config ) throws ServletException 
    {
        super.init( config );
        
        context = config.getServletContext();
    }
    
    protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException 
    {    	
    	String   file     = context.getRealPath( request.getServletPath() );    	
    	Template template;

    	// Headers and status are set before anything is written, so the error path below also
    	// answers with status 200.
    	response.setDateHeader( "Date", new Date().getTime() );
    	response.setContentType( "text/html" );
    	response.setStatus( HttpServletResponse.SC_OK );
        
        // get the template (or create it if necessary)
	    try
	    {
	        template = templates.getTemplate( file );
	    }
	    catch ( Exception e )
	    {	        	
	        	// failed to create template - return exception info to web browser
	        e.printStackTrace();
	        
	        byte[] data = e.toString().getBytes();
	        response.setContentLength( data.length );
	        response.getOutputStream().write( data );
	        
	        return;
	    }
	    
	    Hashtable  parameters = new Hashtable();
	    String[][] query      = NO_ARGS;
	    
	    if ( request.getQueryString() != null )
	    {
	    		// parse the query string
	    	query = HTTPUtil.getParameters( request.getQueryString() );
	    }
	    
	    	// check if this is a post
	    if ( request.getMethod().equalsIgnoreCase( "post" ) )
	    {
	        // getContentLength is -1 when the length is unknown, so only a body with a declared
	        // positive length is read, and exactly that many bytes.
	        if ( request.getContentLength() > 0 )
	        {
		        byte[]     data = Streams.readFully( request.getInputStream(), request.getContentLength() );
		        String[][] args = HTTPUtil.getParameters( new String( data ) );

		        for ( int i = 0; i < args.length; i++ )
		        	parameters.put( args[ i ][ 0 ], args[ i ][ 1 ] );
		        
		        Strings.substitute( query, args );
	        }
	    }
	    
        // Query pairs are put after the body pairs, so for a name present in both, the query value
        // replaces the body value in the Hashtable.
        for ( int i = 0; i < query.length; i++ )
        	parameters.put( query[ i ][ 0 ], query[ i ][ 1 ] );
		    
	    template.setParameters( parameters );
	    
	    try
	    {
	        // The content length is the byte count in the platform default charset, the same bytes
	        // that are written.
	        byte[] data = template.asString().getBytes();
	        response.setContentLength( data.length );
	        
	        response.getOutputStream().write( data );
	    }
	    catch ( RedirectException e )
	    {	        
	        	// the template requested a redirect
	        response.sendRedirect( e.getPath() );
	    }
    }  
}
