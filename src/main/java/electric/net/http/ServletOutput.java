/*
 * Wraps a stream for servlet output so that each write first calls flushHeader on the owning
 * HTTPResponse, putting the headers ahead of the body bytes. flush and close pass straight to the
 * stream without touching the header.
 */
package electric.net.http;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletOutputStream;

final class ServletOutput extends ServletOutputStream
{
  HTTPResponse response;
  OutputStream out;

  
  public ServletOutput( HTTPResponse response, OutputStream out )
  {
    this.response = response;
    this.out = out;
  }

  
  public void write( int b ) throws IOException
  {
    response.flushHeader();
    out.write( b );
  }

  
  public void write( byte[] b, int of, int len ) throws IOException
  {
    response.flushHeader();
    out.write( b, of, len );
  }

  
  public void flush() throws IOException
  {
    out.flush();
  }

  
  public void close() throws IOException
  {
    out.close();
  }
}
