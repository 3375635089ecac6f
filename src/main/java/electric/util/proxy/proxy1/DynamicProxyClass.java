package electric.util.proxy.proxy1;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.codegen.ClassWriter;
import electric.util.codegen.IJVMConstants;
import electric.util.reflect.Reflect;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds the bytecode of a subclass of Proxy that implements the interfaces encoded in its name.
 * Each interface method boxes its arguments into an Object[] and forwards them, with its index
 * into the static methods array, to the matching Proxy.invokeXxx method.
 */
public final class DynamicProxyClass implements IJVMConstants
{
  /**
   * ProxyClassLoader generates only classes whose name starts with this prefix.
   */
  static final String PREFIX = "electric.util.proxy.DynProxy";
  static final Class METHODS = new Method[ 0 ].getClass();
  static final Class OBJECTS = new Object[ 0 ].getClass();
  static final Class[] NO_CLASSES = new Class[ 0 ];
  /**
   * Maps each primitive type to its wrapper class, used to box arguments.
   */
  static final Hashtable wrappers = new Hashtable();
  
  Class[] interfaces;
  
  Class type;
  String name;
  
  byte[] bytes;
  Method[] methods;
  int objectIndex;
  int methodsIndex;
  int fieldIndex;

  ClassWriter classWriter;

  Hashtable invokes = new Hashtable();
  Hashtable ctors = new Hashtable();

  /**
   * lazily looked up classes
   */
  static Class characterClass;
  static Class shortClass;
  static Class booleanClass;
  static Class byteClass;
  static Class dynamicProxyClass;
  static Class doubleClass;
  static Class integerClass;
  static Class floatClass;
  static Class objectClass;
  static Class proxyClass;
  static Class longClass;
  static Class voidClass;
  
  static 
  {
    wrappers.put( byte.class, byteClass == null ? byteClass = classForName( "java.lang.Byte" ) : byteClass );
    wrappers.put( boolean.class, booleanClass == null ? booleanClass = classForName( "java.lang.Boolean" ) : booleanClass );
    wrappers.put( char.class, characterClass == null ? characterClass = classForName( "java.lang.Character" ) : characterClass );
    wrappers.put( short.class, shortClass == null ? shortClass = classForName( "java.lang.Short" ) : shortClass );
    wrappers.put( int.class, integerClass == null ? integerClass = classForName( "java.lang.Integer" ) : integerClass );
    wrappers.put( long.class, longClass == null ? longClass = classForName( "java.lang.Long" ) : longClass );
    wrappers.put( float.class, floatClass == null ? floatClass = classForName( "java.lang.Float" ) : floatClass );
    wrappers.put( double.class, doubleClass == null ? doubleClass = classForName( "java.lang.Double" ) : doubleClass );
    wrappers.put( void.class, voidClass == null ? voidClass = classForName( "java.lang.Void" ) : voidClass );
  }
  
  
  public DynamicProxyClass( String name ) throws ClassNotFoundException 
  {
    this.name = name;
    // The name must have been built by getName, since the interfaces are parsed back out of it.
    this.interfaces = getInterfaces( name );
    this.classWriter = new ClassWriter();
    try
    {
      for ( int i=0; i<interfaces.length; i++ )
        classWriter.addInterface( interfaces[ i ].getName() );
      
      classWriter.setClass( name );
      classWriter.setSuperClass( proxyClass == null? ( proxyClass = classForName("electric.util.proxy.proxy1.Proxy") ).getName() : proxyClass.getName() );
      classWriter.setAccessFlags( (short)ACC_PUBLIC );

      //add the constants we will reference later
      objectIndex = classWriter.addConstantClass( objectClass == null? ( objectClass = classForName( "java.lang.Object" ) ).getName() : ( objectClass.getName() ) );
      // Constant-pool reference to this class's own static methods field, read by every generated
      // method with getstatic.
      methodsIndex = classWriter.addConstantField( name, "methods", METHODS );
      
      //public static methods field, filled in once the class is resolved
      fieldIndex = classWriter.addField( (short)9, "methods", METHODS );

      // Runs after the constants above, whose indices are written into the method bodies.
      addDefaultConstructor();
      addMethods();
      
      bytes = classWriter.getBytes();
    }
    catch( IOException ioe )
    {
      // Reported as ClassNotFoundException so loadClass can throw it.
      throw new ClassNotFoundException( name );      
    }
  }
  
