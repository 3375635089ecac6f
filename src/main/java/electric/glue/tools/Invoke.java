/*
 * Command-line tool that calls one method at a URL through Registry.invoke, passing every argument
 * after the first two as a string and printing the result.
 */
package electric.glue.tools;

import electric.registry.Registry;

/**
 * Invoke main program entry point
 */
public class Invoke
{
  public static void main( String args[] )
  {
    try
    {
      if (args.length == 0)
        printUsage();
      else
        startup( args );
    }
    catch (Throwable throwable)
    {
      System.out.println( "error: "+throwable.getMessage() );
      printUsage();
      System.exit( -1 );
    }
  }

  static void printUsage()
  {
    System.out.println( "usage: invoke URL method arg1 arg2 arg3..." );
  }

  static void startup( String args[] )
    throws Throwable
  {
    int length = args.length;
    String url = args[0];
    // With a single argument this index fails, and main prints the error message followed by the
    // usage line.
    String method = args[1];
    String methodArgs[] = new String[length-2];
    for (int i=0; i < methodArgs.length; i++)
      methodArgs[i] = args[i+2];

    try
    {
      Object result = Registry.invoke( url, method, methodArgs );
      // an array result prints its elements
      System.out.println( "result = "+(result instanceof Object[] ? java.util.Arrays.asList( (Object[])result ) : result) );
    }
    catch (Throwable throwable)
    {
      // Failures of the remote call are printed here and not rethrown, so the tool still ends
      // normally.
      System.out.println( "exception: "+throwable.toString() );
    }
  }
}
