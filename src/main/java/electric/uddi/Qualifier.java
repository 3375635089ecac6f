/*
 * Carries the search options of a UDDI find call: exact and case-sensitive name matching, name and
 * date sort directions, and a row limit. write turns the options that were set into a maxRows
 * attribute and findQualifier strings inside a findQualifiers element, and read parses that same
 * form back into the fields. hasQualifier lets a caller test whether an element carries any
 * options before reading it. Default values mean no option and are never written.
 */
package electric.uddi;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Qualifier implements ISerializable
{
    //sort directions
    public static final int NONE = 0;
    public static final int ASCENDING = 1;
    public static final int DESCENDING = 2;
    /**
     * Indexed by NONE, ASCENDING and DESCENDING, so toString needs each sort direction to be 0, 1
     * or 2; the setters accept any int, and any other value makes toString throw
     * ArrayIndexOutOfBoundsException.
     */
    static final String directions[] =  { "none", "ascending", "descending" };


    //strings used for parsing qualifier requests
    static final String EXACT_NAME_MATCH = "exactNameMatch";
    static final String CASE_SENSITIVE_MATCH = "caseSensitiveMatch";
    static final String SORT_BY_NAME_ASCENDING = "sortByNameAsc";
    static final String SORT_BY_NAME_DESCENDING = "sortByNameDesc";
    static final String SORT_BY_DATE_ASCENDING = "sortByDateAsc";
    static final String SORT_BY_DATE_DESCENDING = "sortByDateDesc";
    static final String FIND_QUALIFIER= "findQualifier";
    static final String FIND_QUALIFIERS= "findQualifiers";


    //--------------------------------------------------
    boolean exactNameMatch = false;
    boolean caseSensitiveMatch = false;
    int nameSortDirection = NONE;
    int dateSortDirection = NONE;
    /**
     * Integer.MAX_VALUE stands for no row limit and is never written out.
     */
    int maxRows = Integer.MAX_VALUE;

    public Qualifier()
    {
    }

    //--------------------------------------------------
    public String toString(){
	return "Qualifier( "+
	    "exact-name="+exactNameMatch+
	    ", case-sensitive="+caseSensitiveMatch+
	    ", name-sort="+ directions[nameSortDirection] +
	    ", date-sort="+ directions[dateSortDirection]+
	    ", max-rows="+maxRows+
	    " )";
    }

    //----------------------------------------------------

    public void setExactNameMatch( boolean enm){
	exactNameMatch = enm;
    }
    
    public boolean getExactNameMatch(){
	return exactNameMatch;
    }

    public void setCaseSensitiveMatch( boolean csm){
	caseSensitiveMatch = csm;
    }

    public boolean getCaseSensitiveMatch(){
	return caseSensitiveMatch;
    }

    public void setNameSortDirection( int sortDirection ){
	nameSortDirection = sortDirection;
    }

    public int getNameSortDirection(){
	return nameSortDirection;
    }

    public void setDateSortDirection( int sortDirection ){
	dateSortDirection = sortDirection;
    }

    public int getDateSortDirection(){
	return dateSortDirection;
    }

    public void setMaxRows( int mr ) {
	maxRows = mr;
    }

    public int getMaxRows(){
	return maxRows;
    }
    
    //--------------------------------------------------
     public void write( IWriter writer )
	throws IOException 
    {
       // Only a limit that was set is sent; the default adds no maxRows attribute.
       if ( maxRows != Integer.MAX_VALUE ){
	    writer.writeAttribute( "maxRows", Integer.toString( maxRows ));
	}
       // The findQualifiers element is written only when at least one option differs from its
       // default, so a fresh Qualifier writes nothing at all.
       if ( exactNameMatch || caseSensitiveMatch ||
	    nameSortDirection != NONE || dateSortDirection != NONE ){
	   IWriter w = writer.writeElement( FIND_QUALIFIERS );
	   if (exactNameMatch )
	       w.writeString( FIND_QUALIFIER, EXACT_NAME_MATCH );
	   if( caseSensitiveMatch )
	       w.writeString( FIND_QUALIFIER,  CASE_SENSITIVE_MATCH );
	   // A sort direction other than ASCENDING or DESCENDING writes no findQualifier entry, just
	   // as NONE does.
	   if ( nameSortDirection == ASCENDING ){
	       w.writeString( FIND_QUALIFIER, SORT_BY_NAME_ASCENDING );
	   } else if ( nameSortDirection == DESCENDING ){
	       w.writeString( FIND_QUALIFIER, SORT_BY_NAME_DESCENDING );
	   }
	   if ( dateSortDirection == ASCENDING ){
	       w.writeString( FIND_QUALIFIER, SORT_BY_DATE_ASCENDING );
	   } else if ( dateSortDirection == DESCENDING ){
	       w.writeString( FIND_QUALIFIER, SORT_BY_DATE_DESCENDING );
	   }
       }
    }

    public void read( IReader reader )
	throws IOException 
    {
	String mr = reader.readAttributeValue( "maxRows" );
	if ( mr != null ){
	    // A non-numeric maxRows value makes Integer.parseInt throw NumberFormatException.
	    maxRows = Integer.parseInt(mr);
	}
	Elements qualifierElements = reader.readElements( FIND_QUALIFIERS+"/" + FIND_QUALIFIER );
	String s;
	// Each recognised string only sets a flag or a direction and nothing is reset first, so
	// options left from earlier use remain, and unknown strings are skipped. When both
	// sortByNameAsc and sortByNameDesc appear, the later one wins.
	while (qualifierElements.hasMoreElements()){
	    s = qualifierElements.next().getTextString();
	    if ( s.equals( EXACT_NAME_MATCH) ){
		exactNameMatch = true;
	    } else if ( s.equals( CASE_SENSITIVE_MATCH) )                 {
		caseSensitiveMatch = true;
	    } else if ( s.equals( SORT_BY_NAME_ASCENDING) ){
		nameSortDirection = ASCENDING;
	    } 
	    else if ( s.equals( SORT_BY_NAME_DESCENDING) ){
		nameSortDirection = DESCENDING;
	    } else if ( s.equals( SORT_BY_DATE_ASCENDING) ){
		dateSortDirection = ASCENDING;
	    } else if ( s.equals( SORT_BY_DATE_DESCENDING) ){
		dateSortDirection = DESCENDING;
	    }
	} //while
    }

    //--------------------------------------------------

    static public boolean hasQualifier( Element element ){
	// True when the element has a maxRows attribute or a findQualifiers child, the two places
	// where write puts options.
	return ( element.getAttribute( "maxRows" ) != null || element.getElement(FIND_QUALIFIERS ) != null );
    }
    
}
