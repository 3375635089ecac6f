/*
 * Holds a document type's name and external id text and writes them back as a DOCTYPE declaration,
 * ignoring indentation.
 */
package electric.xml;

/**
 * A document type declaration. The external DTD is never fetched and an internal subset is not kept.
 */
public class DocType extends Child
{
  public DocType( String name )
  {
    this.name = name;
  }


  /**
   * Sets the verbatim external id, e.g. PUBLIC "-//WAPFORUM//DTD WML 1.1//EN" "http://...".
   */
  public void setExternalId( String externalId )
  {
    this.externalId = externalId;
  }


  void write( StringBuffer buffer, int indent, int level )
  {
    buffer.append( "<!DOCTYPE " ).append( name );

    // A null or empty external id writes just the name, so no stray space appears before the
    // closing bracket.
    if( externalId != null && externalId.length() > 0 )
      buffer.append( ' ' ).append( externalId );

    buffer.append( '>' );
  }


  Child copy()
  {
    DocType copy = new DocType( name );
    copy.externalId = externalId;
    return copy;
  }

  String name;
  String externalId;
}
