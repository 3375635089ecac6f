/*
 * Abstracts how a bean member is reached, so a complex type can read and write either a field or a
 * getter and setter pair. annotateSchema records that choice on the schema node, and newAccessor
 * picks the subclass from the node's attributes.
 */
package electric.xml.io.complex;

import electric.util.Strings;
import electric.xml.Element;

import java.io.PrintWriter;

/**
 * Reads and writes one member of a bean for a schema element or attribute, and writes the
 * member's java source and its schema annotation.
 */
public abstract class Accessor
  {
    /**
     * returns the accessor named by the annotation of the schema node, or an accessor for the
     * field of the node's name when there is none. The owner's java class is not loaded here,
     * since it may not exist yet.
     */
    public static Accessor newAccessor( String name, Element schemaNode, ComplexType owner )
      {
        String property = schemaNode.getAttributeValue( "property" );
        // A property annotation takes precedence over a field annotation when both are present.
        if( property != null )
          return new PropertyAccessor( property );

        String field = schemaNode.getAttributeValue( "field" );
        // Without any annotation, the schema name is turned into a Java identifier by
        // Strings.asJavaName and used as a field name.
        return new FieldAccessor( field != null ? field : Strings.asJavaName( name ) );
      }

    public abstract Object get( Object bean ) throws Exception;

    public abstract void set( Object bean, Object value ) throws Exception;

    /**
     * prints the member declaration into the body of a class
     */
    public abstract void writeJava( String javaTypeName, PrintWriter out );

    /**
     * adds the annotation that newAccessor reads back
     */
    public abstract void annotateSchema( Element schemaNode );
  }
