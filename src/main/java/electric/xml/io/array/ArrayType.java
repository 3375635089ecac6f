package electric.xml.io.array;

import electric.util.Strings;
import electric.util.Value;
import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.io.IReader;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.IWriter;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.simple.AnyType;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Vector;

/**
 * The ArrayType is used to read/write an object as an array. The associated
 * schema produced will have the form:
 * <pre>
 * &lt;complexType name="ArrayOfPair">
 * &lt;xs:complexContent>
 *		&lt;xs:restriction base="soapenc:Array">
 *			&lt;xs:attribute ref="soapenc:arrayType" 
 *                    wsdl:arrayType="ns1:Pair[]" /> 
 *		&lt;/xs:restriction>
 * &lt;/xs:complexContent>
 * &lt;/complexType>
 * </pre>
 *
 * An instance of the Array instance would look something like:
 * <pre>
 * &lt;ArrayOfPair SOAP-ENC:arrayType="ns1:Pair[2]" 
 *		xmlns:SOAP-ENC="http://schemas.xmlsoap.org/soap/encoding/">
 *	&lt;item xsi:type="ns1:Pair">
 *	  &lt;A xsi:type="xsd:int">1&lt;/A>
 *	  &lt;B xsi:type="xsd:int">1&lt;/B>
 *	&lt;/item>  
 *	&lt;item xsi:type="ns1:Pair">
 *	  &lt;A xsi:type="xsd:int">0&lt;/A>
 *	  &lt;B xsi:type="xsd:int">0&lt;/B>
 *	&lt;/item>
 * &lt;/ArrayOfPair>
 * </pre>
 **/
public final class ArrayType extends Type implements ISchemaConstants {
	//{{{ Field definitions
	String item = "i";		// an array item is an 'i' element by default
	/**
	 * Only the schema-based constructor changes this; it stays 0 when no minOccurs is given.
	 */
	int minOccurs = 0;		// minOccurs indicates the possible number an array can contain
	/**
	 * Stays Integer.MAX_VALUE when the schema gives no maxOccurs, or gives "unbounded" or "*".
	 */
	int maxOccurs = Integer.MAX_VALUE;		// maxOccurs indicates the possible number an array can contain
	
	/**
	 * Null until getComponentType resolves it, unless a constructor sets it directly.
	 */
	Type componentType;
	
	/**
	 * Qualified name of the item type, set only by the schema-based constructor; getComponentType
	 * resolves it on first use.
	 */
	String componentQName;	
	//}}}
	
	public ArrayType( AnyType componentType ){
		// Void.class marks the Java class as unknown, so readObject takes the item type from the
		// arrayType attribute of the incoming data instead.
		super( "http://schemas.xmlsoap.org/soap/encoding/", "Array", Void.class );
		this.componentType = componentType;
	}
	/**
	 * Create a new instance of an ArrayType for the given java array class.
	 * @param types the types the array belongs to
	 * @param javaClass the java array class
	 */
	public ArrayType( Types types, Class javaClass ){
		setTypes( types );
		// Resolved at once because the type name built below needs the component's name.
		componentType = types.getTypeForJavaClass( javaClass.getComponentType() );
		// the array's namespace is derived from the component class's package
		String componentPackage = Strings.getJavaPackage( javaClass.getComponentType().getName() );
		// A component class foo.bar.Pair gives ".../package/foo.bar/"; a class with no package
		// gives the bare prefix. ArrayTypeFactory reverses this by stripping the prefix and the
		// trailing slash.
		setNamespace( componentPackage != null ? 
			"http://www.vendor.example/package/" + componentPackage + "/" :
			"http://www.vendor.example/package/" );
		// A Pair component gives "ArrayOfPair"; ArrayTypeFactory strips the seven-character
		// "ArrayOf" prefix to recover the class name.
		setName( "ArrayOf" + componentType.getName() );
		setJavaName( Reflect.asJavaName( javaClass ) );
		setJavaClass( javaClass );		
	}

	/**
	 * Create a new instance of an ArrayType.  
	 */
	public ArrayType( Types types, String namespace, String name, String componentQName, String itemName, String min, String max ){
		// No Java class is known here; getJavaClass derives it later from the component type.
		super( namespace, name, null );
		setTypes( types );
		
		this.componentQName = componentQName;
		if ( itemName != null ){
			item = itemName;
		}
		if ( min != null ){
			// A value that is not a number throws NumberFormatException.
			minOccurs = Integer.parseInt( min );
		}
		if ( max != null && !max.equals( "unbounded" ) && !max.equals( "*" ) ){
			maxOccurs = Integer.parseInt( max );
		}
	}


	/**
	 * Returns a String representation of this Type
	 **/
	public String toString(){
		return "ArrayType( "
			+ "name=" + name
			+ ", componentType=" + getComponentType()
			+ " )";
	}
	
