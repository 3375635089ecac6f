/*
 * Builds an HTTPContext from the web.xml descriptor under a web application's directory and mounts
 * it on a WebServer. The constructor parses the descriptor once and keeps the Document. Each
 * getContext call then builds a fresh context from it, reading mime mappings, welcome files, error
 * pages, context parameters, servlets with their mappings, security constraints and the login
 * configuration, in that order. startup gets or starts the server for a URL and registers that
 * context under the URL's path.
 */
package electric.net.http;

import electric.net.servlet.Config;
import electric.net.servlet.Context;
import electric.security.HasRole;
import electric.security.Realms;
import electric.util.ArrayUtil;
import electric.util.XURL;
import electric.xml.Child;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;

/**
 * <p>
 * WebApplication represents an HTTPContext created from a Sun compliant web.xml
 * file. For example given a Sun compliant web server directory structure as
 * follows:
 * 
 * <pre>
 *  webapp /
 *       |
 *       |
 *       index.html
 *       WEB-INF /
 *                |
 *                |
 *                web.xml
 *                classes / ...
 *                lib/ ...
 * </pre>
 * 
 * <p>
 * Then the servlets and resources of this webapp can be mounted on a server via
 * the startup method. To mount on server "foo" on port 80:
 * 
 * <pre class="code">
 *     WebApplication webapp = new WebApplication( &quot;webapp&quot; );
 *     WebServer server = webapp.startup( &quot;http://foo:80&quot; );
 * </pre>
 * 
 */

public final class WebApplication
{
  String docBase;
  Document document;

  
  /** Create a new WebApplication for the specified docBase */
  
  public WebApplication( String docBase ) throws ParseException, IOException
  {
    this.docBase = docBase;
    
    // For a docBase of webapp this is webapp/WEB-INF/web.xml with the platform separator. A
    // missing file fails here with IOException, before any parsing.
    String WEB_DIR = docBase+File.separator+"WEB-INF";
    String WEB_XML = WEB_DIR+File.separator+"web.xml";
    
    File webXMLFile = new File( WEB_XML );
    
    if ( !webXMLFile.exists() )
      throw new IOException( WEB_XML+" not found" );

    document = new Document( webXMLFile );
  }
  
  
  /**
   * startup this WebApplication and mount on the server at the specified url.
   */
  
  public WebServer startup( String url ) throws ServletException, IOException
  {
    // startWebServer reuses a server already kept for the URL's port, and throws IOException if
    // that server runs another protocol.
    WebServer server = WebServer.startWebServer( url );
    
    XURL xurl = new XURL( url );
    String file = xurl.getFile();
    
    HTTPContext context = getContext();
    
    // A missing path or a one-character path such as / mounts the context at the empty pattern;
    // any longer path is used as given.
    if ( (file == null) || (file.length() == 1) )
      file = "";
    
    server.addContext( file, context );
    
    return server;
  }


  /**
   * create the HTTPContext which represents this WebApplication.
   */
  
