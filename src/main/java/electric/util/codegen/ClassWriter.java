/*
 * Gathers the constant pool, interfaces, fields and methods in separate in-memory
 * DataOutputStreams with their own counters; each add returns the index that method code must
 * refer to. Constants are deduplicated through a Hashtable keyed by tag and text, and each
 * constant's dependencies are added before the constant itself. getBytes joins the pieces in class
 * file order: magic, versions, pool count, pool, flags, this, super, interfaces, fields, methods,
 * and zero attributes. setClass and setSuperClass need to run before getBytes, or index 0 is
 * written for them.
 */
package electric.util.codegen;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * Writes a class file from its parts. Class names are given in Class.getName() form. Each
 * constant is added once, and constant pool indices never change once handed out, so they can
 * be written into method code before the class is complete.
 */
public class ClassWriter implements IJVMConstants
{
  /**
   * All state is set up by the field initializers.
   */
  public ClassWriter()
  {
  }

  public void addInterface( String className )
    throws IOException
  {
    interfaceCount++;
    // addConstantClass writes to the separate pool stream, so it can be called while an interface
    // entry is being written.
    interfaces.writeShort( addConstantClass( className ) );
  }

  public void setClass( String className )
    throws IOException
  {
    thisClass = addConstantClass( className );
  }

  public void setSuperClass( String className )
    throws IOException
  {
    superClass = addConstantClass( className );
  }

  public void setAccessFlags( short flags )
  {
    // ACC_SUPER is always OR'ed in, matching the default held in accessFlags.
    accessFlags = (short)(flags | ACC_SUPER);
  }

  public short addConstantClass( String className )
    throws IOException
  {
    // The tag is part of the key, so a class and a UTF8 constant with the same text never share an
    // entry.
    String key = CONSTANT_CLASS + ":" + className;
    Short index = (Short)constants.get( key );
    if ( index != null )
      return index.shortValue();

    // The name goes into the pool before the class entry that points to it, in internal form:
    // "java.lang.String" gives "java/lang/String".
    short name = addConstantUTF8( className.replace( '.', '/' ) );
    pool.writeByte( CONSTANT_CLASS );
    pool.writeShort( name );
    // addConstant must follow exactly one written entry, so the counter keeps matching the entry's
    // position in the pool.
    return addConstant( key );
  }

  public short addConstantField( String ownerClass, String fieldName, Class fieldType )
    throws IOException
  {
    // The descriptor is part of the key, so fields with the same name but different types get
    // separate refs.
    return addConstantMember( CONSTANT_FIELDREF, ownerClass, fieldName, getDescriptor( fieldType ) );
  }

  public short addConstantMethod( String ownerClass, String name, Class[] params, Class ret )
    throws IOException
  {
    return addConstantMember( CONSTANT_METHODREF, ownerClass, name, getDescriptor( params, ret ) );
  }

  public short addField( short access, String name, Class type )
    throws IOException
  {
    // field_info order: access, name index, descriptor index, attribute count.
    fields.writeShort( access );
    fields.writeShort( addConstantUTF8( name ) );
    fields.writeShort( addConstantUTF8( getDescriptor( type ) ) );
    fields.writeShort( 0 ); // attributes
    // Returns the field's 0-based position before the count goes up.
    return fieldCount++;
  }

  public void addMethod( short access, String name, Class[] params, Class ret, Class[] exceptions, byte[] code, short maxStack, short maxLocals )
    throws IOException
  {
    methodCount++;
    methods.writeShort( access );
    methods.writeShort( addConstantUTF8( name ) );
    methods.writeShort( addConstantUTF8( getDescriptor( params, ret ) ) );
    // The Code attribute is always written; Exceptions is added only when exceptions are declared.
    methods.writeShort( exceptions.length > 0 ? 2 : 1 );

    // Code attribute with no exception table and no attributes of its own
    methods.writeShort( addConstantUTF8( "Code" ) );
    // 12 counts max_stack (2), max_locals (2), code_length (4), exception table length (2) and
    // attribute count (2); 5 bytes of code give 17.
    methods.writeInt( 12 + code.length );
    methods.writeShort( maxStack );
    methods.writeShort( maxLocals );
    methods.writeInt( code.length );
    methods.write( code );
    // No exception table entries.
    methods.writeShort( 0 );
    // No attributes inside Code.
    methods.writeShort( 0 );

    if ( exceptions.length > 0 )
    {
      methods.writeShort( addConstantUTF8( "Exceptions" ) );
      // 2 bytes for the count plus 2 per class: two exceptions give 6.
      methods.writeInt( 2 + 2 * exceptions.length );
      methods.writeShort( exceptions.length );
      for ( int i = 0; i < exceptions.length; i++ )
        methods.writeShort( addConstantClass( exceptions[ i ].getName() ) );
    }
  }

