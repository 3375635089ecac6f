/*
 * Holds an in-memory WSDL model and can write it back out as XML. The model is built either by
 * parsing a definitions document and its imports, or by generating it from Java methods. Messages,
 * port types, bindings, services and top-level schema elements go into one Namespaces table. That
 * table comes from the Types registry and is looked up by namespace, local name and class.
 * Bindings and ports are built by per-protocol factories held in a static table, with a default
 * factory used when none accepts the element. getDocument walks the same table once to produce the
 * XML and then caches it.
 */
package electric.wsdl;

import electric.glue.GLUE;
import electric.util.ArrayUtil;
import electric.util.Context;
import electric.util.INamed;
import electric.util.XURL;
import electric.wsdl.io.WSDLLoader;
import electric.xml.Attribute;
import electric.xml.Attributes;
import electric.xml.Comment;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.ParseException;
import electric.xml.XMLDecl;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.Namespace;
import electric.xml.io.Namespaces;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.complex.SchemaElement;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public final class WSDL implements ISchemaConstants
{
  /**
   * Maps a protocol name to its IWSDLFactory and is shared by all instances. As a Hashtable it
   * iterates in no fixed order, so which factory wins in newBinding and newPort depends on that
   * order.
   */
  static final Hashtable protocolToFactory = new Hashtable();
  /**
   * Fallback used when no registered factory returns a binding or port.
   */
  static final WSDLFactory defaultFactory = new WSDLFactory();

  /**
   * Protocols whose factories add ports when a WSDL is generated from methods. It stays empty
   * until setProtocols runs, and while empty, generation adds no ports.
   */
  static String[] protocols = new String[0];

  public String path;
  public String name;
  public String targetNamespace;
  public String urn;
  public Namespaces namespaces;
  public Types types;
  public XURL endpoint;
  public Document document;

  static
  {
    // Runs framework startup when the class is first loaded, before any constructor or static
    // method here executes.
    GLUE.startup();
  }

  /**
   * Sets the protocols from the "electric.net.bindings" system property,
   * defaulting to soap.
   */
  public static void startup()
  {
    String bindings = System.getProperty( "electric.net.bindings" );
    if( bindings == null )
    {
      setProtocols( new String[]{ "soap" } );
    }
    else
    {
      // Splits on commas, spaces and tabs, so "soap, http" yields {"soap", "http"}. An empty or
      // all-delimiter value yields an empty list and so no protocols.
      StringTokenizer tokenizer = new StringTokenizer( bindings, ", \t" );
      String[] list = new String[0];
      while( tokenizer.hasMoreTokens() )
        list = (String[])ArrayUtil.addElement( list, tokenizer.nextToken() );

      setProtocols( list );
    }
  }

  /**
   * Loads and parses the WSDL document at the given path.
   */
  public WSDL( String path, Context context )
    throws ClassNotFoundException, ParseException, IOException
  {
    this.path = path;

    Document document = new Document( WSDLLoader.loadResource( path, context ) );
    Element definitions = document.getRoot();

    name = definitions.getAttributeValue( "name" );
    targetNamespace = definitions.getAttributeValue( "targetNamespace" );
    // The schema version is detected from the document before the Types registry is created.
    // namespaces is taken from that registry, so types and WSDL entries share one table.
    types = new Types( getVersion( definitions ) );
    namespaces = types.getNamespaces();

    parseWSDL( definitions, context );
  }

  /**
   * Create a WSDL document based on the methods contained in 'source' class
   */
  public WSDL( String source, Method[] methods, String urn, XURL endpoint, String description, Context context )
    throws SchemaException
  {
    this.endpoint = endpoint;
    this.urn = urn;
    name = source;

    // The namespace is derived from the source name, so a source of "Calc" gives a namespace
    // ending in "/Calc/".
    targetNamespace = "http://www.themindelectric.com/wsdl/" + source + "/";
    types = new Types( "http://www.w3.org/2001/XMLSchema" );
    namespaces = types.getNamespaces();

    // Walks the types of every method signature before any ports are built.
    addDependencies( methods );

    Service service = null;
    // Without an endpoint no service is created, path stays null and the factories receive a null
    // service.
    if( endpoint != null )
    {
      this.path = endpoint+".wsdl";
      service = new Service( this, description );
      namespaces.add( targetNamespace, service );
    }

    // Each configured protocol's factory adds its ports, in the order of the protocols array.
    for( int i=0; i<protocols.length; i++ )
    {
      IWSDLFactory factory = getFactory( protocols[i] );
      factory.addPorts( this, service, methods, endpoint, context );
    }
  }

  void parseWSDL( Element definitions, Context context )
    throws IOException, SchemaException, ParseException
  {
    // Everything declared directly in this definitions element is registered under its own
    // targetNamespace, while recursively parsed imports use theirs.
    String namespace = definitions.getAttributeValue( "targetNamespace" );

    // Imports are handled first, then schemas, messages, port types, bindings and services. Each
    // category is therefore already in the namespaces table when the next one is constructed.
    Elements i_elements = definitions.getElements( "import" );
    while( i_elements.hasMoreElements() )
    {
      Element i_element = i_elements.next();
      // importNamespace holds the namespace attribute. importPath holds the location that gets
      // loaded.
      String importNamespace = i_element.getAttributeValue( "namespace" );
      String importPath = i_element.getAttributeValue( "location" );

      parseImport( importNamespace, importPath, context );
    }

    Element types = definitions.getElement( "types" );
    if( types != null )
    {
      Elements schemas = types.getElements( "schema" );
      while( schemas.hasMoreElements() )
        parseSchema( schemas.next() );
    }

    Elements messages = definitions.getElements( "message" );
    while( messages.hasMoreElements() )
    {
      Message message = new Message( this, messages.next() );
      namespaces.add( namespace, message );
    }

    Elements portTypes = definitions.getElements( "portType" );
    while( portTypes.hasMoreElements() )
    {
      PortType portType = new PortType( this, portTypes.next() );
      namespaces.add( namespace, portType );
    }

    Elements bindings = definitions.getElements( "binding" );
    while( bindings.hasMoreElements() )
    {
      // Goes through newBinding so a protocol factory can supply its own Binding subclass.
      Binding binding = newBinding( bindings.next() );
      namespaces.add( namespace, binding );
    }

    Elements services = definitions.getElements( "service" );
    while( services.hasMoreElements() )
    {
      Service service = new Service( this, services.next() );
      namespaces.add( namespace, service );
    }
  }

  void parseSchema( Element schema )
    throws SchemaException
  {
    String namespace = schema.getAttributeValue( "targetNamespace" );
    Elements elements = schema.getElements( "element" );
    while( elements.hasMoreElements() )
    {
      // Only top-level element declarations of the schema become SchemaElement entries.
      SchemaElement element = new SchemaElement( types, namespace, elements.next() );
      namespaces.add( namespace, element );
    }

    Elements complexTypes = schema.getElements( "complexType" );
    while( complexTypes.hasMoreElements() )
    {
      // Called for its effect on the Types registry; the returned Type is discarded and no name is
      // passed.
      types.getType( namespace, null, complexTypes.next() );
    }
  }

  void parseImport( String importNamespace, String importPath, Context context )
    throws ParseException, IOException
  {
    Document document = new Document( WSDLLoader.loadResource( importPath, context ) );
    String rootName   = document.getRoot().getName();

    // The imported root decides the parse: definitions recurse into parseWSDL, a schema goes to
    // parseSchema, and anything else fails.
    if( rootName.equals( "definitions" ) )
    {
      parseWSDL( document.getRoot(), context );
    }
    else if( rootName.equals( "schema" ) )
    {
      parseSchema( document.getRoot() );
    }
    else
      throw new IOException( "can only import <definitions> or <schema>" );
  }

  /**
   * Adds a factory for the specified protocol.
   */
  public static void addFactory( String protocol, IWSDLFactory factory )
  {
    // Replaces any factory already registered for the same protocol.
    protocolToFactory.put( protocol, factory );
  }

  public static IWSDLFactory getFactory( String protocol )
  {
    // Returns null when no factory is registered for the protocol.
    return (IWSDLFactory)protocolToFactory.get( protocol );
  }

  /**
   * Removes a factory for the specified protocol.
   */
  public static void removeFactory( String protocol )
  {
    protocolToFactory.remove( protocol );
  }

  public static void setProtocols( String[] list )
  {
    // The array is stored as given and replaces the list used by later method-based constructions.
    protocols = list;
  }

  /**
   * Registers the schema types used by the methods' return and parameter types.
   */
  void addDependencies( Method[] methods )
  {
    // Shared across all methods, so a type reached from several signatures is walked once.
    Hashtable visited = new Hashtable();
    for( int i=0; i<methods.length; i++ )
    {
      Method method = methods[i];

      // A void return has no type to walk.
      if( method.getReturnType() != Void.TYPE )
        addDependencies( visited, getTypeForJavaClass( method.getReturnType() ) );

      Class[] params = method.getParameterTypes();
      for( int j=0; j<params.length; j++ )
        addDependencies( visited, getTypeForJavaClass( params[j] ) );
    }
  }

  void addDependencies( Hashtable visited, Type type )
  {
    // Marks a type before recursing, which stops cycles such as a type that refers to itself.
    if( visited.get( type ) != null )
      return;

    visited.put( type, type );
    Vector dependencies = new Vector();
    // The type fills the vector with the types it depends on, and each of these is then walked
    // depth-first.
    type.addDependencies( dependencies );
    for( Enumeration e=dependencies.elements(); e.hasMoreElements(); )
      addDependencies( visited, (Type)e.nextElement() );
  }

  public String getVersion( Element definitions )
  {
    Element types = definitions.getElement( "types" );
    if( types != null )
    {
      // A schema child in one of the known XSD namespaces wins, checked in XSDS array order.
      for( int i=0; i<XSDS.length; i++ )
        if( types.getElements( XSDS[i], "schema" ).hasMoreElements() )
          return XSDS[i];
    }

    // Otherwise, any attribute whose value equals a known XSD namespace selects it. If nothing
    // matches, the 2001 namespace is returned.
    Attributes attributes = definitions.getAttributes();
    while( attributes.hasMoreElements() )
    {
      Attribute attribute = attributes.next();

      for( int i=0; i<XSDS.length; i++ )
      {
        if( attribute.getValue().equals( XSDS[i] ) )
          return XSDS[i];
      }
    }

    return "http://www.w3.org/2001/XMLSchema";
  }

  public Type getTypeForJavaClass( Class javaClass )
  {
    return types.getTypeForJavaClass( javaClass );
  }

  public Type getType( String qName )
  {
    // Splits at the last colon, so "urn:calc:Sum" gives namespace "urn:calc" and name "Sum". The
    // part before the colon is used as the namespace itself, not resolved as a prefix, and a name
    // without a colon is looked up in targetNamespace.
    int index = qName.lastIndexOf( ':' );
    if( index != -1 )
      return types.getType( qName.substring( 0, index ), qName.substring( index+1 ));
    return types.getType( targetNamespace, qName );
  }

  public INamed getNamed( String qName, Class clas )
  {
    // Same splitting rule as getType, with the lookup restricted to entries of the requested
    // class.
    int index = qName.lastIndexOf( ':' );
    if( index != -1 )
      return namespaces.get( qName.substring( 0, index ), qName.substring( index+1 ), clas );
    return namespaces.get( targetNamespace, qName, clas );
  }

  public SchemaElement getElement( String qName )
  {
    int index = qName.lastIndexOf( ':' );
    // The Class object is looked up once and cached in a static field for later calls.
    if( index != -1 )
      return (SchemaElement)namespaces.get( qName.substring( 0, index ), qName.substring( index+1 ), schemaElementClass == null ? (schemaElementClass = classForName( "electric.xml.io.complex.SchemaElement" )) : schemaElementClass );
    return (SchemaElement)namespaces.get( targetNamespace, qName, schemaElementClass == null ? (schemaElementClass = classForName( "electric.xml.io.complex.SchemaElement" )) : schemaElementClass );
  }

  public String getPath()
  {
    return path;
  }

  public String getName()
  {
    return name;
  }

  public String getTargetNamespace()
  {
    return targetNamespace;
  }

  public XURL getEndpoint()
  {
    return endpoint;
  }

  public void add( INamed named )
  {
    // Entries added this way always go under targetNamespace.
    namespaces.add( targetNamespace, named );
  }

  /**
   * Returns an enumeration of the messages
   * @return an enumeration of INamed objects
   */
  public Enumeration getMessages()
  {
    return namespaces.elements( messageClass == null ? (messageClass = classForName( "electric.wsdl.Message" )) : messageClass );
  }

  /**
   * Returns the message bound to qName
   */
  public Message getMessage( String qName )
  {
    return (Message)getNamed( qName, messageClass == null ? (messageClass = classForName( "electric.wsdl.Message" )) : messageClass );
  }

  /**
   * Returns an enumeration of the port types
   * @return an enumeration of INamed objects
   */
  public Enumeration getPortTypes()
  {
    return namespaces.elements( portTypeClass == null ? (portTypeClass = classForName( "electric.wsdl.PortType" )) : portTypeClass );
  }

  /**
   * Returns the portType bound to qName
   */
  public PortType getPortType( String qName )
  {
    return (PortType)getNamed( qName, portTypeClass == null ? (portTypeClass = classForName( "electric.wsdl.PortType" )) : portTypeClass );
  }

  /**
   * Returns an enumeration of the bindings
   * @return an enumeration of INamed objects
   */
  public Enumeration getBindings()
  {
    return namespaces.elements( bindingClass == null ? (bindingClass = classForName( "electric.wsdl.Binding" )) : bindingClass );
  }

  /**
   * Returns the binding bound to qName
   */
  public Binding getBinding( String qName )
  {
    return (Binding)getNamed( qName, bindingClass == null ? (bindingClass = classForName( "electric.wsdl.Binding" )) : bindingClass );
  }

  public Binding getBinding( Class clas )
  {
    // Returns the first entry of the given class in enumeration order, or null if there is none.
    Enumeration elements = namespaces.elements( clas );
    if( elements.hasMoreElements() )
      return (Binding)elements.nextElement();
    return null;
  }

  public Binding newBinding( Element binding )
  {
    Binding newBinding;

    // The first factory, in Hashtable order, that returns non-null supplies the binding; a factory
    // declines by returning null.
    for( Enumeration e=protocolToFactory.elements(); e.hasMoreElements(); )
    {
      IWSDLFactory factory = (IWSDLFactory)e.nextElement();
      if( (newBinding = factory.newBinding( this, binding )) != null )
        return newBinding;
    }

    return defaultFactory.newBinding( this, binding );
  }

  public Port newPort( Service service, Element port )
  {
    Port newPort;

    // Same selection rule as newBinding, applied to ports.
    for( Enumeration e=protocolToFactory.elements(); e.hasMoreElements(); )
    {
      IWSDLFactory factory = (IWSDLFactory)e.nextElement();
      if( (newPort = factory.newPort( service, port )) != null )
        return newPort;
    }

    return defaultFactory.newPort( service, port );
  }

  /**
   * Returns an enumeration of the services
   * @return an enumeration of INamed objects
   */
  public Enumeration getServices()
  {
    return namespaces.elements( serviceClass == null ? (serviceClass = classForName( "electric.wsdl.Service" )) : serviceClass );
  }

  /**
   * Returns the service bound to qName
   */
  public Service getService( String qName )
  {
    return (Service)getNamed( qName, serviceClass == null ? (serviceClass = classForName( "electric.wsdl.Service" )) : serviceClass );
  }

  public synchronized Document getDocument()
    throws IOException
  {
    // Built once and cached, so later changes to the model are not reflected. Synchronization
    // stops two threads from building it at the same time.
    if( document != null )
      return document;

    document = new Document();
    document.addChild( new XMLDecl( "1.0", "UTF-8" ) );
    document.addChild( new Comment( "generated by GLUE" ) );

    Element definitions = document.newRoot();
    definitions.setAttribute( "name", name );
    definitions.setAttribute( "targetNamespace", targetNamespace );

    definitions.setNamespace( "tns", targetNamespace );
    definitions.setNamespace( "electric", "http://www.themindelectric.com/" );
    definitions.setNamespace( "soap", "http://schemas.xmlsoap.org/wsdl/soap/" );
    definitions.setNamespace( "http", "http://schemas.xmlsoap.org/wsdl/http/" );
    definitions.setNamespace( "mime", "http://schemas.xmlsoap.org/wsdl/mime/" );
    definitions.setNamespace( "xsd", "http://www.w3.org/2001/XMLSchema" );
    definitions.setNamespace( "soapenc", "http://schemas.xmlsoap.org/soap/encoding/" );
    definitions.setNamespace( "wsdl", "http://schemas.xmlsoap.org/wsdl/" );
    // The WSDL namespace is also the default, so the unprefixed definitions element and its
    // children fall in it.
    definitions.setNamespace( "", "http://schemas.xmlsoap.org/wsdl/" );
    definitions.setName( "definitions" );

    Parent types = null;
    for( Enumeration e = namespaces.getNamespaces(); e.hasMoreElements(); )
    {
      Namespace namespace = (Namespace)e.nextElement();
      // Namespaces that report isStandard get no schema section.
      if( namespace.isStandard() )
        continue;

      Element schema = null;

      for( Enumeration t = namespace.elements( typeClass == null ? (typeClass = classForName( "electric.xml.io.Type" )) : typeClass ); t.hasMoreElements(); )
      {
        Type type = (Type)t.nextElement();
        // The types element and one schema per namespace are created only when a namespace has at
        // least one Type. A model with no such types therefore has no types section.
        if( types == null )
          types = definitions.addElement( "types" );
        if( schema == null )
          schema = types.addElement();

        // These settings are reapplied with the same values for each type. The schema's default
        // namespace is the detected or chosen XSD version.
        schema.setNamespace( "", this.types.getVersion() );
        schema.setNamespace( "tns", namespace.getName() );
        schema.setAttribute( "targetNamespace", namespace.getName() );
        schema.setName( "schema" );
        type.writeSchema( schema );
      }
    }

    // Sections are written in WSDL order: messages, port types, bindings, services.
    for( Enumeration e=getMessages(); e.hasMoreElements(); )
      ((Message)e.nextElement()).write( definitions );

    for( Enumeration e=getPortTypes(); e.hasMoreElements(); )
      ((PortType)e.nextElement()).write( definitions );

    for( Enumeration e=getBindings(); e.hasMoreElements(); )
      ((Binding)e.nextElement()).write( definitions );

    for( Enumeration e=getServices(); e.hasMoreElements(); )
      ((Service)e.nextElement()).write( definitions );

    return document;
  }

  
  /**
   * Class caches used by the lookups above. They are filled without locking, but every fill stores
   * the same Class.
   */
  static Class schemaElementClass;
  static Class bindingClass;
  static Class typeClass;
  static Class portTypeClass;
  static Class messageClass;
  static Class serviceClass;

  static Class classForName( String name )
  {
    try
    {
      return Class.forName( name );
    }
    catch( ClassNotFoundException x )
    {
      // A missing model class becomes an unchecked error, so the lookup methods declare no checked
      // exception.
      throw new NoClassDefFoundError( x.getMessage() );
    }
  }
}