  public HTTPContext getContext()
  {
    HTTPContext context = new HTTPContext( docBase );

    Parent root = document.getRoot();
    
    // add mime type mappings
    
    Elements elements = root.getElements( "mime-mapping" );
    
    while ( elements.hasMoreElements() )
    {
      Element mimeMapping = elements.next();
      // Extension and type are trimmed, so whitespace around the text in the descriptor does not
      // reach the mapping.
      context.addMimeType( mimeMapping.getTextString( "extension" ).trim(), mimeMapping.getTextString( "mime-type" ).trim() );
    }

    // add named welcome files
    
    elements = root.getElements( "welcome-file-list" );

    while ( elements.hasMoreElements() )
    {
      Elements welcomeFiles = elements.next().getElements( "welcome-file" );
      
      while ( welcomeFiles.hasMoreElements() )
        context.addWelcomeFile( welcomeFiles.next().getTextString().trim() );
    }
    
    // add error pages
    
    elements = root.getElements( "error-page" );
    
    while ( elements.hasMoreElements() )
    {
      // One error-page may carry both an exception-type and an error-code, and each one found
      // registers the same location. An error-code that is not a number makes parseInt throw
      // NumberFormatException.
      Element error = elements.next();
      String location = error.getTextString( "location" ).trim();
      String text = error.getTextString( "exception-type" );
      
      if ( text != null )
        context.addErrorPage( text.trim(), location );

      text = error.getTextString( "error-code" );
      
      if ( text != null )
        context.addErrorPage( Integer.parseInt( text.trim() ), location );
    }

    // add context params

    elements = root.getElements( "context-param" );
    
    while ( elements.hasMoreElements() )
    {
      Element params = elements.next();
      context.addInitParameter( params.getTextString( "param-name" ).trim(), params.getTextString( "param-value" ).trim() );
    }
    
    // add servlet definitions
    
    elements = root.getElements( "servlet" );

    while ( elements.hasMoreElements() )
    {
      Element servlet = elements.next();
      String servletName = servlet.getTextString( "servlet-name" ).trim();
      String servletClass = servlet.getTextString( "servlet-class" );
      
      // A servlet without a servlet-class is reported on standard output and left out, while the
      // rest of the descriptor is still read.
      if ( servletClass == null )
      {
        System.out.println( "servlet-name "+servletName+" does not have a servlet-class" );
        System.out.println( "skipping..." );

        continue;
      }
        
      servletClass = servletClass.trim();

      Config config = new Config( servletName, servletClass );

      String loadOnStartup = servlet.getTextString( "load-on-startup" );
      
      if ( loadOnStartup != null )
        config.setLoadOnStartup( Integer.parseInt( loadOnStartup.trim() ) );


      // Finds a servlet-name inside a servlet-mapping whose text equals this servlet's name; its
      // parent is the servlet-mapping that holds the url-pattern. A servlet with no mapping aborts
      // the whole build with RuntimeException.
      Child servletMapping = root.getElement( new XPath( "servlet-mapping/servlet-name[text='"+servletName+"']" ) );
      
      if ( servletMapping == null )
        throw new RuntimeException( "missing servlet mapping for the servlet with name - "+servletName );

      String pattern = ((Element)servletMapping.getParent()).getTextString( "url-pattern" ).trim();
      
      config.setPattern( pattern );
      
      Elements inits = servlet.getElements( "init-param" );

      while ( inits.hasMoreElements() )
      {
        Element init = inits.next();
        config.addInitParameter( init.getTextString( "param-name" ).trim(), init.getTextString( "param-value" ).trim() );
      }
      
      context.addConfig( pattern, config );
    }

    // process security constraints

    elements = root.getElements( "security-constraint" );
    
    while ( elements.hasMoreElements() )
    {
      Element constraint = elements.next();
      // Roles start as an empty array, and each role-name is appended through
      // ArrayUtil.addElement, whose returned array replaces roles. A constraint without
      // auth-constraint keeps the empty array.
      String[] roles = new String[0];

      Parent auth = constraint.getElement( "auth-constraint" );
      
      if ( auth != null )
      {
        Elements es = auth.getElements( "role-name" );
        
        while ( es.hasMoreElements() )
          roles = (String[])ArrayUtil.addElement( roles, es.next().getTextString().trim() );
      }

      // The value is trimmed before comparing, so " NONE " still counts as not secure, and a
      // missing transport-guarantee also leaves secure false.
      String transportGuarantee = constraint.getTextString( new XPath( "user-data-constraint/transport-guarantee" ) );
      // INTEGRAL or CONFIDENTIAL keeps the resources to secure connections
      boolean secure = transportGuarantee != null && !transportGuarantee.trim().equals( "NONE" );

      Elements collections = constraint.getElements( "web-resource-collection" );
      
      while ( collections.hasMoreElements() )
      {
        Element collection = collections.next();
        String name = collection.getTextString( "web-resource-name" );
        
        Elements patterns = collection.getElements( "url-pattern" );
        
        while ( patterns.hasMoreElements() )
        {
          String pattern = patterns.next().getTextString().trim();

          // Every url-pattern of every collection gets its own HasRole guard on the context. When
          // the constraint requires a secure transport, a second, separate guard is added in
          // context.secure.
          context.addGuard( pattern, new HasRole( roles ) );

          if ( secure )
            context.secure.addGuard( pattern, new HasRole( roles ) );
        }
      }
    }

    // process login configuration

    Element config = root.getElement( "login-config" );
    
    if ( config != null )
    {
      // auth-method is stored untrimmed. realm-name, by contrast, is trimmed and resolved through
      // Realms.getRealm before setRealm.
      context.authMethod = config.getTextString( "auth-method" );
      
      String realm = config.getTextString( "realm-name" );
      
      if ( realm != null )
        context.setRealm( Realms.getRealm( realm.trim() ) );
      
      Element formLogin = config.getElement( "form-login-config" );  
    }
    
    // process security roles - nothing is taken from them

    elements = root.getElements( "security-role" );
    
    while ( elements.hasMoreElements() )
    {
      Element role = elements.next();
    }
    
    return context;
  }
}
