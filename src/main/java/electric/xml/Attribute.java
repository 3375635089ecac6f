/*
 * Holds an attribute's name split into prefix and local name, its value, and whether the value is
 * written unescaped.
 */
package electric.xml;

/**
 * An attribute or namespace declaration of an element. The name may be qualified, e.g.
 * "xsi:type" or "xmlns:soap".
 */
public class Attribute
{
  public Attribute( String name, String value )
  {
    // Splits at the first colon, e.g. "xmlns:soap" gives prefix "xmlns" and name "soap"; with no
    // colon the prefix stays null.
    int colon = name.indexOf( ':' );

    if( colon >= 0 )
    {
      this.prefix = name.substring( 0, colon );
      name = name.substring( colon + 1 );
    }

    this.name = name;
    this.value = value;
  }


  public String getValue()
  {
    return value;
  }


  /**
   * A raw value is written without escaping, e.g. an href holding a query string with '&'.
   */
  public void setRaw( boolean raw )
  {
    this.raw = raw;
  }


  String getQName()
  {
    return (prefix == null ? name : prefix + ":" + name);
  }


  /**
   * Returns the prefix this attribute declares ("" for the default namespace), or null when it
   * declares none.
   */
  String getDeclaredPrefix()
  {
    // E.g. "xmlns" gives "", "xmlns:soap" gives "soap", and "xsi:type" or "id" give null.
    if( prefix == null )
      return (name.equals( "xmlns" ) ? "" : null);

    return (prefix.equals( "xmlns" ) ? name : null);
  }


  void write( StringBuffer buffer )
  {
    buffer.append( ' ' ).append( getQName() ).append( "=\"" );

    if( raw )
      buffer.append( value );
    else
      Text.escape( buffer, value, true );

    buffer.append( '"' );
  }


  Attribute copy()
  {
    // Built from the qualified name so the copy splits it the same way; the raw flag is carried
    // over.
    Attribute copy = new Attribute( getQName(), value );
    copy.raw = raw;
    return copy;
  }

  String prefix;
  String name;
  String value;
  boolean raw;
}
