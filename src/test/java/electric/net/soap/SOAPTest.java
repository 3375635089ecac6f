/*
 * Calls SOAP.invoke on a service published in this JVM, with hand-written envelopes. add(3, 4)
 * comes back as addResponse, whose first child holds 7. subtract is not a method of the service,
 * so the Body holds a Fault that names it.
 */
package electric.net.soap;

import electric.registry.Registry;
import electric.registry.RegistryTest;
import electric.xml.Document;
import electric.xml.Element;

import org.junit.Test;

import static org.junit.Assert.*;

public class SOAPTest
{
  @Test
  public void invokeAnswersWithResultOrFault() throws Exception
  {
    Registry.publish( "/soapcalc", new RegistryTest.Calc(), RegistryTest.ICalc.class );

    // Child indices start at 1, so getElementAt(1) is the first child of Body.
    Element response = SOAP.invoke( "/soapcalc", new Document( request( "add" ) ), false ).getRoot().getElement( "Body" ).getElementAt( 1 );
    assertEquals( "addResponse", response.getName() );
    assertEquals( "7", response.getElementAt( 1 ).getTextString() );

    Element fault = SOAP.invoke( "/soapcalc", new Document( request( "subtract" ) ), false ).getRoot().getElement( "Body" ).getElement( "Fault" );
    assertNotNull( fault );
    assertTrue( fault.toString(), fault.toString().contains( "subtract" ) );
  }

  static String request( String method )
  {
    // The method element's namespace names the published interface, and a and b are typed as
    // xsd:int.
    return "<soap:Envelope xmlns:soap='http://schemas.xmlsoap.org/soap/envelope/'"
      + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xmlns:xsd='http://www.w3.org/2001/XMLSchema'><soap:Body>"
      + "<n:" + method + " xmlns:n='http://tempuri.org/electric.registry.RegistryTest$ICalc'>"
      + "<a xsi:type='xsd:int'>3</a><b xsi:type='xsd:int'>4</b></n:" + method + "></soap:Body></soap:Envelope>";
  }
}
