package electric.util.javaparser;

import electric.util.ArrayUtil;
import electric.util.Lex;
import electric.util.Streams;
import electric.util.Strings;
import electric.util.log.Log;
import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Describes a Java interface either by reflection on a Class or by parsing its .java source;
 * getInterface caches parsed results per class.
 */
public final class JavaInterface
{
	final static long ERROR_EVENT = Log.getCode( "ERROR" );
	final static long SOURCE_EVENT = Log.getCode( "SOURCE" );

	final static Hashtable classToJavaInterface = new Hashtable();
	/**
	 * Sentinel stored in the cache for classes whose source was missing or failed to parse, since
	 * a Hashtable cannot hold null values.
	 */
	final static JavaInterface NO_INTERFACE = new JavaInterface();

	//member variables
	String packageName;
	String[] imports = new String[0];
	JavaComment comment;
	String interfaceName;
	String[] extendsNames = new String[0];
	JavaMethod[] methods = new JavaMethod[0];



public JavaInterface()
	{
	}

	
	/**
		Create interface for given class
	*/

public JavaInterface( Class _class )
	{
	String className = _class.getName();
	packageName = Strings.head( className, '.' );
	interfaceName = Strings.tail( className, '.' );
	if ( packageName.equals( interfaceName ) )
		packageName = null;

	//get extends
	Class[] array = _class.getInterfaces();
	// Superinterface names are kept in the order reflection returns them.
	for ( int i=0; i< array.length; i++ )
		extendsNames = (String[]) ArrayUtil.addElement( extendsNames, array[i].getName() );
	
	//get methods...
	Method[] methodArray = _class.getDeclaredMethods();
	// Only declared methods are listed, not inherited ones.
	for ( int i=0; i<methodArray.length; i++ )
		methods = (JavaMethod[]) ArrayUtil.addElement( methods, new JavaMethod( methodArray[ i ] ) );
	}


	/**
		Create interface for given source
	*/

public JavaInterface( String source ) throws IOException
	{
	Lex lex = new Lex( source, "{},;", Lex.SKIP_WHITESPACE | Lex.COMMENTS );

	String token = lex.readToken();
	
	//get package
	if ( token.equals( "package" ) )
		{
		packageName = lex.readToken();
		lex.readToken( ";" );
		lex.clearComment();
		token = lex.readToken();
		}

	//get imports
	while ( token.equals( "import" ) )
		{
		String name = lex.readToken();
		imports = (String[]) ArrayUtil.addElement( imports, name );
		
		lex.readToken( ";" );
		lex.clearComment();
		token = lex.readToken();
		}

	//get interface comment
	comment = newJavaComment( lex.getComment() );

	//get name
	if ( !token.equals( "public" ))
		throw new IOException( "keyword public expected" );

	lex.readToken( "interface" );
	interfaceName = lex.readToken();
	token = lex.readToken();
	
	if ( token.equals( "extends" ))
		{
		// Reads comma-separated superinterface names; the first token that is not a comma must be
		// the opening brace.
		do
			{
			String name = lex.readToken();
			extendsNames = (String[]) ArrayUtil.addElement( extendsNames, name );
			token = lex.readToken();
			}
		while ( token.equals( ",") );
		}
	
	if ( !token.equals( "{" ) )
		throw new IOException( "expected {" );

		
	//process methods
	lex.clearComment();
	token = lex.readToken();
	// Stops at the closing brace or at end of input.
	while ( token != null && !token.equals( "}" ) )
		{
		// Each member is read up to its semicolon. Members containing '=' are constant fields and
		// are skipped, though their comment is still cleared.
		String rest = lex.readToPattern( ";", Lex.CONSUME | Lex.INCLUDE );
		
		if ( rest.indexOf( '=' ) == -1 )
			{
			JavaMethod method = newJavaMethod( token + rest, lex.getComment() );
			methods = (JavaMethod[]) ArrayUtil.addElement( methods, method );
			}

		lex.clearComment();
		token = lex.readToken();
		}
	}


	
	/**
		Create java source method
	*/

JavaMethod newJavaMethod( String text, String comment ) throws IOException
	{
	Lex lex = new Lex( text, "(),;[]", Lex.SKIP_WHITESPACE );
	
	String token = lex.readToken();

	// Leading modifiers are skipped, so the next tokens are the return type and then the name.
	while ( token.equals( "public" ) || token.equals( "static" ) || token.equals( "final" ) ||token.equals( "abstract" ))
		token = lex.readToken();

	String returnType = readType( lex, token );
	String name = lex.readToken();

	String[] parameterTypes = new String[0];
	String[] parameterNames = new String[0];
	
	lex.readToken( "(" );
	token = lex.readToken();
	
	// Parameters are read as a type then a name, separated by commas, until the closing
	// parenthesis.
	while ( !token.equals( ")") )
		{
		parameterTypes = (String[]) ArrayUtil.addElement( parameterTypes, readType( lex, token ) );
		parameterNames = (String[]) ArrayUtil.addElement( parameterNames, lex.readToken() );
		token = lex.readToken();
		if ( token.equals( "," ) )
			token = lex.readToken();
		}

	token = lex.readToken();
	String[] exceptions = new String[0];
	// After the parameters there must be either a semicolon or a throws list.
	if ( !token.equals( ";" ))
		{
		if ( !token.equals( "throws" ) )
			throw new IOException( "expected ; or throws" );
		
		token = lex.readToken();			
		while ( !token.equals( ";" ))
			{
			exceptions = (String[]) ArrayUtil.addElement( exceptions, token );
			token = lex.readToken();			
			if ( token.equals( "," ))
				token = lex.readToken();
			}
		}

	JavaComment javaComment = newJavaComment( comment );
	return new JavaMethod( name, parameterTypes, parameterNames, returnType, exceptions, javaComment );
	}


