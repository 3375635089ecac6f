/*
 * Command-line launcher that parses arguments in order and then starts either an HTTP endpoint or
 * a plain web server. Some options act while parsing: -p installs a persistent directory at the
 * registry root, -w starts a web application and -x runs a command file at once, so their relative
 * order matters. -d, -f and -r only store values for the final step. A URL with a path goes to
 * HTTP.startup with the registry root and document base; one without a path starts a WebServer
 * with the document base and welcome files.
 */
package electric.glue.tools;

import electric.directory.persistent.PersistentDirectory;
import electric.net.http.WebApplication;
import electric.net.http.WebServer;
import electric.registry.Registry;
import electric.server.http.HTTP;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.command.Commands;

import java.util.Vector;

/**
 * GLUE server based on Directory and Registry paradigm.
 */
public class GLUEServer
{
  public static void main( String args[] )
  {
    try
    {
      if (args.length == 0)
        printUsage();
      else
        startup( args );
    }
    catch (Throwable throwable)
    {
      // Any failure, a bad argument included, prints the trace and usage and exits with status -1.
      throwable.printStackTrace();
      printUsage();
      System.exit( -1 );
    }
  }

  static void printUsage()
  {
    System.out.println( "usage: glue <arguments>" );
    System.out.println();
    System.out.println( "where valid arguments are:" );
    System.out.println( "  http://host:port[/directory]  URL of server(s)" );
    System.out.println( "  -d document-base              document base of server" );
    System.out.println( "  -f welcome-file               welcome file" );
    System.out.println( "  -p[d] persistent-directory    persistent root" );
    System.out.println( "  -r root                       registry root of server" );
    System.out.println( "  -w url docBase                URL and docBase for webapp" );
    System.out.println( "  -x command-file               command file to execute" );
  }

  static void startup( String args[] )
    throws Throwable
  {
    String url = null;
    String docBase = null;
    String root = "/";
    Vector welcomeFiles = new Vector();
    for (int i=0; i < args.length; i++)
    {
      // Anything containing :// counts as the server URL, and this test runs before the dash test.
      if (args[i].indexOf( "://" ) != -1)
      {
        if (url != null)
          throw new IllegalArgumentException( "cannot provide more than one server URL" );
        url = args[i];
      }
      else
      if (args[i].startsWith( "-" ))
      {
        if (args[i].length() == 1)
          throw new IllegalArgumentException( "a plain - is not a valid argument" );
        switch (args[i].charAt( 1 ))
        {
          case 'd':
            // The ++i both passes the value's index to Strings.getString and makes the loop skip
            // that value.
            docBase = Strings.getString( "d", args, ++i );
            break;
          case 'f':
            welcomeFiles.addElement( Strings.getString( "f", args, ++i ) );
            break;
          case 'p':
          {
            // -pd turns sync on; plain -p, or any other suffix, leaves it off.
            boolean sync = (args[i].length() >= 3 && args[i].charAt( 2 ) == 'd');
            String persistentDirectory = Strings.getString( "p", args, ++i );
            Registry.setDirectory( "/", new PersistentDirectory( persistentDirectory, sync ) );
            break;
          }
          case 'r':
            root = Strings.getString( "r", args, ++i );
            break;
          case 'w':
            // -w consumes two following values: the URL, then the document base.
            String webAppURL = Strings.getString( "w", args, ++i );
            String webApp = Strings.getString( "w", args, ++i );
            new WebApplication( webApp ).startup( webAppURL );
            break;
          case 'x':
            String fileName = Strings.getString( "x", args, ++i );
            Commands.execute( fileName );
            break;
          default:
            // Only the second character selects the option, so -dx behaves like -d.
            throw new IllegalArgumentException( "illegal argument " + args[i].charAt( 1 ) );
        }
      }
      else
        throw new IllegalArgumentException( "unrecognized argument " + args[i] );
    }

    // With no URL, the options still run but no server is started.
    if (url != null)
    {
      XURL xurl = new XURL( url );
      String path = xurl.getFile();
      // When XURL reports a path, the registry root and document base go to HTTP.startup, and any
      // welcome files are not used.
      if (path != null)
        HTTP.startup( url, root, docBase, null );
      else
      {
        // A plain web server defaults its document base to the current directory.
        if (docBase == null)
          docBase = ".";

        System.out.println( "start web server on "+url+" with document base "+docBase );

        WebServer webServer = new WebServer( url );
        webServer.setDocBase( docBase );
        for (int i=0; i < welcomeFiles.size(); i++)
          webServer.addWelcomeFile( (String)welcomeFiles.elementAt( i ) );
        webServer.startup();
      }
    }
  }
}
