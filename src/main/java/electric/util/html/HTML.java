/*
 * Builds HTML documents as trees of electric.xml elements, where each node is an HTML instance and
 * every helper attaches its result to the node it is called on. Tag helpers go through newHTML and
 * return the new child, so the caller's next calls fill that child. Attribute setters and the
 * form-input helpers return this, so calls chain on one element. document builds the
 * html/head/title/body skeleton and returns the body, and asString walks up to the root and
 * serializes the whole tree from any node in it.
 */
package electric.util.html;

import electric.xml.Attribute;
import electric.xml.Element;
import electric.xml.Parent;
import electric.xml.Text;

/**
 * Rapid HTML Generation API
 *
 */
public class HTML extends Element
{
	/**
	 * Tag names passed to newHTML and newElement; they are package-private and used only as
	 * element names, except COLS.
	 */
	static final String BODY = "body";
	static final String DIV = "div";
	static final String SPAN = "span";
	static final String H1 = "h1";
	static final String H2 = "h2";
	static final String H3 = "h3";
	static final String HEAD = "head";
	static final String HR = "hr";
	static final String HTML = "html";
	static final String TITLE = "title";
	static final String BR = "br";
	static final String CODE = "code";
	static final String P = "p";
	static final String PRE = "pre";
	static final String SUB = "sub";
	static final String SUP = "sup";
	static final String B = "b";
	static final String BIG = "big";
	static final String FONT = "font";
	static final String I = "i";
	static final String SMALL = "small";
	static final String TT = "tt";
	static final String U = "u";
	static final String DD = "dd";
	static final String DL = "dl";
	static final String DT = "dt";
	static final String LI = "li";
	static final String OL = "ol";
	static final String UL = "ul";
	static final String A = "a";
	static final String LINK = "link";
	/**
	 * Although grouped with the tags, COLS is only used as an attribute name, by cols() and
	 * textArea().
	 */
	static final String COLS = "cols";
	static final String TABLE = "table";
	static final String TD = "td";
	static final String TH = "th";
	static final String TR = "tr";
	static final String FRAME = "frame";
	static final String FRAMESET = "frameset";
	static final String IMG = "img";
	static final String STYLE = "style";
	static final String STYLECLASS = "class";
	static final String FORM = "form";
	static final String INPUT = "input";
	static final String OPTION = "option";
	static final String SELECT = "select";
	static final String TEXTAREA = "textarea";

	/**
	 * Attribute names used with setAttribute and newAttribute; STRIKE is the exception, since
	 * strike() uses it as an element name.
	 */
	static final String ACTION = "action";
	static final String ALIGN = "align";
	static final String ALINK = "alink";
	static final String ALT = "alt";
	static final String BACKGROUND = "background";
	static final String BGCOLOR = "bgcolor";
	static final String BORDER = "border";
	static final String CELLSPACING = "cellspacing";
	static final String CELLPADDING = "cellpadding";
	static final String CENTER = "center";
	static final String CHECKED = "checked";
	static final String COLOR = "color";
	static final String COLSPAN = "colspan";
	static final String FACE = "face";
	static final String HREF = "href";
	static final String HSPACE = "hspace";
	static final String MAXLENGTH = "maxlength";
	static final String METHOD = "method";
	static final String MULTIPLE = "multiple";
	static final String NAME = "name";
	static final String REL = "rel";
	static final String ROWS = "rows";
	static final String ROWSPAN = "rowspan";
	static final String SELECTED = "selected";
	static final String SIZE = "size";
	static final String SRC = "src";
	static final String STRIKE = "strike";
	static final String TARGET = "target";
	/**
	 * TEXT is the attribute that textColor sets, for the body's text colour.
	 */
	static final String TEXT = "text";
	static final String TYPE = "type";
	static final String VALIGN = "valign";
	static final String VALUE = "value";
	static final String VLINK = "vlink";
	static final String VSPACE = "vspace";
	static final String WIDTH = "width";

