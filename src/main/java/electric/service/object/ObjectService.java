/*
 * Holds a service object, or only its class or class name, and supplies ObjectReference with the
 * instance and method list it calls. The class is loaded lazily from className, and getObject
 * creates instances according to mode. getWSDL builds the description from getMethods and the
 * registry endpoint and caches it against that endpoint. write and read persist the class name,
 * mode, description and string properties; read adds onto the existing context, so reading twice
 * duplicates them.
 */
package electric.service.object;

import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.service.IReference;
import electric.service.IService;
import electric.util.Context;
import electric.util.WrappedException;
import electric.util.XURL;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;

/**
 * The default service type: wraps a plain Java object, or a class that is instantiated on
 * demand, and invokes its public methods by reflection. Persisted as its class name, mode,
 * description and string context properties, never as the wrapped instance.
 */
public class ObjectService implements IService, ISerializable
{
  /**
   * One instance serves every call.
   */
  static final String APPLICATION = "application";

  /**
   * A new instance of the class serves each call.
   */
  static final String REQUEST = "request";

  /**
   * Left empty for read, which fills className and mode; serviceClass stays null until
   * getServiceClass loads it.
   */
  public ObjectService()
  {
  }

  /**
   * A Class, as published by Registry.publishInstance, is instantiated on the first call.
   */
  public ObjectService( Object object )
  {
    // A Class gives no instance yet, so getObject creates one on the first call. Any other object
    // is itself served in application mode.
    if ( object instanceof Class )
    {
      serviceClass = (Class) object;
    }
    else
    {
      this.object = object;
      serviceClass = object.getClass();
    }

    className = serviceClass.getName();
  }

  /**
   * Only the name is kept, so a bad class fails when it is first used, not here.
   */
  public ObjectService( String className )
  {
    this.className = className;
  }

  public IReference getReference()
  {
    return new ObjectReference( this );
  }

  public Context getContext()
  {
    return context;
  }

  /**
   * Built on first use and again when the endpoint changes, because the context properties are
   * copied in only after construction and the endpoint is known only once a server holds the
   * service. Without an endpoint the WSDL has bindings but no ports.
   */
  public synchronized WSDL getWSDL()
  {
    String endpoint = Registry.getPath( this );
    // The cached WSDL is reused only if it was built for the same endpoint, null included. One
    // built while unpublished has a null endpoint; once a server holds the service, the path
    // differs and the WSDL is rebuilt.
    if ( wsdl != null && (endpoint == null ? wsdlEndpoint == null : endpoint.equals( wsdlEndpoint )) )
      return wsdl;

    try
    {
      XURL xurl = endpoint == null ? null : new XURL( endpoint );
      wsdl = new WSDL( className, getMethods(), null, xurl, description, context );
      wsdlEndpoint = endpoint;
      return wsdl;
    }
    catch ( Exception exception )
    {
      // getWSDL declares no checked exceptions, so failures while loading or building are wrapped.
      throw new WrappedException( exception );
    }
  }

  /**
   * The methods of the classes named by the "interface" properties, else the public methods of
   * the service class that Object does not implement.
   */
  Method[] getMethods()
    throws ClassNotFoundException
  {
    Enumeration interfaces = context.getProperties( "interface" );
    if ( !interfaces.hasMoreElements() )
      return Reflect.getMethodsNotImplementedBy( getServiceClass().getMethods(), new Class[]{ Object.class } );

    Method[] methods = new Method[ 0 ];
    while ( interfaces.hasMoreElements() )
    {
      // Each named class is loaded and its methods appended in property order. A method declared
      // by two of these classes appears twice, which makes ObjectReference.getMethod report it as
      // ambiguous.
      Method[] more = Reflect.getClass( ObjectService.class, (String) interfaces.nextElement() ).getMethods();
      Method[] all = new Method[ methods.length + more.length ];
      System.arraycopy( methods, 0, all, 0, methods.length );
      System.arraycopy( more, 0, all, methods.length, more.length );
      methods = all;
    }

    return methods;
  }

