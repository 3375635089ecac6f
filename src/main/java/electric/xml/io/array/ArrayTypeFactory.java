package electric.xml.io.array;

import electric.util.reflect.Reflect;
import electric.xml.Element;
import electric.xml.XPath;
import electric.xml.io.ISchemaConstants;
import electric.xml.io.ITypeFactory;
import electric.xml.io.Type;
import electric.xml.io.Types;
import electric.xml.io.serialize.SerializeType;

import java.lang.reflect.Array;

/**
 * Create ArrayTypes
 */
public final class ArrayTypeFactory implements ITypeFactory, ISchemaConstants {
	//{{{ Constant definitions
	static final XPath restrictionXPath = new XPath( "complexContent/restriction" );
	/**
	 * Both paths are searched relative to the complexType, or to its restriction once one is
	 * found.
	 */
	static final XPath elementXPath = new XPath( "sequence/element" );
	//}}}

	/**
	 * Constructor for the ArrayTypeFactory object
	 */
	public ArrayTypeFactory(){
	}
	
	/**
	 * create a new type based on java class
	 */
	public Type newType( Types types, Class javaClass ){
		// Returning null means this factory makes no type for the class.
		if ( !javaClass.isArray() ){
			return null;
		}
		
		Class componentClass = javaClass.getComponentType();

		// if one of the component is an array then get the final component
		while ( componentClass.isArray() ) {
			componentClass = componentClass.getComponentType();
		}
		// arrays of serialized components are not handled here
		if ( types.getTypeForJavaClass( componentClass ) instanceof SerializeType){
		    return null;
		}
		
		// The full class is passed on, so int[][] becomes an array whose component type is int[].
		return new ArrayType( types, javaClass );
	}
		
	/**
	 * create a new type based on complexType element
	 */
	public Type newType( Types types, String namespace, String name, Element typeElement ){
		String typeName = typeElement.getAttributeValue( "name" );
		if ( typeName == null ){
			return null;
		}
		
		// From here on, the attribute and sequence lookups search inside the restriction.
		Element restriction = typeElement.getElement( restrictionXPath );
		if ( restriction != null ){
			typeElement = restriction;
		}
		// A type is taken as an array if it has an Array base or its name starts with "ArrayOf";
		// either one is enough.
		if ( !hasArrayBase( typeElement ) && !typeName.startsWith( "ArrayOf" ) ){
			return null;
		}

		String componentType = null;
		
		String defaultMin = null;
		String defaultMax = null;
		String defaultName = null;
		
		// if it has an attribute element then use that
		Element attribute = typeElement.getElement( "attribute" );
		if ( attribute != null ){
			componentType = attribute.getAttributeValue( "arrayType" );
			if ( componentType != null ){
				// "ns1:Pair[]" is cut to "ns1:Pair" and its prefix is resolved through the
				// attribute's namespace declarations.
				componentType = attribute.getQName( componentType.substring( 0, componentType.indexOf( '[' ) ) );
			}
		}
						
		// if it has a sequence element then use that
		Element element = typeElement.getElement( elementXPath );
		// A sequence element overrides the attribute result, even when it has no type and so
		// resets the component type to null.
		if ( element != null ){
			defaultName = element.getAttributeValue( "name" );
			componentType = element.getAttributeValue( "type" );	
			defaultMin = element.getAttributeValue( "minOccurs" );
			defaultMax = element.getAttributeValue( "maxOccurs" );	
			if ( componentType != null ){
				componentType = element.getQName( componentType );
			}
		} 
		
		// if nothing found then treat as anyType
		if ( componentType == null ){
			// The fallback name is the types version followed by ":anyType".
			componentType = types.getVersion() + ":" + "anyType";
		}
		
		return new ArrayType( types, namespace, typeName, componentType, defaultName, defaultMin, defaultMax );
	}
		
	/**
	 * check if there is an Array base
	 */	
	boolean hasArrayBase( Element element ){
		String base = element.getAttributeValue( "base" );
		if ( base == null ){
			return false;
		}

		base = element.getQName( base );
		// Qualified names here take the form "namespace:local"; both encoding namespaces are
		// accepted.
		return base.equals( "http://schemas.xmlsoap.org/soap/encoding/:Array" ) || base.equals( "http://schemas.xmlsoap.org/wsdl/soap/:Array" );
		
	}
	
	/**
	 * create a new type based on type name
	 */
	public Type newType( Types types, String namespace, String type ){
		// This reverses the naming done by ArrayType(Types, Class).
		if ( type.startsWith( "ArrayOf" ) && namespace.startsWith( "http://www.vendor.example/package/" ) ){
			// ".../package/foo.bar/" with "ArrayOfPair" gives the class name "foo.bar.Pair".
			// The bare prefix stands for no package; a simple component goes by its schema name, as in "ArrayOfint".
			String javaPackage = namespace.length() > "http://www.vendor.example/package/".length() ? namespace.substring( "http://www.vendor.example/package/".length(), namespace.length()-1 ) + "." : "";
			String componentClassName = javaPackage + type.substring( 7 );			
			Type simple = types.getType( types.getVersion(), type.substring( 7 ) );
			try {
				Class componentClass = simple != null ? simple.getJavaClass() : Reflect.getClass( getClass(), componentClassName );					
				Class javaClass = Array.newInstance( componentClass, 0 ).getClass();
				return new ArrayType( types, javaClass );				
			} 
			catch ( ClassNotFoundException e){
				// An unknown class yields no type rather than an error.
				return null;
			}					
		}				
		return null;
	}
}
