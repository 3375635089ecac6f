/*
 * Command-line tool that turns one or more Java classes into XML Schema held inside a mappings
 * document. Options are handled before any type is built, so mapping and command files take effect
 * for every class, whatever their position among the class names. Each class gets its own schema
 * element under the root, and the whole document is saved once as a .map file.
 */
package electric.xml.io.tools;

import electric.util.Streams;
import electric.util.Strings;
import electric.util.command.Commands;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.XMLDecl;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.Mappings;
import electric.xml.io.Type;
import electric.xml.io.Types;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

public class Java2Schema implements ISchemaConstants
{
public static void main( String[] args )
	{
	try
		{
		if( args.length == 0 )
			{
			printUsage();
			}
		else
			java2schema( args );
		}
	catch( Throwable problem )
		{
		// Any failure, including a bad argument or an unknown class, prints the stack trace and
		// then the usage text.
		problem.printStackTrace();
		printUsage();
		}
	}
static void printUsage()
	{
	System.out.println("usage: java2schema <arguments>");
	System.out.println();
	System.out.println("where valid arguments are:");
	System.out.println("  classname                     name of java class");
	System.out.println("  -d directory                  output directory");
	System.out.println("  -m map-file                   read mapping instructions");
	System.out.println("  -x command-file               command file to execute");
	}
static void java2schema( String[] args )
	throws Throwable
	{
	Vector classes = new Vector();
	String output = "";
	for( int i=0; i<args.length; i++ )
		{
		if( args[ i ].startsWith( "-" ) )
			{
			if( args[i].length() == 1 )
				throw new IllegalArgumentException("a plain - is not a valid argument");
				
			switch( args[i].charAt( 1 ) )
				{
				case 'm' :	// read mappings
					// The pre-increment consumes the following argument as this option's value, so
					// it is not also collected as a class name.
					Mappings.readMappings( Strings.getString( "m", args, ++i ) );
					break;
				case 'd' :	// output directory
					output = Strings.getString( "d", args, ++i );
					// Ensures a trailing separator: for example, -d out becomes out/ on Unix,
					// while out/ or out\ is kept unchanged.
					if( !output.endsWith("/") && !output.endsWith("\\") )
						output += File.separator;
					break;
				case 'x' :	// execute a command file
					Commands.execute( Strings.getString( "x", args, ++i ) );
					break;
				default :
					throw new IllegalArgumentException("illegal argument "+args[i].charAt(1));
				}
			}
		else
			classes.addElement( args[ i ] );
		}
	if( classes.isEmpty() )
		throw new IllegalArgumentException("missing class names");
	
	Document document = new Document();
	document.addChild( new XMLDecl(Document.DECLARATION) );
	Element root = document.newRoot();
	root.setNamespace( "", "http://www.themindelectric.com/schema/" );
	root.setName( "mappings" );

	Types loader = new Types("http://www.w3.org/2001/XMLSchema");
	
	Enumeration enumeration = classes.elements();
	while( enumeration.hasMoreElements() )
		{
		String classname = (String)enumeration.nextElement();
	
		// Class.forName throws for an unknown name, which ends the run through the handler in
		// main.
		Type type = loader.getTypeForJavaClass( Class.forName( classname ) );
		
		Element schema = root.addElement();
		schema.setNamespace( "", "http://www.w3.org/2001/XMLSchema" );
		schema.setAttribute( "targetNamespace", type.getNamespace() );
		schema.setNamespace( "electric", "http://www.themindelectric.com/schema/" );
		schema.setName( "schema" );
		
		type.writeSchema( schema, true );
		}
	
	// Only the first class name decides the output file name, even when several classes are
	// converted.
	Streams.saveFile( output, Strings.getLocalJavaName( (String)classes.elementAt( 0 ) ), document.toString(), ".map" );
	}
}
