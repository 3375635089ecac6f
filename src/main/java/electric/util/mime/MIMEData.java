/*
 * Wraps one piece of MIME content as an InputStream plus its content type and, for URL and file
 * sources, a location. Each constructor opens or wraps its source at once and stores the stream
 * without reading or closing it, so the caller of getInputStream owns it.
 */
package electric.util.mime;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * represents a piece of MIME data
 */
public class MIMEData
{
  String contentType;
  String contentTransferEncoding;
  String contentId;
  String contentLocation;
  InputStream input;
  
  public MIMEData()
  { 
  }
  
  public MIMEData( String string )
  { 
    this( string, "text/plain" );
  }
  
  public MIMEData( String string, String mime )
  {
    // The bytes come from the platform default charset, so non-ASCII text depends on the running
    // JVM.
    setInputStream( new ByteArrayInputStream( string.getBytes() ) );
    setContentType( mime );    
  }
  
  public MIMEData( byte[] bytes )
  {
    this( bytes, "binary" );
  }
  
  public MIMEData( byte[] bytes, String mime )
  {
    setInputStream( new ByteArrayInputStream( bytes ) );
    setContentType( mime );    
  }
  
  public MIMEData( URL url ) throws IOException
  {
    URLConnection connection = url.openConnection();
    // Connecting here makes an unreachable URL fail with an IOException from the constructor; the
    // content type may be null when the connection reports none.
    connection.connect();

    setContentLocation( url.toString() );
    setContentType( connection.getContentType() );
    setInputStream( connection.getInputStream() );    
  }
  
  public MIMEData( InputStream input )
  {
    this( input, "binary" );    
  }
  
  public MIMEData( InputStream input, String mime )
  {
    setInputStream( input );
    setContentType( mime );    
  }
  
  public MIMEData( File file ) throws FileNotFoundException
  {
    this( file, "binary" );
  }
  
  public MIMEData( File file, String mime ) throws FileNotFoundException
  {
    setContentLocation( file.getAbsolutePath() );
    // The file is opened immediately, so a missing file throws FileNotFoundException here rather
    // than when the stream is read.
    setInputStream( new FileInputStream( file ) );
    setContentType( mime );    
  }

  public void setInputStream( InputStream input )
  {
    this.input = input;
  }
    
  public InputStream getInputStream()
  {
    return input;
  }
  
  public void setContentType( String contentType )
  {
    this.contentType = contentType;
  }
  
  public String getContentType()
  {
    return contentType;
  }
  
  public void setContentLocation( String contentLocation )
  {
    this.contentLocation = contentLocation;
  }
  
  public String getContentLocation()
  {
    return contentLocation;
  }
  
}
