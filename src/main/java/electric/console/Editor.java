/*
 * Carries out the console's edit and delete actions against a server's IAdmin and reports every
 * outcome by throwing RedirectException. A save goes to inspector.esp, a delete goes to
 * success.esp, and a failed admin call goes to failure.esp with the error text. Spaces in each
 * target are replaced with %20 before it is thrown.
 */
package electric.console;

import electric.admin.IAdmin;
import electric.admin.ObjectServiceInfo;
import electric.util.RedirectException;
import electric.util.Strings;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
   helper class for console to help with editor operations
   @private
 */

public class Editor
{
    /**
       returns "checked" if the given value matches the given mode
     */

    public static String mode( String value, String mode )
    {
	// Because the call is mode.equals(value), a null value gives "" while a null mode throws.
	return mode.equals( value ) ? "checked" : "";
    }


    /**
       edits the given endpoint
       @param url the url of the server hosting the service
       @param endpoint the urn of the service
       @param description the parameter description of the service
       @param className the parameter class name of the implementation of the service
       @param mode the parameter mode of the service
     */

    public static void save( String url, String endpoint, String description, String className, String mode )
	throws RedirectException
    {
	try
	{
	    // Urns are given a leading slash, so "calc" is saved as "/calc".
	    if ( endpoint.startsWith( "/" ) == false )
	    {
		endpoint = "/" + endpoint;
	    }
	    IAdmin admin = Console.getAdmin( url );
	    admin.saveServiceInfo( new ObjectServiceInfo( endpoint, description, className, mode ) );
	}
	catch ( Exception e )
	{
	    e.printStackTrace();
	    String message = "failure.esp?message=error: "+e.toString()+",<br>press the back button and correct the error";
	    throw new RedirectException( Strings.replace( message, " ", "%20" ) );
	}
	// The success redirect is built after the try, so it is thrown past the catch and is not
	// reported as a failure.
	StringBuffer buffer = new StringBuffer();
	buffer.append( "inspector.esp" );
	buffer.append( "?url="+url );
	buffer.append( "&urn="+endpoint );
	buffer.append( "&wsdl="+url+endpoint+".wsdl" );
	buffer.append( "&description="+URLEncoder.encode( String.valueOf( description ), StandardCharsets.ISO_8859_1 ) );
	buffer.append( "&className="+className );
	buffer.append( "&mode="+mode );
	String message = buffer.toString();
	throw new RedirectException( Strings.replace( message, " ", "%20" ) );
    }

    /**
       deletes the given endpoint
    */

    public static void delete( String url, String endpoint )
	throws RedirectException
    {
	try
	{
	    // Unlike save, the endpoint is passed as given, without adding a leading slash.
	    Console.getAdmin( url ).deleteService( endpoint );
	}
	catch ( Exception e )
	{
	    String message = "failure.esp?message=error: "+e.toString()+",<br>press the back button and correct the error";
	    throw new RedirectException( Strings.replace( message, " ", "%20" ) );
	}
	String message = "success.esp?message=service deleted OK, click <a href=\"endpoint.esp?url="+url+"\">here</a> to go the home page";
	throw new RedirectException( Strings.replace( message, " ", "%20" ) );
    }
}
