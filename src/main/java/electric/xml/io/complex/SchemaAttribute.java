/*
 * Models one attribute of a complex type: its name, type reference, use and value settings, and
 * the Accessor that moves its value to and from a Java object. readSchema fills these from an
 * attribute element and must succeed before any other call, since the type is resolved lazily from
 * typeQName. writeObject and readObject convert between the object's field and the attribute's
 * string form.
 */
package electric.xml.io.complex;

import electric.util.INamed;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * === XML Schema ===
 *
 *  `{{<attribute>}}` defines an attribute of a {{<complexType>}}
 */

final public class SchemaAttribute implements ISchemaConstants, INamed
  {
    Types types;

    String name;
    String typeQName;
    Type type;
    String use;
    String value;

    Accessor accessor;
    ComplexType complexType;

    public SchemaAttribute( ComplexType complexType, Element element )
      throws SchemaException
      {
        this.complexType = complexType;
        types = complexType.types;

        readSchema( element );
      }



    public String getName()
      {
        return name;
      }

    /**
     * Resolves the qualified type name on first call and keeps the result.
     */
    synchronized public Type getType()
    {
        if( type == null )
            type = types.getTypeForQName( typeQName );

        return type;
    }

    public void addDependencies( Vector dependencies )
      {
        dependencies.addElement( getType() );
      }

    public String getJavaName()
      {
        return getType().getJavaName();
      }

    public Class getJavaClass()
      {
        return getType().getJavaClass();
      }

    public void writeJava(PrintWriter out)
    {
      accessor.writeJava(getJavaName(), out);
    }

    public void readSchema(Element attribute) throws SchemaException
    {
      name = attribute.getAttributeValue("name");

      typeQName = attribute.getAttributeValue("type");
      // A type attribute is required; without one parsing stops with SchemaException.
      if (typeQName != null)
      {
        typeQName = attribute.getQName(typeQName);
      } else
      {
        throw new SchemaException(
            "<attribute> must currently include a type attribute");
      }

      use = attribute.getAttributeValue("use");

      value = attribute.getAttributeValue("value");

      // The accessor is chosen from the attribute element and the owning type, so it is created
      // after name is known.
      accessor = Accessor.newAccessor(name, attribute, complexType);
    }

    public void writeSchema(Element parent, boolean annotate)
    {
      Element attribute = parent.addElement("attribute");
      attribute.setAttribute("name", name);
      if (use != null)
      {
        attribute.setAttribute("use", use);
      }
      if (value != null)
      {
        attribute.setAttribute("value", value);
      }

      if (annotate)
      {
        accessor.annotateSchema(attribute);
      }

      // The type name is produced relative to the new attribute element and set last.
      attribute.setAttribute("type", getType().getName(attribute));
    }


    public void writeObject( IWriter out, Object object )
      throws IOException
      {
        try
          {
            Object value = accessor.get( object );
            // A null field value is written as the literal string nil rather than omitting the
            // attribute.
            String attributeValue = value != null ? value.toString() : "nil";

            out.writeAttribute( name, attributeValue );
          }
        catch( IOException e )
          {
            throw e;
          }
        catch( Exception e )
          {
            // Reflection and conversion failures are rethrown as IOException carrying the cause's
            // text, while IOExceptions pass through unchanged.
            throw new IOException( e.toString() );
          }
      }

    public void readObject( IReader in, Value value )
      throws IOException
      {
        try
          {
            String attributeValue = in.readAttributeValue( name );
            // The attribute's text is converted to the Java class of the resolved type before
            // being set on the object that ComplexType.readObject created.
            Object fieldValue = Reflect.valueOf( attributeValue, getType().getJavaClass() );

            accessor.set( value.object, fieldValue );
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
  }