	/**
		Read type
	*/

String readType( Lex lex, String prefix ) throws IOException
	{
	String token = prefix;
	// A final modifier on a parameter is dropped. Array brackets after the type are folded in,
	// e.g. "int [] []" gives "int[][]".
	if ( token.equals( "final" ) )
		token = lex.readToken();

	StringBuffer buffer = new StringBuffer();
	buffer.append( token );

	lex.skipWhitespace();
	
	int c = lex.peek();
	while ( c == '[' )
		{
		lex.read();
		lex.readToken( "]" );
		buffer.append( "[]" );
 		lex.skipWhitespace();
		c = lex.peek();
		}

	return buffer.toString();
	}
	
	
	/**
		Return new java comment
	*/

JavaComment newJavaComment( String comment ) throws IOException
	{
	JavaComment javaComment = new JavaComment();
	// An empty comment yields a JavaComment with no original, text or tags.
	if ( comment.length() == 0 )
		return javaComment;
	javaComment.original = comment;

	//parse the comment line by line into text and tags
	
	StringTokenizer tokens = new StringTokenizer( comment, "\n" );
	StringBuffer textBuffer = new StringBuffer();
	String tag = null;

	while ( tokens.hasMoreElements() )
		{
		String line = tokens.nextToken().trim();
		
		if ( line.startsWith( "//" ) )
			add( line.substring( 2 ).trim(), textBuffer );
		else
		if ( !line.startsWith( "*" ) || line.startsWith( "*/" ) )
			append( line, textBuffer );
		else
			{
			//lines starting with * have the first * stripped and the
			//rest of the line is concatenated to the previous line

			//if "@" is preceded only by whitespace then start a new tag
			
			int index = line.indexOf( '@', 1 );
			// A line starts a tag only when nothing but whitespace lies between the leading * and
			// '@', e.g. " * @param x the x" gives tag "param x" with text "the x".
			if ( index != -1 && line.substring( 1, index ).trim().length() == 0 )
				{
				//we have a tag - flush text buffer and start a new one for the tag
				flush( javaComment, textBuffer, tag );
				textBuffer = new StringBuffer();

				//string starts with * and then @
				Lex tagLex = new Lex( line.substring( index + 1 ));

				//read token
				tag = tagLex.readToken();
				// For param, throws and exception the next word is part of the key, so each
				// parameter or exception gets its own entry.
				if ( tag.equals( "param" ) )
					tag = tag + " " + tagLex.readToken();
				else
				if ( tag.equals( "throws" ) || tag.equals( "exception" ) )
					tag = tag + " " + tagLex.readToken();

				line = tagLex.readToPattern( "\n", Lex.CONSUME | Lex.EOF_OK ).trim();
				append( line, textBuffer );
				}
			else
				append( line.substring( 1 ).trim(), textBuffer );
			}
		}
	
	// Stores whatever text is still pending for the last tag, or the main text when there were no
	// tags.
	flush( javaComment, textBuffer, tag );
	return javaComment;
	}

	
	/**
		Add a new line of comment.
	*/

void add( String string, StringBuffer buffer )
	{
	if ( string.length() > 0 )
		{
		// Lines are joined with single spaces, so a multi-line comment becomes one line.
		if ( buffer.length() > 0 )
			buffer.append( ' ' );
		buffer.append( string );
		}
	}


