/*
 * Represents the xml processing instruction. Its content is either built from a version and an
 * encoding, or given ready-made with or without the surrounding <?xml and ?> markers.
 */
package electric.xml;

/**
 * The XML declaration, e.g. &lt;?xml version="1.0" encoding="UTF-8"?&gt;.
 */
public class XMLDecl extends Instruction
{
  /**
   * Takes a whole declaration such as Document.DECLARATION, or only its content.
   */
  public XMLDecl( String declaration )
  {
    super( "xml", strip( declaration.trim() ) );
  }


  public XMLDecl( String version, String encoding )
  {
    super( "xml", "version=\"" + version + "\" encoding=\"" + encoding + "\"" );
  }


  Child copy()
  {
    return new XMLDecl( content );
  }


  private static String strip( String declaration )
  {
    // A string that lacks either marker is used as the content unchanged.
    if( declaration.startsWith( "<?xml" ) && declaration.endsWith( "?>" ) )
      return declaration.substring( 5, declaration.length() - 2 ).trim();

    return declaration;
  }
}