  void addDefaultConstructor() throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream( out );
    
    //load this (aload_0)
    data.writeByte( 42 );
    
    //call super constructor (invokespecial)
    data.writeByte( -73 );
    data.writeShort( classWriter.addConstantMethod(  proxyClass == null? ( proxyClass = classForName("electric.util.proxy.proxy1.Proxy") ).getName() : proxyClass.getName(), "<init>", NO_CLASSES, void.class ) );
    
    data.writeByte( -79 ); //return
    data.flush();
    
    classWriter.addMethod( 
      (short)ACC_PUBLIC,
      "<init>", 
      NO_CLASSES, 
      void.class, 
      NO_CLASSES, 
      out.toByteArray(), 
      (short)1, //max stack
      (short)1 ); //max locals
  }
  
  void addMethods() throws IOException
  {
    methods = getMethods();
    
    for ( int i=0; i<methods.length; i++ )
      addMethod( methods[ i ], i );
  }
  
  void addMethod( Method method, int methodIndex ) throws IOException
  {
    Class[] args = method.getParameterTypes();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    DataOutputStream data = new DataOutputStream( out );

    // Local 0 holds this, and long and double take two slots. For (int, long, String) this gives
    // 1+1+2+1 = 5, so the argument array goes in local 5.
    int maxLocals = 1;
    
    //determine max locals required to execute bytecodes
    for ( int i=0; i<args.length; i++ )
    {
      Class arg = args[ i ];
      
      if ( arg == long.class || arg == double.class )
        maxLocals += 2;
      else
        maxLocals += 1;
    }
    
    //create object array to contain args (bipush, anewarray, astore)
    data.writeByte( 16 );
    // bipush pushes a signed byte, so at most 127 parameters fit.
    data.writeByte( args.length );
    data.writeByte( -67 );
    data.writeShort( objectIndex );
    data.writeByte( 58 );
    // astore takes a one-byte index, so maxLocals must stay below 256.
    data.writeByte( maxLocals ); //at index max locals 

    // Parameters start at local 1, right after this.
    int loc = 1; //keep track of local index where params are loaded
    
    for ( int i=0; i<args.length; i++ )
    {
      Class arg = args[ i ];
      
      data.writeByte( 25 ); //aload
      data.writeByte( maxLocals ); //object array local
      data.writeByte( 16 ); //bipush
      data.writeByte( (byte)i );
      
      int inc = 1;
      
      if ( arg.isPrimitive() )
      {
        //create wrapper (new, dup)
        data.writeByte( -69 );
        Class wrapper = (Class)wrappers.get( arg );
        data.writeShort( classWriter.addConstantClass( wrapper.getName() ) );
        // new plus dup leaves two references: the constructor call consumes one, aastore the
        // other.
        data.writeByte( 89 );

        //load primitive        
        if ( arg == boolean.class ||
             arg == byte.class ||
             arg == char.class ||
             arg == short.class ||
             arg == int.class )
        {
          data.writeByte( 21 ); //iload
        }
        else if ( arg == long.class )
        {
          data.writeByte( 22 ); //lload
          inc = 2;
        }
        else if ( arg == float.class )
        {
          data.writeByte( 23 ); //fload
        }
        else if ( arg == double.class )
        {
          data.writeByte( 24 ); //dload
          inc = 2;
        }

        data.writeByte( (byte)loc );
        data.writeByte( -73 ); //invokespecial
        
        //call wrapper constructor
        data.writeShort( getConstructor( arg, wrapper ) );
      }
      else //not primitive  just load it
      {
        data.writeByte( 25 ); //aload
        data.writeByte( (byte)loc );
      }
      
      //add to array (aastore)
      data.writeByte( 83 );

      //increment local param position
      loc += inc;
    }
    
    //load this (aload_0) and the static methods variable (getstatic)
    data.writeByte( 42 );
    data.writeByte( -78 );
    data.writeShort( methodsIndex );
    
    //load the method index (bipush)
    data.writeByte( 16 );
    // Also a signed byte, so at most 128 methods (indices 0 to 127) can be addressed.
    data.writeByte( methodIndex );
    
    //load object array (aload)
    data.writeByte( 25 );
    data.writeByte( maxLocals );

    Class type = method.getReturnType();

    //make invoke call (invokespecial)
    data.writeByte( -73 );
    
    if ( type == void.class )
    {
      //invoke and exit (return)
      data.writeShort( getInvoke( void.class ) );
      data.writeByte( -79 );
    }
    else if ( type == boolean.class )
    {
      //invoke, return boolean value and exit (ireturn)
      data.writeShort( getInvoke( boolean.class ) );
      data.writeByte( -84 );
    }
    else if ( type == byte.class )
    {
      //invoke, return byte value and exit (ireturn)
      data.writeShort( getInvoke( byte.class ) );
      data.writeByte( -84 );
    }
    else if ( type == char.class )
    {
      //invoke, return char value and exit (ireturn)
      data.writeShort( getInvoke( char.class ) );
      data.writeByte( -84 );
    }
    else if ( type == short.class )
    {
      //invoke, return short value and exit (ireturn)
      data.writeShort( getInvoke( short.class ) );
      data.writeByte( -84 );
    }
    else if ( type == int.class )
    {
      //invoke, return int value and exit (ireturn)
      data.writeShort( getInvoke( int.class ) );
      data.writeByte( -84 );
    }
    else if ( type == long.class )
    {
      //invoke, return long value and exit (lreturn)
      data.writeShort( getInvoke( long.class ) );
      data.writeByte( -83 );
    }
    else if ( type == float.class )
    {
      //invoke, return float value and exit (freturn)
      data.writeShort( getInvoke( float.class ) );
      data.writeByte( -82 );
    }
    else if ( type == double.class )
    {
      //invoke, return double value and exit (dreturn)
      data.writeShort( getInvoke( double.class ) );
      data.writeByte( -81 );
    }
    else
    {
      //invoke, and squashes return to an Object
      data.writeShort( getInvoke( objectClass == null? objectClass = classForName( "java.lang.Object" ) : objectClass ) );
      
      if ( type != ( objectClass == null? objectClass = classForName( "java.lang.Object" ) : objectClass ) ) //is an object so cast it
      {
        data.writeByte( -64 ); //checkcast
        data.writeShort( classWriter.addConstantClass( type.getName() ) );
      }

      //everything passed so return (areturn)
      data.writeByte( -80 );
    }
    
    data.flush();
    
    classWriter.addMethod( 
      (short)ACC_PUBLIC,
      method.getName(),
      args,
      method.getReturnType(),
      method.getExceptionTypes(),
      out.toByteArray(),
      (short)6, //max stack
      (short)(maxLocals+1) ); //max locals
  }
  
  /**
   * Cached by type so each Proxy invoke method gets one constant-pool entry. The built name must
   * match a Proxy method, e.g. int gives invokeInt.
   */
  short getInvoke( Class type ) throws IOException
  {
    Short invoke = (Short)invokes.get( type );
    
    if ( invoke != null )
      return invoke.shortValue();

    // determine method name's Return type.
    String invokeName = Strings.tail( type.getName(), '.' );
    invokeName = "invoke" + Character.toUpperCase( invokeName.charAt( 0 ) ) + invokeName.substring( 1 );
  
    invoke = new Short( classWriter.addConstantMethod( proxyClass == null? ( proxyClass = classForName("electric.util.proxy.proxy1.Proxy") ).getName() : proxyClass.getName(), invokeName, new Class[]{ METHODS, int.class, OBJECTS }, type ) );
    invokes.put( type, invoke );
    
    return invoke.shortValue();
  }
  
  /**
   * Cached by primitive type so each wrapper constructor is added once.
   */
  short getConstructor( Class arg, Class wrapper ) throws IOException
  {
    Short ctor = (Short)ctors.get( arg );
    
    if ( ctor != null )
      return ctor.shortValue();
    
    ctor = new Short( classWriter.addConstantMethod( wrapper.getName(), "<init>", new Class[]{ arg }, void.class ) );
    ctors.put( arg, ctor );
    return ctor.shortValue();
  }
  
  /**
   * Methods that Reflect.matches reports as equal are added only once, even when several
   * interfaces declare them. The position in this array is the index baked into each generated
   * method, so this same array must be stored in the static field.
   */
  Method[] getMethods()
  {
    Vector methods = new Vector();
    
    for ( int i=0; i<interfaces.length; i++ )
    {
      Method[] list = interfaces[ i ].getMethods();
      
      for ( int j=0; j<list.length; j++ )
        if ( !contains( methods, list[ j ] ) )
          methods.addElement( list[ j ] );      
    }
    
    Method[] list = new Method[ methods.size() ];
    methods.copyInto( list );
    return list;
  }
  
  boolean contains( Vector methods, Method method )
  {
    for ( Enumeration enumeration = methods.elements(); enumeration.hasMoreElements(); )
      if ( Reflect.matches( (Method)enumeration.nextElement(), method ) )
        return true;
      
    return false;
  }

  
  /**
   * E.g. {java.util.List, java.io.Serializable} gives
   * "electric.util.proxy.DynProxy__java_1util_1List__java_1io_1Serializable". Each '_' of a name
   * becomes "_0" and each '.' "_1", so "__" only separates names and getInterfaces decodes them.
   */
  public static String getName( Class[] interfaces )
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append( PREFIX );
    
    for ( int i=0; i<interfaces.length; i++ )
      buffer.append( "__" + interfaces[ i ].getName().replace( "_", "_0" ).replace( ".", "_1" ) );

    return buffer.toString();
  }
    
  public static Class[] getInterfaces( String name ) throws ClassNotFoundException
  {
    name = name.substring( PREFIX.length() );
    Class[] interfaces = new Class[0];
    
    //more than one interface
    int start = 2;
    int index = -1;
    
    for ( ;; )
    {
      index = name.indexOf ( "__", start );
      
      if ( index == -1 )
        break;

      String interfaceName = name.substring( start, index ).replace( "_1", "." ).replace( "_0", "_" );
      interfaces = (Class[])ArrayUtil.addElement( interfaces, Reflect.getClass( dynamicProxyClass == null? dynamicProxyClass = classForName("electric.util.proxy.proxy1.DynamicProxyClass") : dynamicProxyClass , interfaceName ) );
      start = index+2;
    }
    
    //last in list
    String interfaceName = name.substring( start ).replace( "_1", "." ).replace( "_0", "_" );
    interfaces = (Class[])ArrayUtil.addElement( interfaces, Reflect.getClass( dynamicProxyClass == null? dynamicProxyClass = classForName("electric.util.proxy.proxy1.DynamicProxyClass") : dynamicProxyClass , interfaceName ) );

    return interfaces;
  }
  

  public String getName()
  {
    return name;
  }
  
  public byte[] getBytes()
  {
    return bytes;
  }
  
  /**
   * called when this proxy is resolved.
   */
  void resolved()
  {
    // methods is non-null only until the first successful call, so later resolves do nothing.
    if ( methods != null )
      try
      {
        //fill in the static methods field, then drop data no longer needed
        type.getField( "methods" ).set( type, methods );
        // Generated methods read the field with getstatic; any proxy call made before this point
        // passes a null array.
        methods = null;
        classWriter = null;
        invokes = null;
        ctors = null;
      }
      catch( Exception e )
      {
        // On failure the data is kept, so a later resolve tries again.
        e.printStackTrace();
      }
  }

  /**
   * loads the named class.
   * 
   * @param className
   *         the name of the class
   * @return the class
   */
  static Class classForName( String className )
  {
    try
    {
      return Class.forName( className );
    }
    catch ( ClassNotFoundException e )
    {
      // Rethrown as an error so it can be used in static initializers and expressions that cannot
      // throw checked exceptions.
      throw new NoClassDefFoundError( e.getMessage() );
    }
  }  
}
