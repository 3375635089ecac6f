/*
 * Reads an XML command file and runs its invoke elements in document order, each as a reflective
 * call of a public static method whose parameters are all Strings. The path form loads and parses
 * the document, closing the stream, then hands it to the Document form, which makes the calls.
 * Commands already run keep their effects when a later one fails.
 */
package electric.util.command;

import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Elements;

/**
 * Runs command files: XML documents whose root holds, in order, calls of public static methods
 * with String arguments, e.g.
 * <pre>
 * &lt;commands&gt;
 *   &lt;invoke class="electric.registry.Registry" method="startup"/&gt;
 *   &lt;invoke class="electric.registry.Registry" method="publishInstance"&gt;
 *     &lt;arg&gt;/calc&lt;/arg&gt;
 *     &lt;arg&gt;examples.Calc&lt;/arg&gt;
 *   &lt;/invoke&gt;
 * &lt;/commands&gt;
 * </pre>
 * The first failure stops the run: a missing class throws ClassNotFoundException, a missing method
 * NoSuchMethodException, and an exception thrown by a called method is rethrown as it is.
 */
public final class Commands
{
  /**
   * Runs the command file found as a class-path resource ("/startup.xml" names the class-path
   * root), else as a file, which throws FileNotFoundException when absent.
   */
  public static void execute( String path )
    throws Exception
  {
    // A path without a leading slash is looked up relative to this class's package, as
    // Class.getResourceAsStream does.
    InputStream stream = Commands.class.getResourceAsStream( path );

    if( stream == null )
      stream = new FileInputStream( path );

    Document document;

    try
    {
      document = new Document( stream );
    }
    finally
    {
      // Closed before any command runs, whether or not parsing succeeds.
      stream.close();
    }

    execute( document );
  }


  public static void execute( Document document )
    throws Exception
  {
    Elements commands = document.getRoot().getElements();

    while( commands.hasMoreElements() )
    {
      Element command = commands.next();

      if( !command.getName().equals( "invoke" ) )
        throw new IllegalArgumentException( "unknown command <" + command.getName() + ">" );

      Elements args = command.getElements( "arg" );
      Class[] types = new Class[ args.size() ];
      Object[] arguments = new Object[ args.size() ];

      for( int i = 0; i < arguments.length; i++ )
      {
        String text = args.next().getTextString();
        types[ i ] = String.class;
        // Missing text becomes the empty string and other text is trimmed, e.g. an arg of " /calc
        // " passes "/calc".
        arguments[ i ] = (text == null ? "" : text.trim());
      }

      Class type = Class.forName( command.getAttributeValue( "class" ), true, Commands.class.getClassLoader() );
      // The lookup needs a public method with exactly as many String parameters as there are args,
      // so overloads are told apart by their count.
      Method method = type.getMethod( command.getAttributeValue( "method" ), types );

      // An instance method is turned away here because invoking it with a null target would fail.
      if( !Modifier.isStatic( method.getModifiers() ) )
        throw new NoSuchMethodException( type.getName() + "." + method.getName() + " is not static" );

      try
      {
        method.invoke( null, arguments );
      }
      catch( InvocationTargetException exception )
      {
        // Unwraps the reflective wrapper so the caller sees the called method's own exception or
        // error.
        Throwable target = exception.getTargetException();

        if( target instanceof Exception )
          throw (Exception) target;

        throw (Error) target;
      }
    }
  }
}
