/*
 * Holds an ordered list of SchemaElements for a complex type and forwards every operation to them
 * in that order: dependency collection, Java source, schema output, and object reading and
 * writing. It is filled either one element at a time by ComplexType's reflection code or by
 * readSchema from a sequence element. Because reading and writing walk the same list, element
 * order in the XML matches declaration order.
 */
package electric.xml.io.complex;

import electric.util.ArrayUtil;
import electric.util.Value;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.SchemaException;
import electric.xml.io.Type;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

/**
 * === XML Schema ===
 *
 *  `{{<sequence>}}` declares an ordered sequence of {{<element>}}s
 */

public class Sequence extends Type implements ISchemaConstants
  {
    ComplexType complexType;
    /**
     * Starts empty so the loops work before any element is added; addElement grows it by one per
     * call.
     */
    SchemaElement[] elements = new SchemaElement[0];

    public Sequence( ComplexType complexType )
    {
      this.complexType = complexType;
    }

    public Sequence( ComplexType complexType, Element element )
      throws SchemaException
      {
        this.complexType = complexType;

        readSchema( element );
      }

    public void addElement( SchemaElement element )
      {
        elements = (SchemaElement[])ArrayUtil.addElement( elements, element );
      }

    public SchemaElement[] getElements()
      {
        return elements;
      }

    public void addDependencies( Vector dependencies )
      {
        for( int i=0; i<elements.length; i++ )
          elements[ i ].addDependencies( dependencies );
      }


    public void writeJava(PrintWriter out)
    {
      for (int i = 0; i < elements.length; i++)
      {
        elements[i].writeJava(out);
      }
    }


    public void readSchema(Element sequence) throws SchemaException
    {
      Elements elements = sequence.getElements();

      while (elements.hasMoreElements())
      {
        Element element = elements.next();

        // Any child other than element aborts parsing with SchemaException.
        if (!element.getName().equals("element"))
        {
          throw new SchemaException(
              "<sequence> currently only supports <element> children");
        }

        addElement(new SchemaElement(complexType, element));
      }
    }

    public void writeSchema( Element schema, boolean annotate )
      {
        Element sequence = schema.addElement( "sequence" );

        for( int i=0; i<elements.length; i++ )
          elements[ i ].writeSchema( sequence, annotate );
      }


    public void writeObject( IWriter out, Object object )
      throws IOException
      {
        for( int i=0; i<elements.length; i++ )
          elements[ i ].writeObject( out, object );
      }

    public void readObject( IReader in, Value value )
      throws IOException
      {
        // Each element reads its own children from the same reader and sets them on value.object,
        // which ComplexType.readObject fills before calling this.
        for( int i=0; i<elements.length; i++ )
          elements[ i ].readObject( in, value );
      }
  }