	/**
	 * adds the type of the array item as a dependency
	 */
	public void addDependencies( Vector dependencies ){
		dependencies.addElement( getComponentType() );
	}
	
	/** 
	 * return the Type of the array item
	 */
	public synchronized Type getComponentType() {		
		// The Java class is tried before the qualified name; if neither is set, this returns null.
		if ( componentType == null ){
			if ( javaClass != null ){
				componentType = types.getTypeForJavaClass( javaClass.getComponentType() );
			} else if ( componentQName != null ){
				componentType = types.getTypeForQName( componentQName );
			}
		}
		return componentType;
	}
	
	/**
	 * implementation of getJavaClass
	 */
	public synchronized Class getJavaClass(){
		if ( javaClass == null ){
			try {
				// A zero-length array is created only to get its class, so a Pair component gives
				// Pair[]. On failure null is returned and javaClass stays null, so the next call
				// tries again.
				javaClass = Array.newInstance( getComponentType().getJavaClass(), 0 ).getClass();
			} catch (Exception e){
				return null;
			}
		}			
		return javaClass;
	}
	
	/**
	 * implementation of getJavaName
	 */
	public synchronized String getJavaName(){
		if ( javaName == null){
			// A component named "Pair" gives "Pair[]".
			javaName = getComponentType().getJavaName() + "[]";
		}
		return javaName;
	}
	
	// schema creation
	
	
	/**
	 * Creates the schema entry that describes this type. It is called when the schema is
	 * created and when there are going to be no more additions like when a method 
	 * definition is ready to be written.
	 */
	// <complexType name="ArrayOfPair">
	// <xs:complexContent>
	//		<xs:restriction base="soapenc:Array">
	//			<xs:attribute ref="soapenc:arrayType" wsdl:arrayType="ns1:Pair[]" /> 
	//		</xs:restriction>
	// </xs:complexContent>
	// </complexType>
	public void writeSchema( Element parent ){
		Element complexType = parent.addElement( "complexType" );
		complexType.setAttribute( "name", getName() );
		
		Element complexContent = complexType.addElement( "complexContent" );
		Element restriction = complexContent.addElement( "restriction" );
		restriction.setAttribute( "base", "soapenc:Array" );
		
		Element attribute = restriction.addElement( "attribute" );
		attribute.setAttribute( "ref", "soapenc:arrayType" );
		// The brackets stay empty because the schema fixes no length; each instance states its own
		// length when it is written.
		attribute.setAttribute( "wsdl", "arrayType", getComponentType().getName( parent ) + "[]" );		
	}
	
	// data read-write
	
	/**
	 * implementation of writeObject
	 */
	// <ArrayOfPair SOAP-ENC:arrayType="ns1:Pair[2]" 
	//		xmlns:SOAP-ENC="http://schemas.xmlsoap.org/soap/encoding/">
	//		<item xsi:type="ns1:Pair"><A xsi:type="xsd:int">1</A><B xsi:type="xsd:int">1</B></item>  <item xsi:type="ns1:Pair"><A xsi:type="xsd:int">0</A><B xsi:type="xsd:int">0</B></item>
	// </ArrayOfPair>
	public void writeObject( IWriter writer, Object array ) throws IOException{
		Type itemType = getComponentType();
		int length = Array.getLength( array );				
		
		// set the type of array 
		String type = itemType.getName( writer.getElement() ) + "[" + length + "]";
		writer.writeAttribute( "xsi", "type", "soapenc:Array" );
		writer.writeAttribute( "soapenc", "arrayType", type );		
			
		for ( int i=0; i<length; i++ ){
			// Every element is written under the item name, which defaults to "i", with the
			// component type as its declared type.
			writer.writeObject( item, Array.get( array, i ), itemType );			
		}
	}
	
	
	/**
	 * implementation of readObject
	 */
	public void readObject( IReader reader, Value value ) throws IOException {
		Type itemType = getComponentType();
		// if javaClass is Void, then method return type is unknown so see if 
		// we can get the type from arrayType attribute
		if ( getJavaClass() == Void.class ) {
			String type = reader.readAttributeValue( "arrayType" );						
			if ( type != null ){
				itemType = reader.getType( type.substring( 0, type.indexOf( '[' ) ) );
			}
		}

		// create an array of based on count
		int count = reader.getElement().getElements().size();
		Object array = Array.newInstance( itemType.getJavaClass(), count );
		value.setObject( array );

		for ( int i=0; i<count; i++ ){
			// Child positions passed to getReaderAt start at 1, while array slots start at 0.
			Array.set( array, i, reader.getReaderAt( i+1 ).readValue( itemType ).getObject() );
		}		
	}
}
