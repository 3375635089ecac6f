/*
 * Checks Reflect's lookup of classes by name, its argument-type matching, its filter of methods
 * implemented elsewhere and its string conversion. Also checks that JavaInterface parses argument
 * names and @param comments from source.
 */
package electric.util.reflect;

import static org.junit.Assert.*;

import electric.util.javaparser.JavaInterface;

import java.lang.reflect.Method;

import org.junit.Test;

public class ReflectTest
{
  @Test
  public void classLookup() throws Exception
  {
    assertSame( int.class, Reflect.getClass( Reflect.class, "int" ) );
    assertSame( String[][].class, Reflect.getClass( Reflect.class, Reflect.asJavaName( String[][].class ) ) );
    try
    {
      Reflect.getClass( Reflect.class, "electric.NoSuchClass" );
      fail();
    }
    catch ( ClassNotFoundException expected )
    {
    }
  }

  @Test
  public void methodMatching() throws Exception
  {
    // Boxed and primitive forms match in either position, and null matches a reference type but
    // not a primitive. Object does not match String.
    assertTrue( Reflect.matches( new Class[]{ int.class, String.class }, new Class[]{ Integer.class, null } ) );
    assertTrue( Reflect.matches( new Class[]{ Integer.class }, new Class[]{ int.class } ) );
    assertFalse( Reflect.matches( new Class[]{ int.class }, new Class[]{ null } ) );
    assertFalse( Reflect.matches( new Class[]{ String.class }, new Class[]{ Object.class } ) );

    Method toString = String.class.getMethod( "toString" );
    // toString is dropped because Object declares a method with the same signature; trim is left.
    Method[] left = Reflect.getMethodsNotImplementedBy( new Method[]{ toString, String.class.getMethod( "trim" ) }, new Class[]{ Object.class } );
    assertEquals( 1, left.length );
    assertEquals( "trim", left[ 0 ].getName() );
    // The leading space is trimmed, and the int comes back boxed as an Integer.
    assertEquals( new Integer( 42 ), Reflect.valueOf( " 42", int.class ) );
  }

  @Test
  public void sourceMethodsCarryNamesAndComments() throws Exception
  {
    JavaInterface source = new JavaInterface( "package a;\nimport java.util.*;\n/** calc */\npublic interface ICalc\n{\n"
      + "  /**\n   * Adds.\n   * @param x the first\n   * @return the sum\n   */\n  int add( int x, String[] y ) throws Exception;\n}\n" );
    JavaMethod method = source.getMethods()[ 0 ];
    // The parsed signature must match this class's add, which exists only as that target; the
    // throws clause plays no part in the match.
    assertTrue( method.matches( getClass().getDeclaredMethod( "add", int.class, String[].class ) ) );
    assertArrayEquals( new String[]{ "x", "y" }, method.getArgNames() );
    assertEquals( "the first", method.getComment().get( "param x" ) );
    assertNull( method.getComment().get( "param y" ) );
  }

  int add( int x, String[] y )
  {
    return x;
  }
}
