/*
 * Works on the registry inside this JVM: publishing, binding proxies from two proxy factories,
 * invoking by name with string or object arguments, the admin listing and a persistent directory.
 * The registry is static, so services published here stay for the rest of the run, and each test
 * uses its own path. Calc overloads twice to test how an overload is chosen from the arguments.
 */
package electric.registry;

import electric.admin.IAdmin;
import electric.registry.directory.persistent.PersistentRegistry;
import electric.util.reflect.MethodAmbiguityException;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

/**
 * The registry is started by /startup.xml on its first use, as in the program.
 */
public class RegistryTest
{
  public interface ICalc
  {
    int add( int a, int b );
  }

  public static class Calc implements ICalc
  {
    public int add( int a, int b ) { return a + b; }
    public int twice( int i ) { return 2 * i; }
    public String twice( String s ) { return s + s; }
    public double scale( double x, boolean negate ) { return negate ? -x : x; }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void publishBindInvokeWithBothProxyFactories() throws Throwable
  {
    Registry.publish( "/calc", new Calc() );
    ICalc calc = (ICalc) Registry.bind( "/calc", ICalc.class );
    assertEquals( 7, calc.add( 3, 4 ) );
    // The strings are converted to the int parameters, and the result comes back boxed as the
    // Integer 7.
    assertEquals( 7, Registry.invoke( "/calc", "add", new String[]{ "3", "4" } ) );

    Reference.setProxyFactory( "electric.util.proxy.proxy1.ProxyFactory" );
    try
    {
      ICalc calc1 = (ICalc) Registry.bind( "/calc", ICalc.class );
      // Proxies from proxy1 are generated classes, not java.lang.reflect.Proxy classes.
      assertFalse( java.lang.reflect.Proxy.isProxyClass( calc1.getClass() ) );
      assertEquals( 9, calc1.add( 4, 5 ) );
    }
    finally
    {
      // Set back to proxy3 in finally, so binds after this test use that factory again.
      Reference.setProxyFactory( "electric.util.proxy.proxy3.ProxyFactory" );
    }
  }

  @Test
  public void adminListsPublishedServices() throws Exception
  {
    Registry.publish( "/listed", new Calc() );
    IAdmin admin = (IAdmin) Registry.bind( "/system/admin", IAdmin.class );
    String infos = Arrays.asList( admin.getObjectServiceInfos() ).toString();
    // Each entry reads path, null, implementing class.
    assertTrue( infos, infos.contains( "/listed, null, electric.registry.RegistryTest$Calc" ) );
    assertTrue( infos, infos.contains( "/system/admin, null, electric.admin.Admin" ) );
  }

  @Test
  public void persistentServiceSurvivesRestart() throws Throwable
  {
    Registry.getDefaultServiceType();
    System.setProperty( "electric.persistence.directory", folder.getRoot().getPath() );
    System.setProperty( "electric.persistence.registry", "/persist" );
    try
    {
      PersistentRegistry.startup();
      // Published below /persist, so the service is written into the folder named by the
      // properties.
      Registry.publish( "/persist/calc", new Calc(), ICalc.class );
      PersistentRegistry.startup(); // a restart reads the directory back from its files
      assertEquals( 7, Registry.invoke( "/persist/calc", "add", new String[]{ "3", "4" } ) );
    }
    finally
    {
      System.clearProperty( "electric.persistence.directory" );
      System.clearProperty( "electric.persistence.registry" );
    }
  }

  @Test
  public void argumentConversionAndOverloadChoice() throws Throwable
  {
    Registry.publish( "/rules", new Calc() );
    // "2.5" is converted to double and "true" to boolean, so negating gives -2.5.
    assertEquals( -2.5, Registry.invoke( "/rules", "scale", new String[]{ "2.5", "true" } ) );
    // Object arguments choose by runtime type: an Integer picks twice(int) and a String picks
    // twice(String).
    assertEquals( 6, Registry.invoke( "/rules", "twice", new Object[]{ 3 } ) );
    assertEquals( "abab", Registry.invoke( "/rules", "twice", new Object[]{ "ab" } ) );
    try
    {
      // The string "3" fits both twice(int), by conversion, and twice(String), so the call is
      // ambiguous.
      Registry.invoke( "/rules", "twice", new String[]{ "3" } );
      fail( "strings cannot choose between twice(int) and twice(String)" );
    }
    catch ( MethodAmbiguityException expected )
    {
    }
    try
    {
      Registry.invoke( "/rules", "subtract", new String[]{ "3", "4" } );
      fail( "no method subtract" );
    }
    catch ( NoSuchMethodException expected )
    {
    }
  }
}
