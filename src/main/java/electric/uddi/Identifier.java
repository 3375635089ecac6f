/*
 * Holds one keyName/keyValue pair, optionally tied to a tModelKey, and moves it to and from a
 * keyedReference XML element through the ISerializable write and read methods. Lists of them go
 * inside an identifierBag element and come back through UDDIUtil.
 */
package electric.uddi;

import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

/**
 * Identifier is a UDDI specific structure.  Basically it is a name/keyvalue pair
 * with an optional tModelKey to represent the taxonomy/tModel from which the idnetifer came from.
 * The key value will be unique to the namespace ( eg. the tcl)
 */

public final class Identifier implements ISerializable
{
    String name;
    String value;
    String tModelKey;

    //-----------------------------------------------------
    
    public Identifier()
    {
    }

    /**
     * Leaves tModelKey null, and equals treats a null tModelKey as matching any other tModelKey.
     */
    public Identifier( String name, String value ) {
	this.name = name;
	this.value = value;
    }

    //--------------------------------------------------

    public String toString(){
	return "Identifier( name: "+name+", value: "+value+", tModelKey: "+tModelKey+" )";
    }

    public boolean equals( Object o ){

	if (!( o instanceof Identifier )){
	    return false;
	}

	Identifier i = ( Identifier )o;
	// The tModelKeys are compared only when both sides set one, so ("a","1",null) equals
	// ("a","1","uuid:x"), while two different non-null keys make the objects unequal.
	if (tModelKey != null && i.tModelKey != null && !tModelKey.equals(i.tModelKey)){
	    return false;
	}
	// Both name and value must be non-null here, or a NullPointerException is thrown.
	return name.equals( i.name ) && value.equals( i.value );
    }

    public int hashCode(){
	// tModelKey stays out of the hash because equals can ignore it; including it would give equal
	// Identifiers different hashes.
	return name.hashCode()+value.hashCode();
    }

    //--------------------------------------------------------

    public void setName( String name ) {
	this.name = name;
    }

    public String getName() {
	return name;
    }

    public void setValue( String value ){
	this.value = value;
    }

    public String getValue(){
	return value;
    }

    public void setTModelKey( String tModelKey ) {
	this.tModelKey = tModelKey;
    }

    public String getTModelKey() {
	return tModelKey;
    }

    //--------------------------------------------------------

     public void write( IWriter writer )
	throws IOException 
    {
	IWriter w = writer.writeElement( "keyedReference" );
	w.writeAttribute( "keyName", name );
	w.writeAttribute( "keyValue", value );
	// A null tModelKey writes no tModelKey attribute at all.
	if ( tModelKey != null ){
	    w.writeAttribute( "tModelKey", tModelKey );
	}
    }

    public void read( IReader reader )
	throws IOException 
    {
	name = reader.readAttributeValue( "keyName" );
	value = reader.readAttributeValue( "keyValue" );
	// Reads back the same three attributes that write produces, so a written Identifier reads back
	// with the same fields.
	tModelKey = reader.readAttributeValue( "tModelKey" );
    }

    //----

    static public void writeList( IWriter writer, Identifier [] identifiers )
	throws IOException {
	UDDIUtil.writeList( writer, "identifierBag", identifiers );
    }

    static public Identifier [] readList( IReader r ){
	return ( Identifier [] )UDDIUtil.readList( r, Identifier.class );
    }
}
