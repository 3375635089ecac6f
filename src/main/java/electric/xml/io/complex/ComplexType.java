/*
 * Maps a Java class to a schema complex type made of one element group plus attributes. Its model
 * comes either from a parsed complexType element or, when none was read, lazily from the class's
 * fields or bean properties in getType. Both constructors end with init, which may parse a schema
 * registered for the Java name. writeObject and readObject delegate to the group first and then to
 * each attribute in turn, while writeSchema and writeJava emit the same parts as schema or source
 * text.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.BeanField;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Mappings;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;
import electric.xml.io.Types;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Vector;

/**
 * === XML Schema ===
 *
 *  `{{<complexType>}}` defines a complex type made of a
 *  {{<sequence>}} or {{<all>}} of elements and any number of {{<attribute>}}s
 */

final public class ComplexType extends Type implements ISchemaConstants
  {
    /**
     * The element group, a Sequence or All; null until getType builds it or readSchema sets it.
     */
    Type type;
    /**
     * Starts empty rather than null so the loops over attributes work when none are declared.
     */
    SchemaAttribute[] attributes = new SchemaAttribute[0];

    /**
     * Set as soon as readSchema starts, so getType never replaces a schema-defined model with a
     * reflected one, even when the schema had no sequence or all and type stays null.
     */
    boolean readSchema;

    /**
     * True when the parsed complexType had no name attribute.
     */
    boolean anonymous;

    public ComplexType()
      {
      }

    /**
     * Used for a class-backed type; nothing is reflected here, since getType builds the model on
     * first use.
     */
    public ComplexType( Types types, String namespace, String name, Class javaClass )
      {
        setTypes( types );
        setNamespace( namespace );
        setName( name );
        setJavaClass( javaClass );

        init();
      }

    /**
     * The schema is read before init, so a Java name set by the class annotation is in place when
     * init looks up a registered schema.
     */
    public ComplexType( Types types, String namespace, String name, Element schema )
      throws SchemaException
      {
        setTypes( types );
        setNamespace( namespace );
        setName( name );
        setJavaName( Mappings.getJavaName( namespace, name ) );
        readSchema( schema );

        init();
      }

    public String toString()
      {
        return "ComplexType( " + name + " )";
      }

    /**
     * Lazily builds a sequence from the fields or bean properties of the
     * java class, unless the type was read from a schema.
     */
    synchronized public Type getType()
    {
        // Built once under the lock; later calls return the cached group.
        if( type == null && !readSchema )
          {
            Sequence localType = new Sequence(this);
            // Assigned before the fields are added, so a reentrant call on this object returns the
            // partly filled sequence instead of building another.
            type = localType;

            // When accessibility can be forced, every declared field except static, transient and
            // final ones becomes an element read and written directly by field name.
            if( Reflect.canSetAccessible() )
              {
                Field[] fields = Reflect.getDeclaredFields( getJavaClass() );
                AccessibleObject.setAccessible( fields, true );

                for( int i = 0; i < fields.length; i++ )
                  {
                    Field field = fields[ i ];

                    int modifiers = field.getModifiers();
                    if( Modifier.isStatic( modifiers ) || Modifier.isTransient( modifiers ) || Modifier.isFinal( modifiers ) )
                      continue;

                    Type elementType = types.getTypeForJavaClass( field.getType() );
                    Accessor accessor = new FieldAccessor( field.getName() );

                    localType.addElement(new SchemaElement(this,
                        field.getName(), elementType, accessor));
                  }
              }
            else
              {
                // Otherwise bean properties come first, then public instance fields; these public
                // fields are filtered only on static.
                BeanField[] beanFields = BeanField.getBeanFields( getJavaClass() );

                for( int i = 0; i < beanFields.length; i++ )
                  {
                    BeanField beanField = beanFields[ i ];

                    Type elementType = types.getTypeForJavaClass( beanField.type );
                    Accessor accessor = new PropertyAccessor( beanField );

                    localType.addElement(new SchemaElement(this,
                        beanField.name, elementType, accessor));
                  }

                Field[] fields = getJavaClass().getFields();

                for( int i = 0; i < fields.length; i++ )
                  {
                    Field field = fields[ i ];

                    if( Modifier.isStatic( field.getModifiers() ) )
                      continue;

                    Type elementType = types.getTypeForJavaClass( field.getType() );
                    Accessor accessor = new FieldAccessor( field.getName() );

                    localType.addElement(new SchemaElement(this,
                        field.getName(), elementType, accessor));
                  }
              }
          }

        return type;
    }

    public void addAttribute( SchemaAttribute attribute )
      {
        attributes = (SchemaAttribute[])ArrayUtil.addElement( attributes, attribute );
      }

    public void addDependencies( Vector dependencies )
      {
        if( getType() != null ) getType().addDependencies( dependencies );

        for( int i=0; i<attributes.length; i++ )
          attributes[ i ].addDependencies( dependencies );
      }

    public void writeJava(PrintWriter out)
    {
      String className = getJavaName();

      // For a Java name a.b.Foo this prints a package line for a.b and then public class Foo; with
      // no package the full name is used as is.
      String javaPackage = Strings.getJavaPackage(className);
      if (javaPackage != null)
      {
        out.println("package " + javaPackage + ";\n");

        className = Strings.getLocalJavaName(className);
      }

      out.println("public class " + className);
      out.println("  {");

      if (getType() != null)
      {
        getType().writeJava(out);
      }

      for (int i = 0; i < attributes.length; i++)
      {
        attributes[i].writeJava(out);
      }

      out.println("  }");
    }

    public void readSchema(Element complexType) throws SchemaException
    {
      // Set first so that getType will not rebuild the model by reflection, even if this method
      // throws part way.
      readSchema = true;

      String nameValue = complexType.getAttributeValue("name");
      if (nameValue != null)
      {
        setName(nameValue);
      } else
      {
        anonymous = true;
      }

      // An annotation attribute in the library's own schema namespace overrides the Java name
      // derived from the type name.
      String classNameValue = complexType.getAttributeValue("http://www.themindelectric.com/schema/",
          "class");
      if (classNameValue != null)
      {
        setJavaName(classNameValue);
      }

      Elements elements = complexType.getElements();

      while (elements.hasMoreElements())
      {
        Element element = elements.next();

        // Children are matched by local name; a later sequence or all replaces an earlier one,
        // attributes accumulate, and anything else aborts with SchemaException.
        if (element.getName().equals("sequence"))
        {
          type = new Sequence(this, element);
        } else
        {
          if (element.getName().equals("all"))
          {
            type = new All(this, element);
          } else
          {
            if (element.getName().equals("attribute"))
            {
              addAttribute(new SchemaAttribute(this, element));
            } else
            {
              throw new SchemaException(
                  "<complexType> must currently be followed by <sequence>, <all> or <attribute>");
            }
          }
        }
      }
    }

    public void writeSchema( Element schema )
      {
        writeSchema( schema, false );
      }

    public void writeSchema( Element schema, boolean annotate )
      {
        Element complexType = schema.addElement( "complexType" );

        // Anonymous types write no name attribute.
        if( getName() != null )
          {
            complexType.setAttribute( "name", getName() );
          }

        if( annotate )
          {
            // Only annotated output records the Java name.
            complexType.setAttribute( "electric:class", getJavaName() );
          }

        if( getType() != null )
          {
            getType().writeSchema( complexType, annotate );
          }

        for( int i=0; i<attributes.length; i++ )
          attributes[ i ].writeSchema( complexType, annotate );
      }

    public boolean isAnonymous()
      {
        return anonymous;
      }

    public void init()
      {
        // Looks up a schema registered for the Java name; when one exists, its child at index 1 is
        // parsed with readSchema.
        Parent complexTypeSchema = Mappings.getSchema( getJavaName() );
        if( complexTypeSchema != null )
          try
            {
              readSchema( complexTypeSchema.getElementAt( 1 ) );
            }
          catch( SchemaException e )
            {
              // Parse errors are printed and dropped, so construction always completes.
              e.printStackTrace();
            }
      }

    /**
     * Needs an accessible no-argument constructor; any failure, such as an abstract class, is
     * printed and rethrown as IOException carrying the cause's text.
     */
    Object newInstance()
      throws IOException
      {
        try
          {
            return getJavaClass().newInstance();
          }
        catch( Exception e )
          {
            String message = "no argument constructor is missing";
            System.out.println( message );
            e.printStackTrace();
            throw new IOException( message + ". " + e.toString() );
          }
      }

    public void writeObject( IWriter writer, Object object )
      throws IOException
      {
        // Elements are written before attributes, the same order readObject uses.
        if( getType() != null ) getType().writeObject( writer, object );

        for( int i=0; i<attributes.length; i++ )
          attributes[ i ].writeObject( writer, object );
      }

    public void readObject( IReader reader, Value value )
      throws IOException
      {
        // The new instance must be stored first, because every element and attribute reader sets
        // its field on value.object.
        value.setObject( newInstance() );

        if( getType() != null )
          getType().readObject( reader, value );

        for( int i=0; i<attributes.length; i++ )
          attributes[ i ].readObject( reader, value );
      }
  }
