/*
 * Parses, copies, edits and reprints a SOAP envelope, checking that the copy is independent and
 * that both indented and plain output parse back the same. Then checks the XPath forms used by the
 * code, and that malformed input fails with a line number.
 */
package electric.xml;

import static org.junit.Assert.*;

import org.junit.Test;

public class XMLTest
{
  /**
   * The envelope covers a prolog, a comment, several prefixes, predefined entities, a character
   * reference and a CDATA section.
   */
  static final String ENVELOPE =
    "<?xml version='1.0' encoding='UTF-8'?>\n<!-- request -->\n"
    + "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
    + " xmlns:xsd='http://www.w3.org/2001/XMLSchema'>\n"
    + "  <soap:Body>\n    <n:add xmlns:n='urn:calc'>\n"
    + "      <a xsi:type='xsd:int'>1</a>\n      <b xsi:type='xsd:string'>&lt;init&gt; &amp; &#x41;<![CDATA[<x>]]></b>\n"
    + "    </n:add>\n  </soap:Body>\n</soap:Envelope>";

  @Test
  public void roundTripOfSoapEnvelope() throws Exception
  {
    Document template = new Document( ENVELOPE );
    Document document = new Document( template );
    // Element indexes start at 1 and count only elements, so index 1 is add, the first element
    // inside Body.
    Element add = document.getRoot().getElement( "Body" ).getElementAt( 1 );
    assertEquals( "add", add.getName() );
    assertEquals( 2, add.getChildren().size() );
    // &#x41; gives A, and the CDATA content stays as literal text.
    assertEquals( "<init> & A<x>", add.getTextString( "b" ) );
    // xsd:int resolves through the in-scope xmlns:xsd to the namespace URI, a colon and the local
    // name.
    assertEquals( "http://www.w3.org/2001/XMLSchema:int", add.getElementAt( 1 ).getQName( add.getElementAt( 1 ).getAttributeValue( "type" ) ) );
    assertEquals( "xsd", add.getNamespacePrefixes( "http://www.w3.org/2001/XMLSchema" )[ 0 ] );
    assertNotNull( document.getRoot().getElement( "http://schemas.xmlsoap.org/soap/envelope/", "Body" ) );

    // change the copy: a header before the body, a new argument with a prefix from the context
    java.util.Hashtable context = new java.util.Hashtable();
    context.put( "enc", "urn:enc" );
    document.setContext( context );
    document.getRoot().getElement( "Body" ).setPreviousSibling( "soap", "Header" ).addElement( "h" ).setText( "\"quoted\"" );
    // The enc prefix is never declared in the document; it resolves through the context set just
    // above. The printed copy must therefore declare it, or the attribute could not be found by
    // namespace below.
    Element c = add.addElement( "n", "c" );
    c.setAttribute( "enc", "root", "1 < 2 & \"3\"" );
    c.setText( null );
    // The edits went to the copy only, so the template still prints the same as a fresh parse.
    assertEquals( new Document( ENVELOPE ).toString(), template.toString() );

    // Runs for indent -1 and then 2. Each printed form must parse back to a document that prints
    // like the edited one.
    for( int indent = -1; indent <= 2; indent += 3 )
    {
      Document copy = new Document( document.toString( indent ) );
      assertEquals( document.toString(), copy.toString() );
      assertEquals( "Header", copy.getRoot().getElementAt( 1 ).getName() );
      assertEquals( 3, copy.getRoot().getElement( "Body" ).getElementAt( 1 ).getChildren().size() );
      assertEquals( "1 < 2 & \"3\"", copy.getRoot().getElement( "Body" ).getElementAt( 1 ).getElementAt( 3 ).getAttributeValue( "urn:enc", "root" ) );
      assertEquals( "\"quoted\"", copy.getRoot().getTextString( "Header/h" ) );
    }
  }

  @Test
  public void xpathExpressionsOfTheCode() throws Exception
  {
    Element app = new Document( "<!DOCTYPE web-app PUBLIC '-//x//DTD//EN' 'http://127.0.0.1/web.dtd' [<!ENTITY a 'b'>]>"
      + "<web-app><servlet-mapping><servlet-name>other</servlet-name></servlet-mapping>"
      + "<servlet-mapping><servlet-name> glue </servlet-name><url-pattern>/glue/*</url-pattern></servlet-mapping>"
      + "<user-data-constraint><transport-guarantee>NONE</transport-guarantee></user-data-constraint></web-app>" ).getRoot();
    // The predicate compares trimmed text, so " glue " matches and the first mapping is skipped.
    Child name = app.getElement( new XPath( "servlet-mapping/servlet-name[text='glue']" ) );
    assertEquals( "/glue/*", ((Element) name.getParent()).getTextString( "url-pattern" ) );
    assertEquals( "NONE", app.getTextString( new XPath( "user-data-constraint/transport-guarantee" ) ) );

    Element type = new Document( "<complexType xmlns:electric='urn:e'><complexContent><restriction base='soapenc:Array'>"
      + "<attribute electric:class='[I'/></restriction></complexContent></complexType>" ).getRoot();
    assertEquals( "soapenc:Array", type.getAttributeValue( new XPath( "complexContent/restriction/@base" ) ) );
    // @class matches electric:class, so the step ignores the prefix.
    assertEquals( "[I", type.getAttributeValue( new XPath( "complexContent/restriction/attribute/@class" ) ) );

    Element wsdl = new Document( "<definitions xmlns:soap='urn:s'><service>"
      + "<port><x/></port><port><soap:address location='http://127.0.0.1:8004/'/></port></service></definitions>" ).getRoot();
    // The first port has no address, so the path moves on to the second port.
    assertEquals( "http://127.0.0.1:8004/", wsdl.getAttributeValue( new XPath( "service/port/address/@location" ) ) );
    assertEquals( 2, wsdl.getElements( "service/port" ).size() );
  }

  @Test
  public void malformedDocumentsFail()
  {
    String[] documents = { "<a><b></a>", "<a x='1>", "<a>&nbsp;</a>", "", "<a/><b/>", "<a>" };

    for( int i = 0; i < documents.length; i++ )
    {
      try
      {
        new Document( documents[ i ] );
        fail( documents[ i ] );
      }
      catch( ParseException exception )
      {
        assertTrue( exception.getMessage().indexOf( "line 1" ) > 0 );
      }
    }
  }
}
