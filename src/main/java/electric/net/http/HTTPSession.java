/*
 * Keeps the state of one HTTP session for the servlet API: a random id, creation and last-access
 * times, an inactivity timeout and a table of named attributes. Attribute changes call valueBound
 * and valueUnbound on values that implement HttpSessionBindingListener. invalidate tells the
 * owning HTTPContext through removeSession. After that, every method that calls checkValid throws
 * IllegalStateException. Callers mark each use with accessed, and expired compares the time since
 * the last use, or since creation if there was none, with the timeout.
 */
package electric.net.http;

import java.security.SecureRandom;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;

public final class HTTPSession implements HttpSession
{
  final static Random random = new SecureRandom();

  /**
   * Held in milliseconds, while the static setter and getter take and give seconds, so 500000 ms
   * reads back as 500.
   */
  static long defaultMaxInactiveInterval = 500000; // [milliseconds]
  
  String id;
  long creationTime;
  long lastAccessTime;
  /**
   * Each session copies the default in force when it is built, so a later change to the default
   * leaves existing sessions as they are.
   */
  long maxInactiveInterval = defaultMaxInactiveInterval;
  boolean invalidated;
  
  Hashtable attributes = new Hashtable();
  HTTPContext context;
  
  
  public HTTPSession( HTTPContext context )
  {
    this.context = context;
    this.creationTime = System.currentTimeMillis();
    this.id = Long.toString( Math.abs( random.nextLong() ) );
  }
  
  
  public String toString()
  {
    return "HTTPSession( id="+id+", created="+new Date( creationTime )+", accessed="+new Date( lastAccessTime )+", timeout="+maxInactiveInterval+", invalidated="+invalidated+" )";
  }
  
  
  public String getId()
  {
    return id;
  }


  public long getCreationTime() throws IllegalStateException
  {
    checkValid();
    
    return creationTime;
  }
  
  
  public void setMaxInactiveInterval( int interval )
  {
    // Seconds in, milliseconds stored: 30 becomes 30000, and getMaxInactiveInterval divides by
    // 1000 to give 30 back.
    maxInactiveInterval = interval * 1000;
  }

  
  public int getMaxInactiveInterval()
  {
    return (int) (maxInactiveInterval / 1000);
  }
  
  
  public boolean isNew() throws IllegalStateException
  {
    checkValid();
    // lastAccessTime stays 0 until accessed is first called, so the session counts as new until
    // then.
    return lastAccessTime == 0;
  }
  
  
  public long getLastAccessedTime()
  {
    return lastAccessTime;
  }


  public void accessed()
  {
    lastAccessTime = System.currentTimeMillis();
  }
  
  
  public boolean expired()
  {
    // a negative interval means the session never expires
    if ( maxInactiveInterval < 0 )
      return false;
    
    // With the default 500000 ms, a session created at T and never accessed is expired from
    // T+500001 on. Once it is accessed at A, it is expired only after A+500000.
    if ( lastAccessTime == 0 )
      return (System.currentTimeMillis() - creationTime) > maxInactiveInterval;
    else
      return (System.currentTimeMillis() - lastAccessTime) > maxInactiveInterval;
  }
  
  
  public static void setDefaultMaxInactiveInterval( int interval )
  {
    defaultMaxInactiveInterval = interval * 1000;
  }
  
  
  public static int getDefaultMaxInactiveInterval()
  {
    return (int) (defaultMaxInactiveInterval / 1000);
  }

  
  public Object getAttribute( String name ) throws IllegalStateException
  {
    checkValid();
    return attributes.get( name );
  }


  public Enumeration getAttributeNames() throws IllegalStateException
  {
    checkValid();
    
    return attributes.keys();
  }

  
  public void setAttribute( String name, Object value ) throws IllegalStateException
  {
    checkValid();
    
    // a null value removes the attribute
    if ( value == null )
    {
      removeAttribute( name );
      return;
    }
    
    Object old = attributes.put( name, value );
    
    // The new value is told of its binding after it is in the table, even when the same object is
    // set again under the same name.
    if ( value instanceof HttpSessionBindingListener )
    {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueBound( event );
    }
    
    // a listener that the value replaces is unbound
    if ( old instanceof HttpSessionBindingListener && old != value )
    {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)old).valueUnbound( event );
    }
  }


  public void removeAttribute( String name ) throws IllegalStateException
  {
    checkValid();
    
    Object value = attributes.remove( name );
    
    // Only a value that was present and is a listener is told; removing an absent name changes
    // nothing and fires no event.
    if ( value instanceof HttpSessionBindingListener )
    {
      HttpSessionBindingEvent event = new HttpSessionBindingEvent( this, name );
      ((HttpSessionBindingListener)value).valueUnbound( event );
    }
  }

  
  public Object getValue( String name ) throws IllegalStateException
  {
    return getAttribute( name );
  }


  public void putValue( String name, Object value ) throws IllegalStateException
  {
    setAttribute( name, value );
  }

  
  public void removeValue( String name ) throws IllegalStateException
  {
    removeAttribute( name );
  }

  
  public String[] getValueNames() throws IllegalStateException
  {
    return null;
  }


  public synchronized void invalidate() throws IllegalStateException
  {
    checkValid();
    
    // Each attribute goes through removeAttribute so listeners get valueUnbound. invalidated is
    // set only after this loop, because removeAttribute calls checkValid and would throw once the
    // flag is set.
    Enumeration keys = attributes.keys();

    while ( keys.hasMoreElements() )
      removeAttribute( (String) keys.nextElement() );
    
    context.removeSession( id );
    
    invalidated = true;
  }
  
  
  void checkValid() throws IllegalStateException
  {
    if ( invalidated )
      throw new IllegalStateException( "invalidated session" );
  }
  
  
  public HttpSessionContext getSessionContext()
  {
    return null;
  }
}
