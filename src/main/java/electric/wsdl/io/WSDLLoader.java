/*
 * Fetches WSDL documents as bytes and builds WSDL objects, each getWSDL handing its arguments to a
 * WSDL constructor; the one-argument form uses a new default Context.
 */
package electric.wsdl.io;

import electric.net.http.HTTPRequest;
import electric.util.Context;
import electric.util.Streams;
import electric.util.XURL;
import electric.wsdl.WSDL;
import electric.xml.ParseException;
import electric.xml.io.SchemaException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;

/**
 * Loads WSDL documents and builds WSDLs from documents or from java methods.
 */
public final class WSDLLoader
{
  /**
   * Returns the document at the path: an http, https or file url, else a class-path resource, else
   * a file. http goes through HTTPRequest.get, which uses the context's client settings.
   */
  public static byte[] loadResource( String path, Context context )
    throws IOException
  {
    if( path.startsWith( "http:" ) || path.startsWith( "https:" ) )
      return HTTPRequest.get( path, context );

    // A file: url is opened directly; any other path is looked up from the class-path root, with a
    // leading '/' added when missing, e.g. "wsdl/a.wsdl" becomes "/wsdl/a.wsdl".
    InputStream in = path.startsWith( "file:" ) ? new URL( path ).openStream() : WSDLLoader.class.getResourceAsStream( path.startsWith( "/" ) ? path : "/" + path );
    // Only a missing resource reaches here; the path is then opened as a file relative to the
    // working directory, throwing FileNotFoundException if absent.
    if( in == null )
      in = new FileInputStream( path );

    try
    {
      return Streams.readFully( in );
    }
    finally
    {
      // Closed whether or not reading succeeds.
      in.close();
    }
  }

  public static WSDL getWSDL( String url )
    throws ClassNotFoundException, ParseException, IOException
  {
    return getWSDL( url, new Context() );
  }

  public static WSDL getWSDL( String url, Context context )
    throws ClassNotFoundException, ParseException, IOException
  {
    return new WSDL( url, context );
  }

  /**
   * Builds the WSDL of the methods; the description becomes the service documentation.
   */
  public static WSDL getWSDL( String source, Method[] methods, String urn, XURL endpoint, String description, Context context )
    throws SchemaException
  {
    return new WSDL( source, methods, urn, endpoint, description, context );
  }
}
