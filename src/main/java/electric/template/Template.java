/*
 * Splits the page into parts at construction: literal text, parameter names and method calls. Each
 * call's method and target are bound during parsing through the owner's tag declarations.
 * Rendering walks the parts in order, evaluates each recursively and appends the non-null values.
 * A page is parsed once, then copied for each request; the copy shares the parts and gets its own
 * parameters from setParameters before asString.
 */
package electric.template;

import electric.util.FastReader;
import electric.util.reflect.Reflect;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletException;

/**
 * A template is one parsed ESP page. Its text is written as is, except for these tags:
 * <ul>
 * <li><code>&lt;%@ tags electric.console.Viewer %&gt;</code> declares every public method of
 * the class as a tag.
 * <li><code>&lt;%= name %&gt;</code> writes the request parameter <code>name</code>, or nothing
 * if it is missing.
 * <li><code>&lt;%= name( url, "none", other( x ) ) %&gt;</code> calls the method of the tag
 * <code>name</code> with the arguments converted to its parameter types, and writes its result.
 * An argument is a request parameter, a quoted string or another call.
 * </ul>
 * 
 */
public class Template
{
	/**
	 * Parses the page text read from source.
	 */
	public Template( Templates owner, FastReader source ) throws IOException
	{
		this.owner = owner;
		StringBuffer buffer = new StringBuffer();

		for ( int c = source.read(); c != -1; c = source.read() )
			buffer.append( (char) c );

		String text = buffer.toString();
		Vector list = new Vector();

		for ( int at = 0; at < text.length(); )
		{
			// For "a<%= x %>b" the tag starts at 1, giving the text part "a", and ends at 7,
			// giving the tag "= x". at then becomes 9, no further tag is found, and "b" is the
			// last text part.
			int start = text.indexOf( "<%", at );

			if ( start == -1 )
				start = text.length();

			if ( start > at )
				list.addElement( new Part( text.substring( at, start ) ) );

			if ( start == text.length() )
				break;

			int end = text.indexOf( "%>", start );

			if ( end == -1 )
				throw new IOException( "missing %> after " + text.substring( start ) );

			// The inner text is trimmed, so "<%= x %>" and "<%=x%>" parse the same.
			String tag = text.substring( start + 2, end ).trim();

			// Declarations produce no part and run during the scan, so a tag declared earlier in
			// the page is known to calls parsed later.
			if ( tag.startsWith( "@" ) )
				declare( tag.substring( 1 ).trim() );
			else if ( tag.startsWith( "=" ) )
				list.addElement( parse( tag.substring( 1 ) ) );
			else
				throw new IOException( "unknown tag <%" + tag + "%>" );

			at = end + 2;
		}

		parts = new Part[ list.size() ];
		list.copyInto( parts );
	}

	/**
	 * A copy for one request: the parsed parts are shared, the parameters are not.
	 */
	public Template( Template prototype ) throws IOException
	{
		owner = prototype.owner;
		// Parts, including the resolved call targets, are shared and never changed after parsing.
		// The parameters stay empty until setParameters is called.
		parts = prototype.parts;
		// Copied so the copy reports when the page was parsed rather than when it was copied.
		created = prototype.created;
	}

	/**
	 * Sets the request parameters, a mapping of names to values.
	 */
	public void setParameters( Hashtable params )
	{
		parameters = params;
	}

	/**
	 * Renders the page. A RedirectException thrown by a tag is passed on.
	 */
	public String asString() throws IOException, ServletException
	{
		StringBuffer buffer = new StringBuffer();

		for ( int i = 0; i < parts.length; i++ )
		{
			Object value = value( parts[ i ] );

			// A missing parameter or a null result writes nothing.
			if ( value != null )
				buffer.append( value );
		}

		return buffer.toString();
	}

	/**
	 * Handles <%@ tags className %>: the public methods of the class become tags.
	 */
	void declare( String declaration ) throws IOException
	{
		if ( !declaration.startsWith( "tags " ) )
			throw new IOException( "unknown declaration <%@" + declaration + "%>" );

		owner.scanTags( forName( declaration.substring( 5 ).trim() ) );
	}

	/**
	 * Parses the expression of a <%= %> tag.
	 */
	Part parse( String expression ) throws IOException
	{
		StreamTokenizer in = new StreamTokenizer( new StringReader( expression ) );
		// resetSyntax makes every character ordinary. Then letters, digits and underscore form
		// words, control characters and space separate tokens, and double quotes delimit strings;
		// any other punctuation is a single token.
		in.resetSyntax();
		in.wordChars( 'a', 'z' );
		in.wordChars( 'A', 'Z' );
		in.wordChars( '0', '9' );
		in.wordChars( '_', '_' );
		in.whitespaceChars( 0, ' ' );
		in.quoteChar( '"' );
		Part part = parse( in, expression );

		// One expression must use up the whole tag: in "a.b" the word a is parsed and the leftover
		// '.' fails here.
		if ( in.nextToken() != StreamTokenizer.TT_EOF )
			throw new IOException( "unexpected text in <%=" + expression + "%>" );

		return part;
	}