	/**
	 * Public colour names that callers can pass to backgroundColor, textColor, fontColor and the
	 * link colour setters.
	 */
	public static final String BLACK = "black";
	public static final String WHITE = "white";
	public static final String RED = "red";
	public static final String GREEN = "green";
	public static final String BLUE = "blue";
	public static final String YELLOW = "yellow";
	public static final String AQUA = "aqua";
	public static final String FUCHSIA = "fuchsia";
	public static final String GRAY = "gray";
	public static final String LIME = "lime";
	public static final String MAROON = "maroon";
	public static final String PURPLE = "purple";
	public static final String NAVY = "navy";
	public static final String OLIVE = "olive";
	public static final String SILVER = "silver";
	public static final String TEAL = "teal";



/**
 * Creates a node without setting a name, so whatever name it has comes from Element's own
 * no-argument constructor.
 */
public HTML()
	{
	}


public HTML( String name )
	{
	super( name );
	}


/**
 * Puts the title under head and head before body under html, so the output order is head then
 * body; head is a plain Element, but the returned body is an HTML.
 */
public static HTML document( String title )
	{
	//<head>
	Element head = new Element();
	head.setName( HEAD);

	Element elementTitle = new HTML( TITLE );
	elementTitle.setText( title );
	head.addChild( elementTitle );
	
	//<html>
	Parent html = new HTML( HTML );
	html.addChild( head );
	
	//<body>
	HTML body = new HTML( BODY );
	html.addChild( body );
	
	// Returns the body rather than the html root so that content goes straight into the page; for
	// example, document("Report").paragraph().text("hi").asString() prints the full html tree
	// because asString starts from the root.
	return body;
	}


public HTML body()
	{
	return newHTML( BODY );
	}


public HTML division()
	{
	return newHTML( DIV );
	}


public HTML span()
	{
	return newHTML( SPAN );
	}


/**
 * Builds the tag name from the number without a range check: level 2 gives "h2", and level 0 gives
 * "h0".
 */
public HTML heading( int level )
	{
	return newHTML( "h".concat( String.valueOf( level )) );
	}


public HTML head()
	{
	return newHTML( HEAD );
	}


/**
 * Uses newElement, so it returns this parent rather than the new hr, which keeps chaining on the
 * enclosing element; newline() does the same for br.
 */
public HTML ruler()
	{
	return newElement( HR );
	}


public HTML html()
	{
	return newHTML( HTML );
	}


public HTML title()
	{
	return newHTML( TITLE );
	}


public HTML newline()
	{
	return newElement( BR );
	}


public HTML code()
	{
	return newHTML( CODE );
	}


public HTML paragraph()
	{
	return newHTML( P );
	}


public HTML preformatted()
	{
	return newHTML( PRE );
	}


public HTML subscript()
	{
	return newHTML( SUB );
	}


public HTML superscript()
	{
	return newHTML( SUP );
	}


public HTML bold()
	{
	return newHTML( B );
	}


public HTML big()
	{
	return newHTML( BIG );
	}


public HTML font()
	{
	return newHTML( FONT );
	}


public HTML italic()
	{
	return newHTML( I );
	}


public HTML small()
	{
	return newHTML( SMALL );
	}


public HTML typewriter()
	{
	return newHTML( TT );
	}


public HTML underline()
	{
	return newHTML( U );
	}


public HTML bulletList()
	{
	return newHTML( UL );
	}


public HTML numberList()
	{
	return newHTML( OL );
	}


public HTML item()
	{
	return newHTML( LI );
	}


public HTML definitionList()
	{
	return newHTML( DL );
	}


public HTML definitionKey()
	{
	return newHTML( DT );
	}


public HTML definitionValue()
	{
	return newHTML( DD );
	}


/**
 * Sets href through an Attribute that is flagged raw, unlike the attributes set elsewhere. The
 * method returns the new anchor so the caller can add the link text inside it.
 */
public HTML link( String link )
	{
	HTML elementLink = new HTML( A );
	Attribute href = new Attribute( HREF, link );
	href.setRaw( true );
	elementLink.setAttribute( href );
	addChild( elementLink );
	return elementLink;
	}


public HTML table()
	{
	return newHTML( TABLE );
	}


/**
 * Sets an attribute on this element instead of creating a child element.
 */
public HTML cols( String cols )
	{
	return newAttribute( COLS, cols );
	}


public HTML cell()
	{
	return newHTML( TD );
	}


public HTML cellHeading()
	{
	return newHTML( TH );
	}


public HTML row()
	{
	return newHTML( TR );
	}


public HTML frameset()
	{
	return newHTML( FRAMESET );
	}


public HTML frame()
	{
	return newHTML( FRAME );
	}


/**
 * Returns the new img so source(), alt() and the spacing setters can be chained onto it.
 */
public HTML image()
	{
	return newHTML( IMG );
	}


public HTML style()
	{
	return newHTML( STYLE );
	}


public HTML styleclass( String name )
	{
	return newAttribute( STYLECLASS, name );
	}


/**
 * Returns the new form rather than this, so the input helpers that follow are placed inside the
 * form.
 */
public HTML form( String method, String action )
	{
	HTML form = new HTML( FORM );
	
	form.setAttribute( METHOD, method );
	form.setAttribute( ACTION, action );
	
	addChild( form );
	return form;
	}


/**
 * Returns this, which is the container, not the input, so several inputs can be chained onto one
 * form, for example form.hidden("id","7").submit("Send").
 */
public HTML hidden( String name, String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "hidden" );
	element.setAttribute( NAME, name );
	element.setAttribute( VALUE, value );
	