	/**
		Append a /*..* / comment
	*/

void append( String string, StringBuffer buffer )
	{
	//strip off opening comment notation
	if ( string.startsWith( "/**" ) )
		string = string.substring( 3 ).trim();
	else
	if ( string.startsWith( "/*" ))
		string = string.substring( 2 ).trim();
	
	//strip off closing comment if present
	if ( string.endsWith( "*/" ))
		string = string.substring( 0, string.length() - 2 ).trim();

	//add the string to the buffer
	add( string, buffer );
	}



	/**
		Add comment to either tag hashtable, or it's the text comment
	*/

void flush( JavaComment javaComment, StringBuffer buffer, String tag )
	{
	// An empty buffer stores nothing. A repeated tag key replaces the earlier entry.
	if ( buffer.length() > 0 )
		{
		if ( tag != null )
			{
			if ( javaComment.tags == null )
				javaComment.tags = new Hashtable();
			javaComment.tags.put( tag, buffer.toString() );
			}
		else
			javaComment.text = buffer.toString();
		}
	}


	/**
		Return methods for this file
	*/

public JavaMethod[] getMethods()
	{
	return methods;	
	}

	/**
		Return name of interface
	*/

public String getInterfaceName()
	{
	return interfaceName;	
	}


	/**
		Return comment object
	*/

public JavaComment getComment()
	{
	return comment;
	}


	/**
		Return our java method matching the given reflective method
	*/

public JavaMethod getMethod( Method method )
	{
	// Returns the first matching method, or null when none matches.
	for ( int i=0; i<methods.length; i++ )
		if ( methods[ i ].matches( method ) )
			return methods[ i ];
		
	return null;
	}


	/**
		Get the Java definition for the given class
	*/

public static synchronized JavaInterface getInterface( Class _class )
	{
	// Synchronized so the lookup and the store happen together. Failures are cached as
	// NO_INTERFACE, so the source is read at most once per class and a later lookup still returns
	// null.
	JavaInterface javaInterface = (JavaInterface) classToJavaInterface.get( _class );
	if ( javaInterface != null )
		return javaInterface == NO_INTERFACE ? null : javaInterface;
		
	String source = getSource( _class );
	if ( source == null )
		{
		if ( Log.isLogging( SOURCE_EVENT ) )
			Log.log( SOURCE_EVENT, "could not find source for " + _class.getName() );
		}
	else
		{
		try
			{ 
			javaInterface = new JavaInterface( source );
			}
		catch ( Exception e )
			{
			if ( Log.isLogging( ERROR_EVENT ) )
				Log.log( ERROR_EVENT, "error parsing source of " + _class.getName() + " - " + e.toString() );
			}
		}
		
	if ( javaInterface == null )
		classToJavaInterface.put( _class, NO_INTERFACE );
	else
		classToJavaInterface.put( _class, javaInterface );

	return javaInterface;
	}


	/**
		Return the .java source of the given class from the classpath, or null
	*/

static String getSource( Class _class )
	{
	try
		{ 
		// The class name becomes an absolute resource path, e.g. a.b.Foo gives "/a/b/Foo.java".
		InputStream in = _class.getResourceAsStream( "/" + _class.getName().replace( '.', '/' ) + ".java" );
		if ( in == null )
			return null;
		// The bytes are decoded with the platform default charset; the stream is closed either way.
		try
			{
			return new String( Streams.readFully( in ) );
			}
		finally
			{
			in.close();
			}
		}
	catch ( Exception e )
		{
		// Any failure reading the source is treated as no source.
		e.printStackTrace();
		return null;
		}
	}

}
