/*
 * Extends IOException so schema failures pass through methods that already declare IOException.
 */
package electric.xml.io;

import java.io.IOException;

/**
 * Thrown when a schema or a schema type cannot be read or found.
 */
public class SchemaException extends IOException
{
   public SchemaException( String message )
   {
      super( message );
   }
}