	Part parse( StreamTokenizer in, String expression ) throws IOException
	{
		if ( in.nextToken() == '"' )
			return new Part( in.sval );

		if ( in.ttype != StreamTokenizer.TT_WORD )
			throw new IOException( "name expected in <%=" + expression + "%>" );

		Part part = new Part( null );
		part.name = in.sval;

		// A word not followed by '(' names a request parameter; the token read ahead is pushed
		// back.
		if ( in.nextToken() != '(' )
		{
			in.pushBack();
			return part;
		}

		Vector args = new Vector();

		// An empty list, as in f(), gives zero arguments.
		if ( in.nextToken() != ')' )
		{
			in.pushBack();

			// Arguments are parsed recursively, so each one can itself be a call.
			do
				args.addElement( parse( in, expression ) );
			while ( in.nextToken() == ',' );

			if ( in.ttype != ')' )
				throw new IOException( "missing ) in <%=" + expression + "%>" );
		}

		part.args = new Part[ args.size() ];
		args.copyInto( part.args );
		resolve( part );
		return part;
	}

	/**
	 * Finds the method of a call from its tag declaration and number of arguments.
	 */
	void resolve( Part part ) throws IOException
	{
		TagDeclaration declaration = (TagDeclaration) owner.getAttribute( "tag " + part.name );

		if ( declaration == null )
			throw new IOException( "no tag named " + part.name );

		Class c = forName( declaration.className );
		Method[] methods = c.getMethods();

		// Matching is by name and parameter count only; when several overloads share a count, the
		// last one in getMethods order wins.
		for ( int i = 0; i < methods.length; i++ )
			if ( methods[ i ].getName().equals( part.name ) && methods[ i ].getParameterTypes().length == part.args.length )
				part.method = methods[ i ];

		if ( part.method == null )
			throw new IOException( "no method " + part.name + " with " + part.args.length + " arguments in " + c.getName() );

		if ( !Modifier.isStatic( part.method.getModifiers() ) )
		{
			try
			{
				// Static methods keep a null target. Otherwise the target is fetched once here and
				// stored in the part.
				part.target = declaration.object != null ? declaration.object : owner.getObject( c );
			}
			catch ( Exception e )
			{
				throw new IOException( "cannot create " + c.getName() + ": " + e );
			}
		}
	}

	/**
	 * Returns the value of a part: its text, the parameter it names or the result of its call.
	 */
	Object value( Part part ) throws IOException, ServletException
	{
		if ( part.name == null )
			return part.text;

		// A missing parameter yields null, which asString skips but a call receives as its
		// argument.
		if ( part.method == null )
			return parameters.get( part.name );

		Class[] types = part.method.getParameterTypes();
		Object[] args = new Object[ types.length ];

		for ( int i = 0; i < args.length; i++ )
			args[ i ] = value( part.args[ i ] );

		try
		{
			// Only strings are converted. A nested call's result is passed as it is and must
			// already fit the parameter type, or the failure surfaces as a ServletException.
			for ( int i = 0; i < args.length; i++ )
				if ( args[ i ] instanceof String )
					args[ i ] = Reflect.valueOf( (String) args[ i ], types[ i ] );

			return part.method.invoke( part.target, args );
		}
		catch ( InvocationTargetException e )
		{
			// a RedirectException is an IOException and reaches ESPServlet this way
			Throwable cause = e.getTargetException();

			if ( cause instanceof IOException )
				throw (IOException) cause;

			throw new ServletException( part.name + ": " + cause );
		}
		catch ( Exception e )
		{
			throw new ServletException( part.name + ": " + e );
		}
	}

	/**
	 * Turns a missing class into the same IOException that the other parse errors use.
	 */
	static Class forName( String name ) throws IOException
	{
		try
		{
			return Class.forName( name );
		}
		catch ( ClassNotFoundException e )
		{
			throw new IOException( "cannot find class " + name );
		}
	}

	/**
	 * One piece of a page: text (name null), a parameter (method null) or a call.
	 */
	static final class Part
	{
		Part( String text )
		{
			this.text = text;
		}

		String text;
		String name;
		Method method;
		/**
		 * The object a non-static method is called on; it is null for static methods.
		 */
		Object target;
		Part[] args;
	}

		// the time this template was parsed, compared with the file's time by Templates
	long created = System.currentTimeMillis();
	Templates owner;
	Part[] parts;
	Hashtable parameters = new Hashtable();
}