	addChild( element );
	return this;
	}


public HTML submit( String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "submit" );
	element.setAttribute( VALUE, value );
	
	addChild( element );
	return this;
	}


public HTML button( String src )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "image" );
	element.setAttribute( SRC, src );
	
	addChild( element );
	return this;
	}


public HTML reset( String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "reset" );
	element.setAttribute( VALUE, value );
	
	addChild( element );
	return this;
	}


/**
 * Adds the option to this element, so call it on the select returned by dropMenu or scrollMenu.
 * The selected attribute is written only when the flag is true.
 */
public HTML option( String value, boolean selected, String label )
	{
	Element element = new HTML( OPTION );
	element.setText( label );
	element.setAttribute( VALUE, value );
	
	if ( selected )
		element.setAttribute( SELECTED, "selected" );
	addChild( element );
	
	return this;
	}


/**
 * The int arguments become decimal strings, so size 20 and maxlength 40 give size="20"
 * maxlength="40".
 */
public HTML textBox( String name, int size, int maxlength, String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "text" );
	element.setAttribute( NAME, name );
	element.setAttribute( VALUE, value );

	element.setAttribute( SIZE, Integer.toString( size ) );
	element.setAttribute( MAXLENGTH, Integer.toString( maxlength ) );
	
	addChild( element );
	return this;
	}


public HTML checkbox( String name, boolean checked, String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "checkbox" );
	element.setAttribute( NAME, name );
	element.setAttribute( VALUE, value );

	if ( checked )
		element.setAttribute( CHECKED, "checked" );
	
	addChild( element );
	return this;
	}


public HTML radio( String name, boolean checked, String value )
	{
	Element element = new HTML( INPUT );
	element.setAttribute( TYPE, "radio" );
	element.setAttribute( NAME, name );
	element.setAttribute( VALUE, value );

	if ( checked )
		element.setAttribute( CHECKED, "checked" );
	
	addChild( element );
	return this;
	}


/**
 * Returns the textarea itself so the caller can add its initial content with text().
 */
public HTML textArea( String name, int rows, int cols )
	{
	HTML element = new HTML( TEXTAREA );
	element.setAttribute( NAME, name );
	element.setAttribute( ROWS, Integer.toString( rows ) );
	element.setAttribute( COLS, Integer.toString( cols ) );
	
	addChild( element );
	return element;
	}


public HTML dropMenu( String name )
	{
	HTML element = new HTML( SELECT );
	element.setAttribute( NAME, name );
	
	addChild( element );
	return element;
	}


/**
 * The rows argument is written as the select's size attribute, and multiple is added only when the
 * flag is true.
 */
public HTML scrollMenu( String name, int rows, boolean multiple )
	{
	HTML element = new HTML( SELECT );
	element.setAttribute( NAME, name );
	element.setAttribute( SIZE, Integer.toString( rows ) );
	if ( multiple )
		element.setAttribute( MULTIPLE, "multiple" );
	
	addChild( element );
	return element;
	}


