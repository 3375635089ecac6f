/*
 * Drives the console pages end to end over real HTTP. startup serves the console pages from an
 * in-process server and launches a separate JVM running GLUEServer with admin credentials and a
 * temporary document folder holding one page. The tests must run in name order, because test2
 * deploys the editor service that test3 inspects and then deletes.
 */
package electric.console;

import electric.server.http.HTTP;
import electric.util.Streams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * The console pages on one server (docBase: the shipped console folder) manage that server
 * and a second one whose admin service is guarded.
 */
@FixMethodOrder( MethodSorters.NAME_ASCENDING )
public class ConsoleTest
{
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Base URLs of the in-process console server and of the separately started server, each on a
	 * loopback port chosen by freePort.
	 */
	static String console, guarded;
	static Process process;

	@BeforeClass
	public static void startup() throws Exception
	{
		console = "http://127.0.0.1:" + freePort() + "/glue";
		int port = freePort();
		guarded = "http://127.0.0.1:" + port + "/glue";
		// The console pages are served from the folder that holds endpoint.esp among the test
		// resources.
		HTTP.startup( console, "/", new File( ConsoleTest.class.getResource( "/console/endpoint.esp" ).toURI() ).getParent(), null );
		File www = folder.newFolder( "www" );
		FileWriter writer = new FileWriter( new File( www, "hello.esp" ) );
		// The page prints the name request value and the result of Editor's mode tag; test5
		// expects "hi x checked" from it.
		writer.write( "<%@ tags electric.console.Editor %>hi <%= name %> <%= mode( \"x\", name ) %>" );
		writer.close();
		// the guarded server runs apart, as the README starts it, so that it has its own admin service
		process = new ProcessBuilder( new File( System.getProperty( "java.home" ), "bin/java" ).getPath(), "-Delectric.admin.authUser=admin",
			"-Delectric.admin.authPassword=secret", "-cp", System.getProperty( "java.class.path" ), "electric.glue.tools.GLUEServer", guarded,
			"-d", www.getPath() ).redirectErrorStream( true ).redirectOutput( folder.newFile( "server.log" ) ).start();

		// Polls the guarded port up to 100 times, 100 ms apart, until a connection succeeds. If it
		// never does, the tests go ahead and fail on their own requests.
		for ( int i = 0; i < 100; i++, Thread.sleep( 100 ) )
			try { new Socket( "127.0.0.1", port ).close(); break; } catch ( IOException e ) { }
	}

	@AfterClass
	public static void shutdown()
	{
		// Destroyed so the separate JVM does not outlive the test run.
		process.destroy();
		HTTP.shutdown();
	}

	@Test
	public void test1Endpoints() throws IOException
	{
		String page = http( "/endpoint.esp?url=" + console, null );
		assertTrue( page, page.indexOf( "<b>endpoints</b> " ) != -1 && page.indexOf( console ) != -1 );
		// The page must link to the inspector for the server's own admin service.
		assertTrue( page, page.indexOf( "inspector.esp?url=" + console + "&urn=/system/admin" ) != -1 );
	}

	@Test
	public void test2Inspector() throws IOException
	{
		String save = "url=" + console + "&urn=editor&description=modes&className=electric.console.Editor&mode=application";
		// save.esp answers with a redirect, so http returns the Location value, a relative page
		// path, which is then requested with a leading slash.
		String inspector = http( "/save.esp", save );
		assertTrue( inspector, inspector.startsWith( "inspector.esp?url=" ) );
		String page = http( "/" + inspector, null );
		assertTrue( page, page.indexOf( "<b>description</b> modes" ) != -1 && page.indexOf( console + "/editor<br>" ) != -1 );
		assertTrue( page, page.indexOf( ">mode</a>" ) != -1 && page.indexOf( "interface IEditor" ) != -1 && page.indexOf( "value=\"application\" checked" ) != -1 );
		// The same form with an unknown class name must redirect to the failure page, whose text
		// names that class.
		String failure = http( "/save.esp", save.replaceAll( "className=[^&]*", "className=no.Such" ) );
		assertTrue( failure, failure.startsWith( "failure.esp?message=" ) );
		assertTrue( http( "/" + failure, null ).indexOf( "no.Such" ) != -1 );
	}

	@Test
	public void test3Methods() throws IOException
	{
		String wsdl = console + "/editor.wsdl";
		// Finds the index that the WSDL page gives the mode operation; a single digit is assumed.
		Matcher matcher = Pattern.compile( "index=(\\d)[^>]*>mode<" ).matcher( http( "/wsdl.esp?wsdl=" + wsdl, null ) );
		assertTrue( matcher.find() );
		String index = matcher.group( 1 );
		assertTrue( http( "/methodFrameset2.esp?index=" + index + "&wsdl=" + wsdl, null ).indexOf( "method2.esp?index=" + index ) != -1 );
		String page = http( "/method.esp?index=" + index + "&wsdl=" + wsdl + "&url=" + console + "&urn=/editor", null );
		assertTrue( page, page.indexOf( "\"mode\"" ) != -1 && page.indexOf( "name=\"arg1\"" ) != -1 );
		assertTrue( http( "/result.esp", "wsdl=" + wsdl + "&index=" + index + "&arg0=a&arg1=a" ).indexOf( "checked" ) != -1 );
		// Removes the editor service deployed in test2.
		assertTrue( http( "/delete.esp", "url=" + console + "&urn=/editor" ).startsWith( "success.esp?message=" ) );
	}

	@Test
	public void test4Authenticate() throws IOException
	{
		// Before login, the endpoint page redirects to the authentication page for the guarded
		// server.
		assertEquals( "authenticate.esp?url=" + guarded, http( "/endpoint.esp?url=" + guarded, null ) );
		// Logging in with the credentials the guarded JVM was started with redirects back to the
		// endpoint page, which then lists the admin service.
		assertEquals( "endpoint.esp?url=" + guarded, http( "/login.esp", "url=" + guarded + "&user=admin&password=secret" ) );
		String page = http( "/endpoint.esp?url=" + guarded, null );
		assertTrue( page, page.indexOf( "<b>endpoints</b> " + guarded ) != -1 && page.indexOf( "urn=/system/admin" ) != -1 );
	}

	@Test
	public void test5UserPage() throws IOException
	{
		assertEquals( "hi x checked", http( guarded + "/hello.esp?name=x", null ) );
	}

	/**
	 * Requests a path of the console server, or a full URL; returns the redirect target or the body.
	 */
	static String http( String path, String form ) throws IOException
	{
		HttpURLConnection connection = (HttpURLConnection) new URL( path.startsWith( "http" ) ? path : console + path ).openConnection();
		// Redirects are not followed so the tests can check the Location header itself.
		connection.setInstanceFollowRedirects( false );

		if ( form != null )
		{
			connection.setDoOutput( true );
			connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded" );
			OutputStream output = connection.getOutputStream();
			output.write( form.getBytes() );
			output.close();
		}

		// An error status makes getInputStream throw IOException, which fails the calling test.
		if ( connection.getResponseCode() == 302 )
			return connection.getHeaderField( "Location" );

		InputStream input = connection.getInputStream();
		String body = new String( Streams.readFully( input ) );
		input.close();
		return body;
	}

	static int freePort() throws IOException
	{
		// Binding to port 0 lets the system pick an unused loopback port, which is released and
		// returned.
		ServerSocket socket = new ServerSocket( 0, 1, java.net.InetAddress.getByName( "127.0.0.1" ) );
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}
}
