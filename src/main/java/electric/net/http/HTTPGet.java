/*
 * Serves static files from the servlet context's folder after cutting the context path from the
 * request URI. service maps the URI to a real path and redirects the context root and folders to
 * the first welcome file that exists. It refuses paths that fall outside the root and answers 304
 * when If-Modified-Since is not older than the file. Otherwise copyFile streams the file, using
 * the byte range that getRanges builds from any Range header. init must run before service,
 * because the context it stores resolves every path and MIME type.
 */
package electric.net.http;

import electric.util.ArrayUtil;
import electric.util.Strings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTPGet is a servlet that services an http GET request. Add 'welcome' files
 * using addWelcomeFile(). Set the context path using setContextPath The default 
 * context path is the empty string.
 */
public final class HTTPGet extends HttpServlet implements IHTTPConstants
{
	/**
	 * Each read from the file moves at most 16 KB.
	 */
	static final int	BUFFER_SIZE = 1024 * 16;
	
	String 				contextPath = "";
	ServletContext		context;
	/**
	 * Entries are checked in array order, so the first one that exists wins.
	 */
	String[]			welcomeFiles = new String[]{"index.html", "index.htm"};

	public HTTPGet()
	{
	}
	
	public HTTPGet( String contextPath )
	{
		this.contextPath = contextPath;
	}
	
	public void init(ServletConfig config) throws ServletException
	{
		super.init( config );
		
		context = config.getServletContext();
	}

	public void setContextPath( String contextPath )
	{
		this.contextPath = contextPath;
	}
	
	protected void service( HttpServletRequest request, HttpServletResponse response ) throws IOException
	{
		response.setHeader( "Server", "GLUE/1.2" );
		response.setDateHeader( "Date", new Date().getTime() );
		// A URI no longer than the context path plus one character is treated as a request for the
		// context root; for context "/glue", "/glue/" is such a URI.
		String requestURI = request.getRequestURI();

		// goto context path?
		if ( contextPath.length() + 1 >= requestURI.length() )
		{
			// check each welcome file
			for ( int i=0; i<welcomeFiles.length; i++ )
			{
				// check if file exists
				if ( new File( context.getRealPath( welcomeFiles[ i ] ) ).exists() || welcomeFiles[ i ].indexOf( "." ) == -1 )
				{
					// A welcome name without a dot is redirected to even when no file of that name
					// exists.
					response.sendRedirect( Strings.splice( contextPath, welcomeFiles[ i ] ) );
					return;
				}
			}

			// can't find a welcome file
			response.sendError( 404, "cannot find welcome file" );
			return;
		}

		// get hosted file name
		if ( contextPath.length() > 1 )
		{
			// With context "/glue", the URI "/glue/a.html" becomes "a.html"; a context of "" or
			// "/" keeps the whole URI.
			requestURI = requestURI.substring( contextPath.length() + 1 );
		}
		String realPath = context.getRealPath( requestURI );
		File file = new File( realPath );

		// send not found error?
		if ( !file.exists() || !isInsideRoot( file ) )
		{
			// A path that escapes the root, for example through "..", gets the same 404 as a
			// missing file.
			response.sendError( 404, "cannot find " + realPath );
			return;
		}

		// a folder redirects to its welcome file
		if ( file.isDirectory() )
		{
			for ( int i=0; i<welcomeFiles.length; i++ )
			{
				if ( new File( file, welcomeFiles[ i ] ).exists() )
				{
					// The redirect appends the welcome name to the URI as the client sent it, not
					// to the resolved path.
					response.sendRedirect( Strings.splice( request.getRequestURI(), welcomeFiles[ i ] ) );
					return;
				}
			}

			response.sendError( 404, "cannot find welcome file" );
			return;
		}

		// send not modified?
		long lastModified = file.lastModified();
		long ifModified = request.getDateHeader( "If-Modified-Since" );
		// Both times are cut to whole seconds because header dates carry no milliseconds;
		// getDateHeader gives -1 when the header is absent, which skips the check.
		if ( ifModified != -1 && (lastModified / 1000) <= (ifModified / 1000) )
		{
			response.setStatus( 304 );
		}
		else
		{
			// get range if any
			String range = request.getHeader( "Range" );

			// copy file
			RandomAccessFile f = new RandomAccessFile( file, "r" );
			try
			{
				copyFile( f, range, response, file.getName(), file.lastModified() );
			}
			finally
			{
				// Closing in finally releases the file handle even when writing to the client
				// fails.
				f.close();
			}
		}
	}