  public byte[] getBytes()
    throws IOException
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream( bytes );
    out.writeInt( MAGIC );
    out.writeShort( MINOR_VERSION );
    out.writeShort( MAJOR_VERSION );
    // Pool indices start at 1 and 0 is unused, so the stored count is the number of entries plus
    // 1.
    out.writeShort( constantCount + 1 );
    // Flushing makes sure everything written through the DataOutputStream has reached the byte
    // array before it is copied.
    pool.flush();
    poolBytes.writeTo( out );
    out.writeShort( accessFlags );
    out.writeShort( thisClass );
    out.writeShort( superClass );
    out.writeShort( interfaceCount );
    interfaces.flush();
    interfaceBytes.writeTo( out );
    out.writeShort( fieldCount );
    fields.flush();
    fieldBytes.writeTo( out );
    out.writeShort( methodCount );
    methods.flush();
    methodBytes.writeTo( out );
    // The class itself has no attributes.
    out.writeShort( 0 ); // attributes
    out.flush();
    return bytes.toByteArray();
  }

  /**
   * B C D F I J S Z V for primitives, the name with / for arrays, L<name>; for other classes.
   */
  public static String getDescriptor( Class type )
  {
    // Array names are already descriptors apart from the dots: "[Ljava.lang.String;" gives
    // "[Ljava/lang/String;" and int[] gives "[I".
    if ( type.isArray() )
      return type.getName().replace( '.', '/' );

    if ( !type.isPrimitive() )
      return "L" + type.getName().replace( '.', '/' ) + ";";

    if ( type == boolean.class ) return "Z";
    if ( type == long.class ) return "J";
    if ( type == void.class ) return "V";
    // byte, char, double, float, int and short each take their first letter in upper case;
    // boolean, long and void have letters of their own and are handled above.
    return String.valueOf( Character.toUpperCase( type.getName().charAt( 0 ) ) );
  }

  public static String getDescriptor( Class[] params, Class ret )
  {
    StringBuffer buffer = new StringBuffer( "(" );
    for ( int i = 0; i < params.length; i++ )
      buffer.append( getDescriptor( params[ i ] ) );

    // (int, String[]) returning void gives "(I[Ljava/lang/String;)V".
    return buffer.append( ")" ).append( getDescriptor( ret ) ).toString();
  }

  short addConstantUTF8( String value )
    throws IOException
  {
    String key = CONSTANT_UTF8 + ":" + value;
    Short index = (Short)constants.get( key );
    if ( index != null )
      return index.shortValue();

    pool.writeByte( CONSTANT_UTF8 );
    // writeUTF writes a 2-byte length and then modified UTF-8, the form the pool uses; text longer
    // than 65535 encoded bytes throws UTFDataFormatException.
    pool.writeUTF( value );
    return addConstant( key );
  }

  short addConstantMember( int tag, String ownerClass, String name, String descriptor )
    throws IOException
  {
    // Owner, name and descriptor all form the key, so the same member of two classes gets two
    // refs.
    String key = tag + ":" + ownerClass + "." + name + descriptor;
    Short index = (Short)constants.get( key );
    if ( index != null )
      return index.shortValue();

    // Class, name and descriptor are added first, so their entries come before the ref that points
    // to them.
    short owner = addConstantClass( ownerClass );
    short nameIndex = addConstantUTF8( name );
    short descriptorIndex = addConstantUTF8( descriptor );
    // NameAndType is keyed without the owner, so one entry is shared by every class that has a
    // member with this name and descriptor.
    String nameAndTypeKey = CONSTANT_NAME_AND_TYPE + ":" + name + descriptor;
    Short nameAndType = (Short)constants.get( nameAndTypeKey );
    if ( nameAndType == null )
    {
      pool.writeByte( CONSTANT_NAME_AND_TYPE );
      pool.writeShort( nameIndex );
      pool.writeShort( descriptorIndex );
      nameAndType = Short.valueOf( addConstant( nameAndTypeKey ) );
    }

    // A member ref entry is its tag, the owner class index and the NameAndType index.
    pool.writeByte( tag );
    pool.writeShort( owner );
    pool.writeShort( nameAndType.shortValue() );
    return addConstant( key );
  }

  /**
   * records the entry just written to the pool and returns its index, counting from 1.
   */
  short addConstant( String key )
  {
    // Pre-increment makes the first index 1.
    short index = (short)++constantCount;
    constants.put( key, Short.valueOf( index ) );
    return index;
  }

  /**
   * Maps each constant key to its Short pool index.
   */
  Hashtable constants = new Hashtable();
  /**
   * Number of entries written to the pool so far.
   */
  int constantCount;
  /**
   * Public with ACC_SUPER until setAccessFlags changes it.
   */
  short accessFlags = ACC_PUBLIC | ACC_SUPER;
  /**
   * 0 until setClass is called.
   */
  short thisClass;
  /**
   * 0 until setSuperClass is called.
   */
  short superClass;
  short interfaceCount;
  short fieldCount;
  short methodCount;
  /**
   * Each byte buffer is paired with the DataOutputStream on the next line that writes into it.
   */
  ByteArrayOutputStream poolBytes = new ByteArrayOutputStream();
  DataOutputStream pool = new DataOutputStream( poolBytes );
  ByteArrayOutputStream interfaceBytes = new ByteArrayOutputStream();
  DataOutputStream interfaces = new DataOutputStream( interfaceBytes );
  ByteArrayOutputStream fieldBytes = new ByteArrayOutputStream();
  DataOutputStream fields = new DataOutputStream( fieldBytes );
  ByteArrayOutputStream methodBytes = new ByteArrayOutputStream();
  DataOutputStream methods = new DataOutputStream( methodBytes );
}
