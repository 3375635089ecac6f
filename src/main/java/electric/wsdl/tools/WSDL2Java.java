/*
 * Reads a WSDL document from a URL and generates Java sources: an interface for its SOAP binding's
 * operations, a helper that binds that interface to the URL, one class per named complex type and
 * a .map file of their schemas. wsdl2java parses flags into static fields, loads the WSDL and
 * stores the SOAP binding, package and local name in static fields that writeInterface,
 * writeHelper, writeMapping and getJavaName then read, so those methods need wsdl2java to have set
 * them first. Complex types from all bindings and namespaces are de-duplicated in hashtables
 * before output.
 */
package electric.wsdl.tools;

import electric.glue.GLUE;
import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPOperation;
import electric.security.Login;
import electric.util.ArrayUtil;
import electric.util.Streams;
import electric.util.Strings;
import electric.util.command.Commands;
import electric.util.reflect.Reflect;
import electric.wsdl.Binding;
import electric.wsdl.Service;
import electric.wsdl.WSDL;
import electric.wsdl.io.WSDLLoader;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.complex.ComplexType;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class WSDL2Java implements ISchemaConstants
  {
  /**
   * The WSDL location from the last non-flag argument; also written into the generated helper as
   * its default endpoint.
   */
  static String url = null;
  static String dir = "";
  static WSDL wsdl = null;
  static String packageName = null;
  static String name = null;
  /**
   * Set by -c; makes every generated interface method declare RemoteException.
   */
  static boolean checkedExceptions = false;
  static boolean verbose = false;

  /**
   * The WSDL's SOAP binding; wsdl2java stops with an IOException when the document has none.
   */
  static SOAPBinding soapBinding = null;
  
  /**
   * Class objects for SOAPBinding and Type, each filled through classForName on first use and
   * reused afterwards.
   */
  static Class soapBindingClass, typeClass;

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
        wsdl2java( args );
      }
    catch (Throwable t )
      {
      t.printStackTrace();
      // Any failure prints the stack trace followed by the usage text.
      printUsage();
      }
    }
    
  static void printUsage()
    {
    System.out.println( "usage: wsdl2java <arguments>"               );
    System.out.println();
    System.out.println( "where valid arguments are:"                         );
    System.out.println( "  http://host:port/filename     URL of WSDL"        );
    System.out.println( "  -c                            checked exceptions" );
    System.out.println( "  -d directory                  output directory for files" );
    System.out.println( "  -l user password realm        login credentials"  );
    System.out.println( "  -m map-file                   read mapping instructions"  );
    System.out.println( "  -p package                    set default package"  );
    System.out.println( "  -v                            verbose"  );
    System.out.println( "  -x command-file               command file to execute" );
    }
    
  static void wsdl2java( String [] args )
    throws Throwable
    {
    for( int i=0; i<args.length; i++ )
      {
      // A later non-flag argument replaces an earlier URL.
      if ( !args[ i ].startsWith( "-" ) )
        url = args[ i ]; 
      else
      if ( args[ i ].length() == 1 )
        throw new IllegalArgumentException( "a plain - is not a valid argument" );
      else
      switch( args[ i ].charAt( 1 ) )
        {
        case 'c':
          checkedExceptions = true;
          break;
        case 'd':
          dir = Strings.getString( "d", args, ++i );
          if ( !dir.endsWith( "/" ) && !dir.endsWith( "\\" ) )
            dir += File.separator;
          break;
        case 'l':
          String username = Strings.getString( "l", args, ++i );
          // -l consumes the next three arguments in the order user, password, realm, while
          // setCredentials receives them as realm, username, password.
          String password = Strings.getString( "l", args, ++i );
          String realm    = Strings.getString( "l", args, ++i );
          Login.setCredentials( realm, username, password );
          break;
        case 'm':
          Mappings.readMappings( Strings.getString( "m", args, ++i ) );
          break;
        case 'p':
          Mappings.setDefaultPackage( Strings.getString( "p", args, ++i ) );
          break;
        case 'v':
          verbose = true;
          break;
        case 'x':
          String filename = Strings.getString( "x", args, ++i );
          Commands.execute( filename );
          break;
        default:
          throw new IllegalArgumentException( "illegal argument " + args[ i ].charAt( 1 ) );
        }
      }
    
    if ( url == null )
      throw new IllegalArgumentException( "missing URL" );

    // The document is loaded before anything is written, so a load failure leaves no files behind.
    wsdl = WSDLLoader.getWSDL( url );

    if ( verbose )
      System.out.println( wsdl.getDocument() );

    soapBinding = (SOAPBinding) wsdl.getBinding( soapBindingClass == null ? ( soapBindingClass = classForName( "electric.net.soap.SOAPBinding" ) ) : soapBindingClass );
    if ( soapBinding == null )
      throw new IOException( "no SOAP binding found in the WSDL file" );
   
    // The Java name is split into a package, used for package statements and short type names, and
    // a local name, used for the file names I + name, name + Helper and name.map.
    String javaName = getJavaName( wsdl );
    packageName = Strings.getJavaPackage( javaName );
    name = Strings.getLocalJavaName( javaName );

    //write out interface
    writeInterface();

    //write out helper
    if ( wsdl.getServices().hasMoreElements() )
      writeHelper();

    //gather complex types per protocol
    Hashtable soapComplexTypes = new Hashtable();
    // Both hashtables act as sets keyed by the type itself, so a type used by several bindings is
    // written once.
    Hashtable otherComplexTypes= new Hashtable();
    
    Enumeration bindings = wsdl.getBindings();
    while ( bindings.hasMoreElements() )
      {
      Binding binding = (Binding) bindings.nextElement();
      Enumeration types = binding.getTypes();
      while ( types.hasMoreElements() )
        {
        Type type = (Type) types.nextElement();
        // A type reached only through non-SOAP bindings goes into otherComplexTypes, which serves
        // only to keep it out of the output below.
        if ( type instanceof ComplexType ) 
          if ( binding instanceof SOAPBinding )
            soapComplexTypes.put( type, Boolean.TRUE );
          else
            otherComplexTypes.put( type, Boolean.TRUE );
        }
      }
    
    //add complex types that are not tied to protocols
    Enumeration namespaceTypes = wsdl.namespaces.elements( typeClass == null ? ( typeClass = classForName( "electric.xml.io.Type" ) ) : typeClass );
    // Namespace-level complex types that no binding has claimed are added to the SOAP set so they
    // are still generated.
    while ( namespaceTypes.hasMoreElements() )
      {
      Type type = (Type) namespaceTypes.nextElement();
      if ( type instanceof ComplexType && soapComplexTypes.get( type ) == null && otherComplexTypes.get( type ) == null )
        soapComplexTypes.put( type, Boolean.TRUE );
      }
    
    //write out complex types
    Enumeration keys = soapComplexTypes.keys();
    // With no complex types at all, no mapping document is built and no .map file is written.
    if ( keys.hasMoreElements() )
      {
      Document document = new Document();   
      document.addChild( new XMLDecl( Document.DECLARATION ) );
      document.addChild( new Comment( "generated by GLUE" ) );
      
      Element root = document.newRoot();
      root.setNamespace( "", "http://www.themindelectric.com/schema/" );
      root.setName( "mappings" );
      
      while ( keys.hasMoreElements() )
        {
        Type type = (Type) keys.nextElement();
        if ( type instanceof ComplexType )
          {
          // Anonymous types get neither a class file nor a mapping entry.
          if ( ( (ComplexType) type ).isAnonymous() )
            continue;
          writeDataStructure( type );
          writeMapping( type, root );
          }
        }

      // If every type was anonymous the root has no children and the .map file is skipped.
      if ( root.hasChildren() )
        Streams.saveFile( dir, name, document.toString(), ".map" );
      }
    }
    

  static void writeInterface()
    throws IOException
    {
    StringWriter strWriter = new StringWriter();
    PrintWriter writer = new PrintWriter( strWriter );
    writeJava( soapBinding, packageName, name, writer, checkedExceptions );
    
    Streams.saveFile( dir, "I" + name, strWriter.toString(), ".java" );
    }
    

  static void writeHelper()
    throws IOException    
    {
    StringWriter strWriter = new StringWriter();
    PrintWriter writer = new PrintWriter( strWriter );
    writeJavaHelper( packageName, name, url, writer );
    
    Streams.saveFile( dir, name + "Helper", strWriter.toString(), ".java" );
    }
    
    
  static void writeDataStructure( Type type )
    throws IOException
    {
    StringWriter strWriter = new StringWriter();
    PrintWriter writer = new PrintWriter( strWriter );

    // The embedded newline plus println leaves a blank line after the header; the same header
    // opens every generated Java file.
    writer.println( "// generated by GLUE\n" );
    type.writeJava( writer );
    String typeName = Strings.getLocalJavaName( type.getJavaName() );
    Streams.saveFile( dir, typeName , strWriter.toString(), ".java" );
    }
    
    
  static void writeMapping( Type type, Element parentElement )
    throws IOException
    {
    // Adds one schema element per type under the mappings root; its default namespace is the
    // version string of the WSDL's types section, and the electric prefix is declared before the
    // type writes its schema into it.
    Element element = parentElement.addElement();
    element.setNamespace( "", wsdl.types.getVersion() );
    element.setAttribute( "targetNamespace", type.getNamespace() );
    element.setNamespace( "electric", "http://www.themindelectric.com/schema/" );
    element.setName( "schema" );
    
    type.writeSchema( element, true );
    }
    
    
  public static String getJavaName( WSDL wsdl )
    throws IOException   
    {
    // Uses the first service's name, or, when there is no service, the port type name of the
    // static soapBinding, which must already be set; the local part is then mapped through
    // Mappings with the WSDL's target namespace.
    String name = null;
    Enumeration services = wsdl.getServices();
    if ( services.hasMoreElements() )
      name = ((Service)services.nextElement()).name;
    else
      name = soapBinding.getPortType().getName();

    name = Strings.getLocalJavaName( name );
    return Mappings.getJavaName( wsdl.getTargetNamespace(), name );
    }
  
    
  public static void writeJava( SOAPBinding binding, String packageName, String name, PrintWriter writer, boolean checkedExceptions )
    {
    writer.println( "// generated by GLUE\n" );

    if ( packageName != null )
      writer.println( new StringBuffer( "package " ).append( packageName ).append( ";\n" ).toString() );
    
    if ( checkedExceptions )
      writer.println( "import java.rmi.RemoteException;\n" );
    
    // One interface line is written per SOAP operation, in the binding's order, each ending in a
    // semicolon.
    SOAPOperation [] operations = binding.getOperations();
    
    writer.println( "public interface I" + name );
    writer.println( "  {" );
    
    for( int i=0; i<operations.length; i++ )
      {
      writer.print( "  " + getSignature( operations[ i ], packageName ) );
      if ( checkedExceptions )
        writer.print( " throws RemoteException" );   
      writer.println( ";" );
      }
    writer.println( "  }" );
    }
 
    
  static String getSignature( SOAPOperation operation, String packageName )
    {
    // Only the first output decides the return type; with no outputs it is void. For an operation
    // add with inputs a and b of type int and one int output, the result is "int add( int a, int b
    // )".
    StringBuffer buffer = new StringBuffer();
    if ( operation.outputs.length > 0 )
      buffer.append( getJavaName( operation.outputs[ 0 ].type, packageName ) ).append( ' ' );
    else
      buffer.append( "void " );
    
    buffer.append( operation.name );
    if ( operation.inputs.length == 0 )
      buffer.append( "()" );
    else
      {
      buffer.append( "( " );
      for( int i=0; i<operation.inputs.length; i++ )
        {
        buffer.append( getJavaName( operation.inputs[ i ].type, packageName ) ).append( ' ' );
        buffer.append( operation.inputs[ i ].name );
        if ( i < operation.inputs.length - 1 )
          buffer.append( ", " );
        }
      buffer.append( " )" );
      }
    return buffer.toString();
    }
  
  
  static String getJavaName( Type type, String packageName )
    {
    // A type with no Java class falls back to its declared Java name and goes straight to the
    // package check.
    Class clazz = type.getJavaClass();
    String javaName = null;
    if ( clazz == null )
      javaName = type.getJavaName();
    else
      {
      javaName = Reflect.asJavaName( clazz );
      //check for arrays
      while ( clazz.isArray() )
        clazz = clazz.getComponentType();
      // primitive class - just use it
      if ( clazz.isPrimitive() )
        return javaName;
      }
    
    // Drops the package when it equals the interface's package or when the name starts with
    // "java.lang", so such types appear unqualified in the generated code; any other name stays
    // fully qualified.
    return ArrayUtil.equals( Strings.getJavaPackage( javaName ), packageName ) || javaName.startsWith( "java.lang" ) ? Strings.getLocalJavaName( javaName ) : javaName;
    }
    
    
  public static void writeJavaHelper( String packageName, String name, String endpointUrl, PrintWriter writer )
    {
    writer.println( "// generated by GLUE\n" );

    if ( packageName != null )
      writer.println( new StringBuffer( "package " ).append( packageName ).append( ";\n" ).toString() );

    writer.println( "import electric.registry.Registry;" );
    writer.println( "import electric.registry.RegistryException;" );
    writer.println();
    writer.println( new StringBuffer( "public class " ).append( name ).append( "Helper" ).toString() );
    writer.println( "  {" );
    writer.println( new StringBuffer( "  public static I" ).append( name ).append( " bind() throws RegistryException" ).toString() );
    writer.println( "    {" );
    // The no-argument bind() embeds endpointUrl as is inside a quoted string literal and delegates
    // to bind( String ).
    writer.println( new StringBuffer( "    return bind( \"" ).append( endpointUrl ).append( "\" );" ).toString() );
    writer.println( "    }" );
    writer.println();
    writer.println( new StringBuffer( "  public static I" ).append( name ).append( " bind( String url ) throws RegistryException" ).toString() );
    writer.println( "    {" );
    // The generated bind( String ) casts the result of Registry.bind to the I + name interface
    // written by writeJava.
    writer.println( new StringBuffer( "    return (I" ).append( name ).append( ") Registry.bind( url, I" ).append( name ).append( ".class );" ).toString() );
    writer.println( "    }" );
    writer.println( "  }" );
    }


  /**
   * Rethrows a missing class as NoClassDefFoundError so the lazily filled Class fields need no
   * checked exception handling.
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
