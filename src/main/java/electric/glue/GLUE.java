/*
 * Holds version constants and a once-only startup that runs the /startup.xml command file,
 * printing each kind of failure to standard output instead of throwing. Before the started flag is
 * checked, checkLicense looks up a class whose name is stored encoded. If that class exists and
 * the expiry value is nonzero and already past, startup throws a RuntimeException.
 */
package electric.glue;

import electric.util.Base64;
import electric.util.command.Commands;
import electric.util.reflect.Reflect;
import electric.xml.ParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Date;

/**
 * globals for GLUE
 */
public class GLUE
{
  public static   final int     MAJOR_VERSION = 1;
  public static   final int     MINOR_VERSION = 2;
  public static   final int     PATCH_VERSION = 0;
  /**
   * A zero patch number is left out, so major 1, minor 2 and patch 0 give "1.2".
   */
  public static   final String  VERSION       = MAJOR_VERSION+"."+MINOR_VERSION+(PATCH_VERSION==0?"":"."+PATCH_VERSION);
  public static   final String  PRODUCT       = "GLUE";
  public static   final String  COPYRIGHT     = "(c) 2001 Northwind Labs";

  public static synchronized void startup()
  {
    // Runs on every call, even after a successful start, so an expired check fails every later
    // call too.
    checkLicense();

    // The method is synchronized on the class, so concurrent callers run the command file only
    // once.
    if (started)
      return;
    started = true;

    try
    {
      // Errors below are printed, not rethrown, so started stays true and a failed startup is
      // never retried.
      Commands.execute( "/startup.xml" );
    }
    catch (FileNotFoundException exception)
    {
      System.out.println( "/startup.xml cannot be found in CLASSPATH." );
    }
    catch (IOException exception)
    {
      System.out.println( "error reading startup.xml. GLUE must be restarted." );
    }
    catch (ParseException exception)
    {
      System.out.println( "error parsing startup.xml. the file must be a valid xml document." );
    }
    catch (ClassNotFoundException exception)
    {
      System.out.println( "unable to find class referenced in startup.xml. original exception follows:" );
      exception.printStackTrace();
    }
    catch (NoSuchMethodException exception)
    {
      System.out.println( "invalid method name in startup.xml. original exception follows:" );
      exception.printStackTrace();
    }
    catch (Throwable throwable)
    {
      System.out.println( "error processing startup.xml. original exception follows:" );
      throwable.printStackTrace();
    }
  }

  private static void checkLicense()
  {
    // check for the existence of GLUE professional
    try
    {
      // Only whether the class can be found matters; its name is Base64-decoded from glueProClass.
      Reflect.getClass( GLUE.class, new String( Base64.fromBase64( glueProClass ) ) );
    }
    catch (ClassNotFoundException ex)
    {
      // GLUE professional is not present, so no expiry applies
      return;
    }
    // The hexadecimal value is used as milliseconds since the epoch, as Date(long) expects; zero
    // disables the expiry.
    long lv = Long.parseLong(notValidAfter, 16);
    if (lv != 0)
    {
      Date today = new Date();
      Date notValid = new Date(lv);
      if (today.after(notValid))
        throw new RuntimeException("this license of glue professional expired.\ncontact Northwind Labs sales department at sales@northwind.example");
    }
  }

  private static String notValidAfter = "e9e9115841";
  private static String glueProClass = "ZWxlY3RyaWMuc2VydmljZS5lamIuU3RhdGVsZXNzU2Vzc2lvbkJlYW5TZXJ2aWNl";

  /**
   * Set once by startup and never reset.
   */
  static boolean started = false;
}
