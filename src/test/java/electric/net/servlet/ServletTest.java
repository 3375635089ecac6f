package electric.net.servlet;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.servlet.GenericServlet;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class ServletTest
{
  static HttpServletRequest seen;

  public static class Target extends GenericServlet
  {
    public void service( ServletRequest request, ServletResponse response )
    {
      seen = (HttpServletRequest) request;
    }
  }

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void contextDispatchesFindsResourcesAndRestarts() throws Exception
  {
    folder.newFile( "page.txt" );
    Context context = new Context( folder.getRoot().getPath() );
    context.setPath( "/app" );
    context.addConfig( "/t/*", new Config( "t", Target.class.getName() ) );
    // Every String getter, including the context path, answers "/app/s". Every boolean answers
    // false.
    InvocationHandler none = ( proxy, method, args ) -> method.getReturnType() == boolean.class ? Boolean.FALSE : method.getReturnType() == String.class ? "/app/s" : null;
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ HttpServletRequest.class }, none );
    HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance( getClass().getClassLoader(), new Class[]{ HttpServletResponse.class }, none );

    context.getRequestDispatcher( "/t/x?q=1" ).forward( request, response );
    // The path info is the part after /t, and the dispatch path's query becomes parameter q.
    assertEquals( "/x", seen.getPathInfo() );
    assertEquals( "1", seen.getParameter( "q" ) );
    context.getRequestDispatcher( "/t/y" ).include( request, response );
    // Include sets the request-URI attribute from the context path /app plus the dispatch path.
    assertEquals( "/app/t/y", seen.getAttribute( "javax.servlet.include.request_uri" ) );

    // MAX_CACHED + 1 distinct paths go one past the limit, and the cache must stay within
    // MAX_CACHED entries.
    for ( int i = 0; i <= Context.MAX_CACHED; i++ )
      context.matchConfig( "/t/" + i );
    assertTrue( context.cache.size() <= Context.MAX_CACHED );

    context.getResourceAsStream( "/page.txt" ).close();

    context.shutdown(); // a request after shutdown gets a new, initialized servlet
    assertNotNull( context.getConfig( "/t/*" ).getServlet().getServletConfig() );
  }
}
