/*
 * Reflects over a named Java class and writes a WSDL description of its public methods to a .wsdl
 * file. main hands the arguments to java2wsdl, which parses flags into local settings (output
 * directory, endpoint, description, namespace context, protocol list), loads the class, removes
 * methods matched against Object, sets the static protocol list on WSDL, builds the document
 * through WSDLLoader and saves it. The static initializer starts GLUE before main runs.
 */
package electric.wsdl.tools;

import electric.glue.GLUE;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.Streams;
import electric.util.Strings;
import electric.util.XURL;
import electric.util.command.Commands;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.io.WSDLLoader;
import electric.xml.io.Mappings;

import java.io.File;
import java.lang.reflect.Method;

/**
 * creates a WSDL file from a Java class
 */
public class Java2WSDL
  {
  /**
   * Class of java.lang.Object, filled on first use in java2wsdl through classForName and reused
   * afterwards.
   */
  static Class objectClass;
  
  static
    {
    GLUE.startup();
    }
  
  public static void main( String [] args )
    {
    try
      {
      if ( args.length == 0 )
        printUsage();
      else
        java2wsdl( args );
      }
    catch (Throwable t )
      {
      t.printStackTrace();
      // Any failure, including a bad or missing argument, prints the stack trace and then the
      // usage text.
      printUsage();
      }
    }
    
  static void printUsage()
    {
    System.out.println( "usage: java2wsdl <arguments>"               );
    System.out.println();
    System.out.println( "where valid arguments are:"                 );
    System.out.println( "  classname                     name of java class" );
    System.out.println( "  -d directory                  output directory"   );
    System.out.println( "  -e url                        endpoint of service");
    System.out.println( "  -g                            include GET/POST binding"  );
    System.out.println( "  -m map-file                   read mapping instructions"  );
    System.out.println( "  -n namespace                  namespace for service"  );
    System.out.println( "  -r description                description of service"  );
    System.out.println( "  -s                            include SOAP binding"  );
    System.out.println( "  -x command-file               command file to execute" );
    }
    
  static void java2wsdl( String [] args )
    throws Throwable
    {
    String className = null;
    String endpoint = null;
    String description = null;
    Context context = new Context();
    String outputDir = ""; 
    String [] protocols = new String[0];
    
    for( int i=0; i<args.length; i++ )
      {
      // Any argument not starting with "-" is taken as the class name, so a later one replaces an
      // earlier one.
      if ( !args[ i ].startsWith( "-" ) )
        className = args[ i ]; 
      else
      if ( args[ i ].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
      else
      switch( args[ i ].charAt( 1 ) )
        {
        case 'd':
          // The pre-increment consumes the next argument as this flag's value, so the loop resumes
          // after it.
          outputDir = Strings.getString( "d", args, ++i );
          // Ensures the directory string ends in a separator before it reaches saveFile, e.g.
          // "out" becomes "out" plus File.separator; the empty default is left as is.
          if ( !outputDir.endsWith( "/" ) && !outputDir.endsWith( "\\" ) )
            outputDir += File.separator;
          break;
        case 'e':
          endpoint = Strings.getString( "e", args, ++i );
          break;
        case 'g':
          // Each -g or -s appends its protocol again, so repeating a flag repeats the entry.
          protocols = (String[]) ArrayUtil.addElement( protocols, "getpost" );
          break;
        case 'm':
          Mappings.readMappings( Strings.getString( "m", args, ++i ) );
          break;
        case 'n':
          context.setProperty( "namespace", Strings.getString( "n", args, ++i ) );
          break;
        case 'r':
          description = Strings.getString( "r", args, ++i );
          break;
        case 's':
          protocols = (String[]) ArrayUtil.addElement( protocols, "soap" );
          break;
        case 'x':
          String filename = Strings.getString( "x", args, ++i );
          Commands.execute( filename );
          break;
        default:
          throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
        }
      }
    
    if ( className == null )
      throw new IllegalArgumentException( "missing class name" );
    
    Class clazz = Class.forName( className );
    
    // Passes every public method of the class, inherited ones included, with Object as the class
    // to match against.
    Method[] methods = Reflect.getMethodsNotImplementedBy( clazz.getMethods(), new Class[] { objectClass == null ? ( objectClass = classForName( "java.lang.Object" ) ) : objectClass } );
    
    // With neither -g nor -s given, only SOAP is used; this static setting must be made before
    // getWSDL builds the document.
    WSDL.setProtocols( protocols.length > 0 ? protocols : new String[] { "soap" } );
    XURL xurl = endpoint == null ? null : new XURL( endpoint );
    WSDL wsdl = WSDLLoader.getWSDL( clazz.getName(), methods, null, xurl, description, context );
    
    // The output file's base name is what Strings.tail takes from wsdl.name at '.', saved under
    // outputDir with the .wsdl extension.
    Streams.saveFile( outputDir, Strings.tail( wsdl.name, '.' ), wsdl.getDocument().toString(), ".wsdl" );
    }
    

  /**
   * Rethrows a missing class as NoClassDefFoundError, an unchecked Error, so the lazy field
   * initialisation needs no try block.
   */
  static Class classForName( String className )
    {
    try
      {
      return Class.forName( className );
      }
    catch ( ClassNotFoundException e )
      {
      throw new NoClassDefFoundError( e.getMessage() );
      }
    }
  }
