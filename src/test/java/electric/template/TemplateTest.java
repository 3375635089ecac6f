/*
 * Renders small pages and checks plain text, substituted parameters (a missing one renders empty),
 * calls to this class's static repeat through a tags directive, and an IOException that names an
 * unknown function.
 */
package electric.template;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;

import org.junit.Test;

import static org.junit.Assert.*;

public class TemplateTest
{
	public static String repeat( String text, int times )
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < times; i++ )
			buffer.append( text );

		return buffer.toString();
	}

	/**
	 * Writes page to a temporary .esp file, loads it through Templates and renders it. params
	 * alternates names and values, so an odd length throws ArrayIndexOutOfBoundsException at
	 * params[i + 1].
	 */
	static String render( String page, String[] params ) throws Exception
	{
		File file = File.createTempFile( "page", ".esp" );
		file.deleteOnExit();
		FileWriter writer = new FileWriter( file );
		writer.write( page );
		writer.close();
		Template template = new Templates().getTemplate( file.getPath() );
		Hashtable parameters = new Hashtable();

		for ( int i = 0; i < params.length; i += 2 )
			parameters.put( params[ i ], params[ i + 1 ] );

		template.setParameters( parameters );
		return template.asString();
	}

	@Test
	public void rules() throws Exception
	{
		String tags = "<%@ tags electric.template.TemplateTest %>";
		assertEquals( "a <b> c", render( "a <b> c", new String[ 0 ] ) );
		assertEquals( "x=1, y=", render( "x=<%= x %>, y=<%= y %>", new String[]{ "x", "1" } ) );
		// n arrives as the string "3" while repeat takes an int, so the call must convert it: "ab"
		// repeated three times gives "ababab".
		assertEquals( "[ababab]", render( tags + "[<%= repeat( s, n ) %>]", new String[]{ "s", "ab", "n", "3" } ) );
		assertEquals( "--", render( tags + "<%= repeat( \"-\", n ) %>", new String[]{ "n", "2" } ) );

		try
		{
			render( tags + "<%= nosuch( x ) %>", new String[ 0 ] );
			fail();
		}
		catch ( IOException e )
		{
			assertTrue( e.getMessage(), e.getMessage().indexOf( "nosuch" ) != -1 );
		}
	}
}
