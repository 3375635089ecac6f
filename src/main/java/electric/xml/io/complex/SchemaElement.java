/*
 * Models one element declaration, either top-level or inside a Sequence, with its occurrence
 * bounds, nillability, type and, when owned by a complex type, an Accessor. It is built from a
 * schema element or directly from reflection with a ready type, and it resolves a type named by
 * QName lazily. When maxOccurs exceeds one the element maps to a Java array: each entry is written
 * as a repeated element, and all repeated elements are read back into a new array.
 */
package electric.xml.io.complex;

import electric.util.INamed;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.simple.StringType;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * === XML Schema ===
 *
 *  `{{<element>}}` declares an element from a schema, with optional
 *  name, type, minOccurs, maxOccurs and nillable attributes, or an
 *  anonymous {{<complexType>}} child
 */

final public class SchemaElement implements ISchemaConstants, INamed
  {
    Types types;

    String namespace;
    String name;
    String typeQName;
    Type type;
    /**
     * Both bounds default to one; an unbounded maximum is held as Integer.MAX_VALUE.
     */
    int minOccurs = 1;
    int maxOccurs = 1;
    boolean nillable;

    Accessor accessor;
    /**
     * Cached by getJavaName and getJavaClass; they are computed once and not reset if maxOccurs
     * changes later.
     */
    String javaName;
    Class javaClass;

    ComplexType complexType;

    /**
     * Top-level form: complexType stays null, so readSchema creates no accessor.
     */
    public SchemaElement( Types types, String namespace, Element schema )
      throws SchemaException
      {
        this.types = types;
        this.namespace = namespace;

        readSchema( schema );
      }

    public SchemaElement( ComplexType complexType, Element element )
      throws SchemaException
      {
        this.complexType = complexType;
        namespace = complexType.namespace;
        types = complexType.types;

        readSchema( element );
      }

    public SchemaElement( ComplexType complexType, String name, Type type, Accessor accessor )
      {
        this.complexType = complexType;
        namespace = complexType.namespace;
        types = complexType.types;

        this.name = name;
        this.type = type;
        // Reflected elements are nillable when their type is multi-reference or a StringType.
        this.nillable = type.isMultiReference() || (type instanceof StringType);
        this.accessor = accessor;
      }

    public String toString()
      {
        return "SchemaElement( " + name + ")";
      }

    public String getName()
      {
        return name;
      }

    public String getNamespace()
      {
        return namespace;
      }

    synchronized public Type getType()
    {
        if( type == null )
          {
            type = types.getTypeForQName( typeQName );
          }

        return type;
    }

    public void addDependencies( Vector dependencies )
      {
        dependencies.addElement( getType() );
      }

    synchronized public String getJavaName()
      {
        // A repeating element's Java name gets [], so a type named T with maxOccurs 2 gives T[].
        if( javaName == null )
          if( maxOccurs > 1 )
            javaName = getType().getJavaName() + "[]";
          else
            javaName = getType().getJavaName();

        return javaName;
      }

    synchronized public Class getJavaClass()
      {
        if( javaClass == null )
          {
            javaClass = getType().getJavaClass();

            // Array.newInstance with length zero is used only to obtain the array class, turning T
            // into T[]; a null class stays null.
            if( (maxOccurs > 1) && (javaClass != null) )
              javaClass = Array.newInstance( javaClass, 0 ).getClass();
          }

        return javaClass;
      }

    public void writeJava(PrintWriter out)
    {
      String javaName = getJavaName();

      // The java.lang. prefix is dropped in generated source, so java.lang.String[] becomes
      // String[].
      if (javaName.startsWith("java.lang."))
      {
        javaName = javaName.substring("java.lang.".length());
      }

      accessor.writeJava(javaName, out);
    }

    public void readSchema( Element element ) throws SchemaException
      {
        name = element.getAttributeValue( "name" );

        String minOccursValue = element.getAttributeValue( "minOccurs" );
        // A non-numeric value throws NumberFormatException out of this method.
        if( minOccursValue != null )
          minOccurs = Integer.parseInt( minOccursValue );

        String maxOccursValue = element.getAttributeValue( "maxOccurs" );
        if( maxOccursValue != null )
          {
            if (maxOccursValue.equals("unbounded"))
            {
              maxOccurs = Integer.MAX_VALUE;
            }
            else
            {
              maxOccurs = Integer.parseInt( maxOccursValue );
            }
          }

        String nillableValue = element.getAttributeValue( "nillable" );
        // Only 1 and true count as nillable; a missing attribute means false.
        nillable = "1".equals( nillableValue ) || "true".equals( nillableValue );

        // A type attribute is stored as a QName and resolved lazily by getType; otherwise an
        // anonymous complexType child is registered through types under this element's namespace
        // and name, and a childless element defaults to the type for Object.
        typeQName = element.getAttributeValue( "type" );
        if( typeQName != null )
          {
            typeQName = element.getQName( typeQName );
          }
        else if( element.hasChildren() )
          {
            if( element.getElement( "complexType" ) != null )
              type = types.getType( namespace, name, element.getElement( "complexType" ) );
            else
              throw new SchemaException( "<element> currently must have type attribute or anonymous complex type" );
          }
        else
          type = types.getTypeForJavaClass( Object.class );

        // only elements that belong to a complex type get an accessor
        if( complexType != null )
          {
            accessor = Accessor.newAccessor( name, element, complexType );
          }
      }

    public void writeSchema( Element parent, boolean annotate )
      {
        Element element = parent.addElement( "element" );
        element.setAttribute( "name", name );

        if( minOccurs != 1 ) element.setAttribute( "minOccurs", Integer.toString( minOccurs ) );

        // Bounds equal to one are omitted, and MAX_VALUE is written back as unbounded, mirroring
        // readSchema.
        if( maxOccurs == Integer.MAX_VALUE )
          element.setAttribute( "maxOccurs", "unbounded" );
        else if( maxOccurs != 1 )
          element.setAttribute( "maxOccurs", Integer.toString( maxOccurs ) );

        if( nillable ) element.setAttribute( "nillable", "true" );

        if( annotate  )
          {
            if (accessor != null)
            {
              accessor.annotateSchema( element );
            }
          }

        // The type name is produced relative to the new element.
        element.setAttribute( "type", getType().getName( element ) );
      }


    public void writeObject( IWriter writer, Object object )
      throws IOException
      {
        try
          {
            Type type = getType();

            // For repeating elements the field must hold an array; each entry is written under the
            // same name, and a null array writes nothing.
            if( maxOccurs > 1 )
              {
                Object array = accessor.get( object );

                if( array != null )
                  {
                    int size = Array.getLength( array );

                    for( int i=0; i<size; i++ )
                      {
                        writer.writeObject( name, Array.get( array, i ), type );
                      }
                  }
              }
            else
              {
                Object value = accessor.get( object );

                // A null single value is skipped entirely rather than written as nil.
                if( value != null )
                  {
                    writer.writeObject( name, value, type );
                  }
              }
          }
        catch( IOException e )
          {
            throw e;
          }
        catch( Exception e )
          {
            throw new IOException( e.toString() );
          }
      }

    public void readObject( IReader reader, Value value )
      throws IOException
      {
        try
          {
            if( maxOccurs > 1 )
              {
                // Every child with this name becomes one array entry, so no matches yield an empty
                // array that still replaces the field.
                IReader[] readers = reader.getReaders( name );
                Object array = Array.newInstance( getType().getJavaClass(), readers.length );

                for( int i=0; i<readers.length; i++ )
                  Array.set( array, i, readers[ i ].readObject( getType() ) );

                accessor.set( value.object, array );
              }
            else
              {
                IReader elementReader = reader.getReader( name );
                // A missing single element leaves the field at whatever the new instance holds.
                if( elementReader != null )
                  accessor.set( value.object, elementReader.readValue( getType() ).object );
              }
          }
        catch( IOException e )
          {
            throw e;
          }
        catch( Exception e )
          {
            // Other failures, such as a type mismatch in Array.set or the accessor, become
            // IOException carrying the cause's text.
            throw new IOException( e.toString() );
          }
      }
  }
