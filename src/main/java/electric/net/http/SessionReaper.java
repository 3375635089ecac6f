/*
 * Invalidates every session in the shared id table whose expired check is true. Ids are gathered
 * while the table is locked. Each session is then looked up again and invalidated after the lock
 * is released, so a session removed in between is skipped and one failing invalidate does not stop
 * the rest.
 */
package electric.net.http;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

final class SessionReaper implements Runnable
{
  Hashtable idToSession;
  
  
  SessionReaper( Hashtable idToSession )
  {
    this.idToSession = idToSession;
  }
  
  
  public void run()
  {
    if ( idToSession.isEmpty() )
      return;
    
    Vector ids = new Vector();
    synchronized( idToSession )
    {
      Enumeration keys = idToSession.keys();
      
      while ( keys.hasMoreElements() )
      {
        String sessionId = (String) keys.nextElement();
        
        if ( ((HTTPSession)idToSession.get( sessionId )).expired() )
          ids.addElement( sessionId );
      }
    }
    
    Enumeration es = ids.elements();
    
    while ( es.hasMoreElements() )
    {
      HTTPSession session = (HTTPSession) idToSession.get( es.nextElement() );
      
      if ( session != null )
      {
        try
        {
          session.invalidate();
        }
        catch( Exception e )
        {
        }
      }
    }
  }
}