	/**
	 * Length, type, Last-Modified and status are all set before any byte is written, because
	 * headers cannot change once the body starts.
	 */
	void copyFile( RandomAccessFile file, String rangeHeader, HttpServletResponse response, String fileName, long lastModified ) throws IOException
	{
		// calculate ranges; several ranges would need a multipart answer, so the whole file is one range
		long[][] ranges = getRanges( rangeHeader, file.length() );
		if ( ranges.length > 1 )
			ranges = getRanges( null, file.length() );

		// calculate length of request
		long contentLength = 0; 
		for ( int i=0; i<ranges.length; i++ )
		{
			// Sums the third slot of each triple, so range 0-9 adds 10 bytes.
			contentLength = contentLength + ranges[ i ][ 2 ];
		}

		// copy file
		response.setDateHeader( "Last-Modified", lastModified );
		response.setContentLength( (int)contentLength );
		// The content type comes from the context's MIME mapping for the file name's extension.
		response.setContentType( context.getMimeType( Strings.extension( fileName ) ) );
		response.addHeader( "Accept-Ranges", "bytes" );
		// one range of a file is partial content
		if ( rangeHeader != null && ranges.length == 1 )
		{
			response.setStatus( 206 );
			// For "bytes=0-9" on a 100 byte file, this sends "bytes 0-9/100" with a 10 byte body.
			response.setHeader( "Content-Range", "bytes " + ranges[ 0 ][ 0 ] + "-" + ranges[ 0 ][ 1 ] + "/" + file.length() );
		}
		else
			response.setStatus( 200 );
		byte[] buffer = new byte[ BUFFER_SIZE ];
		OutputStream out = response.getOutputStream();
		for ( int i=0; i<ranges.length; i++ )
		{
			// locate start
			file.seek( ranges[ i ][ 0 ] );

			// copy until done
			long count = ranges[ i ][ 2 ];
			do 
			{
				// Each read asks for no more than the bytes left in the range, so range 0-9 stops
				// after 10 bytes instead of filling the buffer.
				int numRead = file.read( buffer, 0, (int)Math.min( buffer.length, count ) );
				count = count - numRead;
				out.write( buffer, 0, numRead );
			}
			while ( count > 0 ); 
		}
	}

	/**
	 * isInsideRoot returns true if the file lies within the context's root folder.
	 */
	private boolean isInsideRoot( File file ) throws IOException
	{
		// Both paths are made canonical, which resolves ".." and symbolic links before the prefix
		// test; when the context gives no real root path, every file is refused.
		String rootPath = context.getRealPath( "/" );
		if ( rootPath == null ) return false;
		String root = new File( rootPath ).getCanonicalPath();
		String path = file.getCanonicalPath();
		if ( path.equals( root ) ) return true;
		// Adding the separator keeps "/web2/x" from passing as inside the root "/web".
		String prefix = root.endsWith( File.separator ) ? root : root + File.separator;
		return path.startsWith( prefix );
	}

	/**
	 * addWelcomeFile adds a welcome file to the list.
	 */
	public void addWelcomeFile( String file )
	{
		welcomeFiles = (String[])ArrayUtil.addElement( welcomeFiles, file );
	}

	/**
	 * removeWelcomeFile removes a welcome file from the list.
	 */
	public void removeWelcomeFile( String file )
	{
		welcomeFiles = (String[])ArrayUtil.removeElement( welcomeFiles, file );
	}

	/**
	 * getRanges parses the comma separated range header into {start, end, length}
	 * triples, cut to the end of the file. Without a range header the whole file is
	 * returned as one range.
	 */
	long[][] getRanges( String range, long fileLength )
	{
		// Without a header, the result is one triple covering the whole file, for example {0, 99,
		// 100} for 100 bytes.
		if ( range == null )
		{
			return new long[][]{	{0, fileLength - 1, fileLength} };
		}
		else
		{
			// "bytes=0-9,-5" names the unit before the ranges
			StringTokenizer tokenizer = new StringTokenizer( range.substring( range.indexOf( '=' ) + 1 ), "," );
			long[][] ranges = new long[ tokenizer.countTokens() ][ 3 ];
			for ( int i=0; i<ranges.length; i++ )
			{
				String value = tokenizer.nextToken().trim();
				int dash = value.indexOf( '-' );
				if ( dash == 0 )
				{
					// A suffix range "-5" on a 100 byte file yields 95-99, and a suffix longer
					// than the file starts at 0.
					ranges[ i ][ 0 ] = Math.max( 0, fileLength - Long.parseLong( value.substring( 1 ) ) );
					ranges[ i ][ 1 ] = fileLength - 1;
				}
				else if ( dash == value.length() - 1 )
				{
					// An open range "10-" runs from byte 10 to the last byte, which is 99 for a
					// 100 byte file.
					ranges[ i ][ 0 ] = Long.parseLong( value.substring( 0, dash ) );
					ranges[ i ][ 1 ] = fileLength - 1;
				}
				else
				{
					ranges[ i ][ 0 ] = Long.parseLong( value.substring( 0, dash ) );
					// The end is cut to the last byte, so "0-999" on a 100 byte file becomes 0-99.
					ranges[ i ][ 1 ] = Math.min( fileLength - 1, Long.parseLong( value.substring( dash + 1 ) ) );
				}
				// Ends are inclusive, hence the +1: range 0-9 is 10 bytes.
				ranges[ i ][ 2 ] = ranges[ i ][ 1 ] - ranges[ i ][ 0 ] + 1;
			}
			return ranges;
		}
	}
}
