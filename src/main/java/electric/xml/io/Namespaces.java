package electric.xml.io;

import electric.util.Enumerations;
import electric.util.INamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class provides registration and lookup for Namespaces.
 */
public final class Namespaces
{
   /**
    * Keyed by Namespace.getName(). A second namespace with the same name replaces the first, and a
    * null name throws NullPointerException.
    */
   Hashtable nameToNamespace = new Hashtable();

   //
   // methods
   //
   public synchronized void addNamespace(Namespace namespace)
   {
      nameToNamespace.put(namespace.getName(), namespace);
   }

   public synchronized Namespace getNamespace(String name)
   {
      return (Namespace)nameToNamespace.get(name);
   }

   public synchronized Namespace removeNamespace(String name)
   {
      return (Namespace)nameToNamespace.remove(name);
   }
   
   public synchronized Enumeration getNamespaces()
   {
      return nameToNamespace.elements();
   }

   /**
    * adds the named object to the namespace for the namespace name
    *
    */
   public synchronized void add( String namespaceName, INamed named )
   {
      // get namespace
      Namespace namespace = getNamespace( namespaceName );
      // Created on first use. The nested synchronized calls reenter the lock already held.
      if (namespace == null)
      {
         namespace = new Namespace( namespaceName );
         addNamespace( namespace );
      }
      
      // add named
      namespace.add( named );
   }
   
   /**
    * returns the object for the namespace-qualified name
    *
    */
   public synchronized INamed get( String namespaceName, String name, Class type )
   {
      // get namespace
      Namespace namespace = getNamespace( namespaceName );
      // Null when no namespace has this name.
      return namespace != null ? namespace.get( name, type ) : null;
   }

   /**
    * gets all the elements in all the namespaces that match the type
    *
    *@param type either a Class or interface type
    *
    */
   public synchronized Enumeration elements( Class type )
   {
      // Results from every namespace are concatenated in Hashtable order, which is unspecified.
      Enumerations elements = new Enumerations();
      for (Enumeration e=nameToNamespace.elements(); e.hasMoreElements(); )
      {
         elements.add( ((Namespace)e.nextElement()).elements( type ));
      }
      return elements;
   }
}
