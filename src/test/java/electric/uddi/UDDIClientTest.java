/*
 * Tests UDDIClient against a fresh registry for every test. start creates the registry with one
 * account, and each test saves entities through the client, then reads or deletes them by the keys
 * the registry assigned. stop shuts the server down. saveSample saves the tModel before the
 * business so that the binding can carry the tModel's key.
 */
package electric.uddi;

import electric.uddi.client.UDDIClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import uddistub.UDDIRegistryStub;

import java.util.Arrays;
import java.util.HashSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Drives UDDIClient over SOAP/HTTP against the in-memory UDDI stand-in (stubs/), started on a free
 * 127.0.0.1 port.
 */
public class UDDIClientTest
{
  @Before
  public void start() throws Exception
  {
    // Created before every test, so entities saved by one test are never seen by the next.
    registry = new UDDIRegistryStub( 0 );
    registry.addUser( "user", "password" );
    client = new UDDIClient( registry.getInquiryURL(), registry.getPublishURL(), "user", "password" );
  }

  @After
  public void stop()
  {
    registry.stop();
  }

  @Test
  public void logIn() throws Exception
  {
    assertNotNull( client.getAuthorization( "user", "password" ).getToken() );
    try
    {
      // A wrong password must fail with E_unknownUser, either on construction or on the first
      // publish call that needs a token.
      new UDDIClient( registry.getInquiryURL(), registry.getPublishURL(), "user", "wrong" ).getRegistered();
      fail( "wrong password accepted" );
    }
    catch( UDDIException exception )
    {
      assertEquals( UDDIException.E_unknownUser, exception.getErrno() );
    }
  }

  @Test
  public void saveFindAndGet() throws Exception
  {
    Business saved = saveSample();
    // Keys are read from the returned business, since the registry assigns them on save.
    String serviceKey = saved.getServices()[ 0 ].getServiceKey();
    String tModelKey = saved.getServices()[ 0 ].getBindings()[ 0 ].getTModelInstances()[ 0 ].getTModelKey();

    // The lower-case prefix still finds the saved name, because by default name matching is a
    // case-insensitive prefix match.
    BusinessInfos found = client.findBusinesses( "acme", null );
    assertEquals( 1, found.list.length );
    assertEquals( saved.getBusinessKey(), found.list[ 0 ].getBusinessKey() );

    Business business = client.getBusiness( saved.getBusinessKey() );
    assertEquals( "Acme Quotes", business.getName() );
    // The test never sets authorizedName; the registry fills in the publishing user.
    assertEquals( "user", business.getAuthorizedName() );
    assertEquals( "Stock quotes", business.getServices()[ 0 ].getName() );

    assertEquals( serviceKey, client.findServices( saved.getBusinessKey(), "Stock", null ).list[ 0 ].getServiceKey() );
    Bindings bindings = client.findBindings( serviceKey, new String[]{ tModelKey }, null );
    assertEquals( "http://127.0.0.1:1/quotes", bindings.list[ 0 ].getAccessPoint().getAddress() );
    // A null URL type must still give matching hashCode and equals results, or the HashSet would
    // miss the second, equal AccessPoint.
    AccessPoint untyped = new AccessPoint( "mailto:quotes@acme", null ); // as read without a URLType
    assertTrue( new HashSet( Arrays.asList( new AccessPoint[]{ untyped } ) ).contains( new AccessPoint( "mailto:quotes@acme", null ) ) );

    TModelInfos tModels = client.findTModels( "quote interface", null );
    assertEquals( tModelKey, tModels.list[ 0 ].getTModelKey() );
    assertEquals( "Quote interface", client.getTModel( tModelKey ).getName() );
  }

  @Test
  public void listAndDelete() throws Exception
  {
    Business saved = saveSample();
    Service service = saved.getServices()[ 0 ];
    String tModelKey = service.getBindings()[ 0 ].getTModelInstances()[ 0 ].getTModelKey();

    Registered registered = client.getRegistered();
    assertEquals( saved.getBusinessKey(), registered.getBusinessInfos()[ 0 ].getBusinessKey() );
    assertEquals( tModelKey, registered.getTModelInfos()[ 0 ].getTModelKey() );

    // Innermost first: deleting the business first would also remove its service and binding, and
    // the later deletes would then fail on unknown keys.
    client.deleteBinding( service.getBindings()[ 0 ].getBindingKey() );
    client.deleteService( service.getServiceKey() );
    client.deleteBusiness( saved.getBusinessKey() );
    client.deleteTModel( tModelKey );

    assertEquals( 0, client.findBusinesses( "acme", null ).list.length );
    assertEquals( 0, client.findTModels( "quote", null ).list.length );
    try
    {
      client.getBusiness( saved.getBusinessKey() );
      fail( "deleted business returned" );
    }
    catch( UDDIException exception )
    {
      assertEquals( UDDIException.E_invalidKeyPassed, exception.getErrno() );
    }
  }

  @Test
  public void logOut() throws Exception
  {
    // Makes sure a token is held before it is discarded.
    client.getRegistered();
    client.discardAuthorization();
    try
    {
      // After discarding, the client must not log in again by itself, so this call fails with
      // E_authTokenRequired.
      client.getRegistered();
      fail( "discarded token accepted" );
    }
    catch( UDDIException exception )
    {
      assertEquals( UDDIException.E_authTokenRequired, exception.getErrno() );
    }
  }

  /**
   * Saves a tModel, then a business with one service whose binding refers to that tModel.
   */
  Business saveSample() throws Exception
  {
    TModel tModel = client.saveTModel( new TModel( "Quote interface" ) );
    Binding binding = new Binding();
    // Port 1 is only stored as the access point and is never contacted.
    binding.setAccessPoint( new AccessPoint( "http://127.0.0.1:1/quotes", "http" ) );
    binding.addTModelInstance( new TModelInstance( tModel.getTModelKey() ) );
    Service service = new Service( "Stock quotes" );
    service.addBinding( binding );
    Business business = new Business( "Acme Quotes" );
    business.addService( service );
    return client.saveBusiness( business );
  }

  UDDIRegistryStub registry;
  UDDIClient client;
}
