/*
 * Builds WML card documents through chained calls on an Element subclass. newDocument makes a
 * Document that holds an XML declaration, the WML doctype and a root wml element, and it returns
 * that root. Builders such as card, paragraph, select or go add a new child and return that child,
 * so later calls nest inside it. The attribute setters id, title and align, plus text and newline,
 * return the same element, so later calls keep adding at this level. asString serializes the whole
 * owning document.
 */
package electric.util.wml;

import electric.xml.DocType;
import electric.xml.Document;
import electric.xml.Element;
import electric.xml.Instruction;
import electric.xml.Parent;

public class WML extends Element
{
	static final String CARD       	= "card";
	static final String HEAD       	= "head";
	static final String META       	= "meta";
	static final String WML        	= "wml";
	
	static final String BREAK                 = "br";
	static final String PARAGRAPH             = "p";
	static final String PREFORMATTED          = "pre";
	static final String BOLD                  = "b";
	static final String BIG                   = "big";
	static final String EMPHASIZED            = "em";
	static final String ITALIC                = "i";
	static final String SMALL                 = "small";
	static final String STRONG                = "strong";
	static final String UNDERLINE             = "u";
	static final String ANCHOR                = "anchor";
	static final String TABLE                 = "table";
	static final String TABLE_CELL            = "td";
	static final String TABLE_ROW             = "tr";
	static final String IMAGE                 = "img";
	static final String FIELD_SET             = "fieldset";
	static final String INPUT                 = "input";
	static final String OPTION                = "option";
	static final String OPTION_GROUP          = "optgroup";
	static final String SELECT                = "select";
	
	static final String ACCESS            = "access";
	static final String DO                = "do";
	static final String GO                = "go";
	static final String NO_OP             = "noop";
	static final String POSTFIELD         = "postfield";
	static final String PREV              = "prev";
	static final String ON_EVENT          = "onevent";
	static final String REFRESH   		  = "refresh";
	static final String SET_VAR           = "setvar";
	static final String TEMPLATE		  = "template";
	static final String TIMER             = "timer";
	
	static final String ALIGN     = "align";
	static final String ID        = "id";
	static final String HREF      = "href";
	static final String NAME      = "name";
	static final String TITLE     = "title";
	static final String TYPE      = "type";
	static final String VALUE     = "value";
		
	
	/**
	 * VERSION and DOCTYPE are single shared instances, added to every document that newDocument
	 * creates.
	 */
	static final Instruction VERSION = new Instruction( "xml", "version=\"1.0\"" );
	static DocType DOCTYPE = new DocType( "wml" );
	static
	{
		// Gives the doctype the public identifier of the WML 1.1 DTD.
		DOCTYPE.setExternalId( "PUBLIC \"-//WAPFORUM//DTD WML 1.1//EN\" \"http://www.wapforum.org/DTD/wml_1.1.xml\"" );		
	}


	public WML()
	{
	}
	
	
	public WML( String name )
	{
		super( name );
	}
	
	
	public static WML newDocument()
	{
		Parent doc = new Document();	
		
		doc.addChild( VERSION );
		doc.addChild( DOCTYPE );
		
		// Inside this class the bare name WML in an expression is the string field, so the root
		// element is named wml.
		WML wml = new WML( WML );
		
		doc.addChild( wml );
		
		// Returns the root element rather than the Document; asString reaches the document through
		// getDocument.
		return wml;
	}
	
	
	public WML card( String id )
	{
		// The card is appended as a child of this element and returned, so the calls that follow
		// build inside the card.
		WML card = newWML( CARD );
		
		card.setAttribute( ID, id );
		
		return card;
	}


	public WML id( String id )
	{
		return newAttribute( ID, id );
	}
	

	public WML title( String title )
	{
		return newAttribute( TITLE, title );
	}
	
	
	public WML head()
	{
		return newWML( HEAD );
	}


	public WML meta()
	{
		return newWML( META );
	}
	
	
	public WML wml()
	{
		return newWML( WML );
	}
	
	
	public WML newline()
	{
		// Unlike most builders, this returns this element, not the br child, so the chain goes on
		// at the same level.
		return newElement( BREAK );
	}
	
	
	public WML paragraph()
	{
		return newWML( PARAGRAPH );
	}
	
	
	public WML preformatted()
	{
		return newWML( PREFORMATTED );
	}


	public WML bold()
	{
		return newWML( BOLD );
	}
	
	
	public WML big()
	{
		return newWML( BIG );
	}


	public WML emphasized()
	{
		return newWML( EMPHASIZED );
	}


	public WML italic()
	{
		return newWML( ITALIC );
	}


	public WML small()
	{
		return newWML( SMALL );
	}


	public WML strong()
	{
		return newWML( STRONG );
	}


	public WML underline()
	{
		return newWML( UNDERLINE );
	}


	public WML select( String name )
	{
		WML select = newWML( SELECT );
		
		select.setAttribute( NAME, name );
		
		return select;
	}


	public WML option( String value )
	{
		WML option = newWML( OPTION );
		
		option.setAttribute( VALUE, value );
		
		return option;
	}


	public WML when( String type )
	{
		// when adds a do element whose type attribute holds the given value.
		WML when = newWML( DO );
		
		when.setAttribute( TYPE, type );
		
		return when;
	}


	public WML go( String href )
	{
		WML go = newWML( GO );
		
		go.setAttribute( HREF, href );
		
		return go;
	}


	public WML align( String alignment )
	{
		return newAttribute( ALIGN, alignment );
	}
	

	public WML text( String text )
	{
		addText( text );
		
		return this;
	}
	
	
	public String asString()
	{
		return getDocument().toString( -1 );
	}
	
	
	/**
	 * Creates a child with the given tag, appends it after any existing children, and returns the
	 * child.
	 */
	WML newWML( String name )
	{
		WML wml = new WML( name );
		
		addChild( wml );
		
		return wml;
	}


	/**
	 * Sets or overwrites the attribute on this element and returns this element so calls can be
	 * chained.
	 */
	WML newAttribute( String name, String value )
	{
		setAttribute( name, value );
		
		return this;
	}


	/**
	 * Appends an empty child but returns this element, for tags such as br that take no content.
	 */
	WML newElement( String name )
	{
		addChild( new WML( name ) );
		
		return this;
	}



}
