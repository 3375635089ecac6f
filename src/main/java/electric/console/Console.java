/*
 * Renders console page fragments about a remote server by binding to that server's IAdmin through
 * its /system/admin WSDL. All calls share a per-URL table of Context objects: login stores
 * credentials for a URL, and getContext hands that same Context to every later bind for it. A
 * SecurityException while listing hosts redirects to the authentication page, and redirects are
 * always made by throwing RedirectException.
 */
package electric.console;

import electric.admin.IAdmin;
import electric.admin.ObjectServiceInfo;
import electric.directory.DirectoryException;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.RedirectException;
import electric.util.Strings;
import electric.util.html.HTML;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

public class Console
{
    /**
     * Maps a server URL to the Context used when binding to it; login replaces an entry outright
     * instead of adding to it.
     */
    static Hashtable urlToContext = new Hashtable();
    static Class adminClass;

    public static String hosts( String url )
	throws RedirectException, RegistryException, IOException
    {
	try
	{
	    IAdmin admin = getAdmin( url );
	    String array[] = admin.getEndpoints();
	    StringBuffer buffer = new StringBuffer();
	    for ( int i=0; i<array.length; i++ )
	    {
		if ( i > 0 )
		{
		    buffer.append( ", " );
		}
		buffer.append( array[ i ] );
	    }
	    return buffer.toString();
	}
	catch ( Throwable e )
	{
	    // Failures are classified by their text, so any exception whose string mentions
	    // SecurityException, wrapped ones included, sends the user to authenticate.esp; every
	    // other failure becomes a RegistryException.
	    if ( e.toString().indexOf( "SecurityException" ) != -1 )
	    {
		String target = "authenticate.esp?url=" + url;
		throw new RedirectException( Strings.replace( target, " ", "%20" ) );
	    }
	    else
	    {
		e.printStackTrace();
		throw new RegistryException( e.toString() );
	    }
	}
    }

    public static String services( String url )
	throws RegistryException, DirectoryException, IOException
    {
	IAdmin admin = getAdmin( url );
	ObjectServiceInfo array[] = admin.getObjectServiceInfos();
	HTML html = new HTML();
	if ( array.length == 0 )
	{
	    html.item().text( "none" );
	}
	else
	{
	    for ( int i=0; i<array.length; i++ )
	    {
		StringBuffer buffer = new StringBuffer();
		buffer.append( "inspector.esp" );
		buffer.append( "?url="+url );
		buffer.append( "&urn="+array[i].urn );
		buffer.append( "&wsdl="+url+array[i].urn+".wsdl" );
		// Only the description is URL-encoded, and String.valueOf first turns a null description
		// into the text "null".
		buffer.append( "&description="+URLEncoder.encode( String.valueOf( array[i].description ), StandardCharsets.ISO_8859_1 ) );
		buffer.append( "&className="+array[i].className );
		buffer.append( "&mode="+array[i].mode );
		HTML item = html.item();
		// substring(1) drops the leading slash every listed urn carries, so "/calc" is shown as
		// "calc".
		item.link( buffer.toString() ).text( array[i].urn.substring( 1 ) );
		item.text( " ("+array[i].description+")" );
	    }
	}
	return html.asString();
    }

    /**
     * Synchronized so that two first callers for the same URL share one Context instead of each
     * storing its own.
     */
    static synchronized Context getContext( String url )
    {
	Context context = (Context)urlToContext.get( url );
	if ( context != null )
	{
	    return context;
	}
	context = new Context();
	urlToContext.put( url, context );
	return context;
    }

    public static void login( String url, String userName, String password )
	throws RedirectException
    {
	Context context = new Context();
	context.addProperty( "authUser", userName );
	context.addProperty( "authPassword", password );
	urlToContext.put( url, context );
	String target = "endpoint.esp?url=" + url;
	throw new RedirectException( Strings.replace( target, " ", "%20" ) );
    }

    static IAdmin getAdmin( String url )
	throws RegistryException
    {
	String admin = url + "/system/admin.wsdl";
	// The IAdmin class is looked up once and then cached; the Context from getContext carries any
	// credentials set by login.
	return (IAdmin)Registry.bind( admin, adminClass == null ? ( adminClass = classForName( "electric.admin.IAdmin" ) ) : adminClass, getContext( url ) );
    }

    static Class classForName( String name )
    {
	try
	{
	    return Class.forName( name );
	}
	catch( ClassNotFoundException e )
	{
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }
}
