/*
 * ServletServer calls this hook for each request. Returning true means the handler has handled it.
 */
package electric.server.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract interface IServletHandler
{
	public boolean service( ServletServer server, HttpServletRequest request, HttpServletResponse response )
		throws IOException, ServletException;
}