/**
	converts this object into an HTML document string
*/

public String asString()
	{
	// Starts from getRoot(), so calling this on the body returned by document() still serializes
	// the enclosing html element.
	return getRoot().toString( -1 );
	}


public HTML backgroundColor( String value )
	{
	return newAttribute( BGCOLOR, value );
	}


public HTML textColor( String value )
	{
	return newAttribute( TEXT, value );
	}


public HTML linkColor( String value )
	{
	return newAttribute( LINK, value );
	}


public HTML vlinkColor( String value )
	{
	return newAttribute( VLINK, value );
	}


public HTML alinkColor( String value )
	{
	return newAttribute( ALINK, value );
	}


public HTML backgroundImage( String value )
	{
	return newAttribute( BACKGROUND, value );
	}


/**
 * Wraps the string in a Text node flagged raw before adding it, whereas text() adds the string as
 * ordinary text; both return this.
 */
public HTML raw( String text )
	{
	Text raw = new Text( text );
	raw.setRaw( true );
	
	addText( raw );
	return this;
	}


public HTML text( String text )
	{
	addText( text );
	return this;
	}


public HTML fontColor( String value )
	{
	return newAttribute( COLOR, value );
	}


/**
 * Converts the int with Integer.toString, so fontSize(3) sets size="3".
 */
public HTML fontSize( int value )
	{
	return newAttribute( SIZE, Integer.toString( value ) );
	}


public HTML fontFace( String value )
	{
	return newAttribute( FACE, value );
	}


public HTML strike()
	{
	return newHTML( STRIKE );
	}


public HTML align( String align )
	{
	return newAttribute( ALIGN, align );
	}


public HTML valign( String valign )
	{
	return newAttribute( VALIGN, valign );
	}


/**
 * Adds a link element with rel="stylesheet" to this node, normally the head, and returns the link.
 */
public HTML stylesheet( String href )
	{
	HTML element = new HTML( LINK );
	element.setAttribute( REL, "stylesheet" );
	element.setAttribute( HREF, href );
	
	addChild( element );
	return element;
	}


public HTML source( String value )
	{
	return newAttribute( SRC, value );
	}


public HTML alt( String value )
	{
	return newAttribute( ALT, value );
	}


public HTML verticalSpace( String value )
	{
	return newAttribute( VSPACE, value );
	}


public HTML horizontalSpace( String value )
	{
	return newAttribute( HSPACE, value );
	}


public HTML border( String value )
	{
	return newAttribute( BORDER, value );
	}


public HTML cellSpacing( String value )
	{
	return newAttribute( CELLSPACING, value );
	}


public HTML cellPadding( String value )
	{
	return newAttribute( CELLPADDING, value );
	}


public HTML width( String value )
	{
	return newAttribute( WIDTH, value );
	}


public HTML rowSpan( String value )
	{
	return newAttribute( ROWSPAN, value );
	}


public HTML colSpan( String value )
	{
	return newAttribute( COLSPAN, value );
	}


public HTML rows( String value )
	{
	return newAttribute( ROWS, value );
	}


public HTML name( String value )
	{
	return newAttribute( NAME, value );
	}
	

public HTML target( String value )
	{
	return newAttribute( TARGET, value );
	}
	


/**
 * Core of every tag helper: children are appended in call order, and the child is returned so that
 * nesting follows the chain of calls.
 */
HTML newHTML( String name )
	{
	HTML element = new HTML( name );
	addChild( element );
	return element;
	}


/**
 * Shared by all attribute setters: it sets the attribute on this node and returns this, so several
 * attributes chain on one element.
 */
HTML newAttribute( String name, String value )
	{
	setAttribute( name, value );
	return this;
	}


/**
 * Adds a child holding the given text and returns this parent rather than the child.
 */
HTML newElement( String name, String text )
	{
	addChild( new HTML( name ).setText( text ) );
	return this;
	}


/**
 * Adds an empty child and returns this parent; ruler() and newline() use it for elements that hold
 * no content.
 */
HTML newElement( String name )
	{
	addChild( new HTML( name ) );
	return this;
	}
}