  synchronized Class getServiceClass()
    throws ClassNotFoundException
  {
    // The class is loaded once, under this object's lock, and then reused.
    if ( serviceClass == null )
      serviceClass = Reflect.getClass( ObjectService.class, className );

    return serviceClass;
  }

  /**
   * Returns the instance that serves the next call, creating it as the mode requires.
   */
  synchronized Object getObject()
    throws ClassNotFoundException, InstantiationException, IllegalAccessException
  {
    // Request mode never stores the instance, so no state is kept between calls.
    if ( REQUEST.equals( mode ) )
      return getServiceClass().newInstance();

    // Application mode creates at most one instance, since this method is synchronized.
    if ( object == null )
      object = getServiceClass().newInstance();

    return object;
  }

  public String getClassName()
  {
    return className;
  }

  public String getDescription()
  {
    return description;
  }

  public void setDescription( String description )
  {
    this.description = description;
  }

  public String getModeString()
  {
    return mode;
  }

  public void setMode( String mode )
  {
    this.mode = mode;
  }

  /**
   * Rejects a null, empty or malformed Java class name; whether it loads is checked elsewhere.
   */
  public static void validateClassName( String className )
    throws RegistryException
  {
    // Null, empty and leading or trailing dots are rejected first; the loop runs only while the
    // name is still valid.
    boolean valid = className != null && className.length() > 0 && !className.startsWith( "." ) && !className.endsWith( "." );
    for ( int i = 0; valid && i < className.length(); i++ )
    {
      char ch = className.charAt( i );
      // A dot is never last at this point, so i + 1 is in range; "a..b" fails at its first dot.
      if ( ch == '.' )
        valid = className.charAt( i + 1 ) != '.';
      else
        valid = i == 0 || className.charAt( i - 1 ) == '.' ? Character.isJavaIdentifierStart( ch ) : Character.isJavaIdentifierPart( ch );
    }

    if ( !valid )
      throw new RegistryException( "invalid class name " + className );
  }

  public static void validateMode( String mode )
    throws RegistryException
  {
    // Only the exact strings application and request are accepted; null fails too.
    if ( !APPLICATION.equals( mode ) && !REQUEST.equals( mode ) )
      throw new RegistryException( "invalid mode " + mode + ", must be " + APPLICATION + " or " + REQUEST );
  }

  public void write( IWriter writer )
    throws IOException
  {
    IWriter service = writer.writeElement( "service" );
    service.writeString( "className", className );
    service.writeString( "mode", mode );
    if ( description != null )
      service.writeString( "description", description );

    // only strings such as "interface" and "namespace" survive; guards and the like are objects
    for ( Enumeration names = context.getPropertyNames(); names.hasMoreElements(); )
    {
      String name = (String) names.nextElement();
      for ( Enumeration values = context.getProperties( name ); values.hasMoreElements(); )
      {
        Object value = values.nextElement();
        if ( value instanceof String )
        {
          IWriter property = service.writeElement( "property" );
          property.writeAttribute( "name", name );
          property.writeString( (String) value );
        }
      }
    }
  }

  public void read( IReader reader )
    throws IOException
  {
    className = reader.readString( "className" );
    mode = reader.readString( "mode" );
    // Mirrors write: the description is read only when its element exists, otherwise the field
    // keeps its value.
    if ( reader.getReader( "description" ) != null )
      description = reader.readString( "description" );

    IReader[] properties = reader.getReaders( "property" );
    for ( int i = 0; i < properties.length; i++ )
      context.addProperty( properties[ i ].readAttributeValue( "name" ), properties[ i ].readString() );
  }

  Object object;
  Class serviceClass;
  String className;
  String description;
  /**
   * Services default to one shared instance; read overwrites this.
   */
  String mode = APPLICATION;
  Context context = new Context();
  WSDL wsdl;
  /**
   * The endpoint the cached wsdl was built for, or null when it was built without one.
   */
  String wsdlEndpoint;
}
