/*
 * Keeps an ordered list of INamed objects for one namespace name and answers lookups by name and
 * class with linear scans. Every method that touches the list is synchronized on the instance, so
 * adds and reads from several threads do not interleave.
 */
package electric.xml.io;

import electric.util.INamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The named objects of one namespace, in the order they were added. Objects of different classes
 * may share a name.
 */
public final class Namespace implements ISchemaConstants
{
   String name;
   Vector objects = new Vector();

   //
   // methods
   //
   public Namespace( String name )
   {
      this.name = name;
   }

   public String getName()
   {
      return name;
   }

   public synchronized void add( INamed named )
   {
      objects.addElement( named );
   }

   /**
    * returns the object with the name that is an instance of type, or null
    */
   public synchronized INamed get( String name, Class type )
   {
      for( int i = 0; i < objects.size(); i++ )
      {
         INamed named = (INamed)objects.elementAt( i );
         // The first match in insertion order wins, so a later object with the same name and type
         // is never returned.
         if( type.isInstance( named ) && name.equals( named.getName() ) )
            return named;
      }
      return null;
   }

   /**
    * returns the objects that are instances of type, a class or an interface
    */
   public synchronized Enumeration elements( Class type )
   {
      // Collects the matches into a fresh local vector, so the returned enumeration does not see
      // later additions.
      Vector elements = new Vector();
      for( int i = 0; i < objects.size(); i++ )
      {
         if( type.isInstance( objects.elementAt( i ) ) )
            elements.addElement( objects.elementAt( i ) );
      }
      return elements.elements();
   }

   /**
    * true for the namespaces whose types need no schema of their own: XML schema, SOAP encoding
    * and MIME data
    */
   public boolean isStandard()
   {
      for( int i = 0; i < XSDS.length; i++ )
      {
         if( XSDS[ i ].equals( name ) )
            return true;
      }
      // Reached only when no schema namespace matched; a null name throws NullPointerException
      // here.
      return name.equals( "http://schemas.xmlsoap.org/soap/encoding/" ) || name.equals( "http://mime/" );
   }
}
