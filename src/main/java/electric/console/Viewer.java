/*
 * Builds the console's inspection pages for a SOAP service from its WSDL. It lists operations as
 * links, shows documentation, endpoint and SOAPAction, renders input forms and output types,
 * invokes an operation and generates Java source. Each public method loads the WSDL again through
 * getWSDL, and only the SOAPBinding class is cached. Operations are addressed by index into the
 * binding's operation array, and the index in a link from methods is the one later passed to
 * soapAction, methodName, inputs, outputs and invoke.
 */
package electric.console;

import electric.net.soap.SOAPBinding;
import electric.net.soap.SOAPException;
import electric.net.soap.SOAPOperation;
import electric.registry.Registry;
import electric.registry.RegistryException;
import electric.util.Context;
import electric.util.Strings;
import electric.util.Value;
import electric.util.html.HTML;
import electric.util.reflect.Reflect;
import electric.wsdl.WSDL;
import electric.wsdl.io.WSDLLoader;
import electric.wsdl.tools.WSDL2Java;
import electric.xml.Elements;
import electric.xml.ParseException;
import electric.xml.XPath;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
   helper class for console to help inspection of SOAP Services
   @private
 */

public class Viewer
{
    /**
     * Both paths are evaluated against the WSDL document root: the first finds the service's
     * documentation text, the second the location attribute of the service port's address.
     */
    static final XPath documentationXPath = new XPath( "service/documentation" );
    static final XPath locationXPath = new XPath( "service/port/address/@location" );
    /**
     * Set lazily by classForName on first use in getOperations or javaInterface.
     */
    static Class soapBindingClass;

    /**
       returns the formatted list of methods for the given url
       @param url the url of the service
     */

    public static String methods( String url, String name, String description, String className, String mode  )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url+name+".wsdl" );
	// The WSDL address is url followed by the urn and ".wsdl", so url "U" and urn "/calc" load
	// "U/calc.wsdl"; the other values are appended to the query as given.
	return methods( wsdl, "methodFrameset.esp", "&url="+url+"&urn="+name+"&wsdl="+url+name+".wsdl&description="+description+"&className="+className+"&mode="+mode );
    }

    public static String methods( String wsdlUrl )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( wsdlUrl );
	return methods(  wsdl, "methodFrameset2.esp", "&wsdl="+wsdlUrl );
    }

    static String methods( WSDL wsdl, String baseUrl, String params )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	wsdl.getDocument();
	SOAPOperation operations[] = getOperations( wsdl );
	HTML html = new HTML();
	for ( int i=0; i<operations.length; i++ )
	{
	    SOAPOperation operation = operations[ i ];
	    String name = operation.name;
	    String description = operation.operation.documentation;
	    String label = description == null ? name : name+" ("+description+")";
	    // Each link carries the operation's position i, so the target page can fetch the same
	    // operation again through getOperation.
	    html.link( baseUrl+"?index="+i+params ).text( name );
	    if ( description != null )
	    {
		html.text( " ("+description+")" );
	    }
	    // Separators go only between operations: a comma after one without documentation, a line
	    // break after one with it, and nothing after the last.
	    if ( i < operations.length-1 )
	    {
		if ( description == null )
		{
		    html.text( ", " );
		}
		else
		{
		    html.newline();
		}
	    }
	}
	html.newline();
	return html.asString();
    }

    public static String description( String url )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	// "none" marks the absence of a WSDL and is echoed back without loading anything.
	if ( url.equals( "none" ) )
	{
	    return "none";
	}
	WSDL wsdl = getWSDL( url );
	String description = wsdl.getDocument().getRoot().getTextString( documentationXPath );
	return description != null ? description : "none";
    }

    public static String endpoint( String url )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	String endpoint = wsdl.getDocument().getRoot().getAttributeValue( locationXPath );
	return endpoint != null ? endpoint : "none";
    }

    public static String soapAction( String url, int index )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	SOAPOperation operation = getOperation( wsdl, index );
	String soapAction = operation.soapAction;
	return soapAction != null && soapAction.length() != 0 ? soapAction : "none";
    }

    public static String back( String url, String serviceUrn )
	throws ClassNotFoundException, ParseException, IOException, RegistryException
    {
	return "inspector.esp?url="+url+"&urn="+serviceUrn;
    }

    public static String methodName( String url, int index )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	SOAPOperation operation = getOperation( wsdl, index );
	return operation.name;
    }
    
    public static String inputs( String url, int index )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	SOAPOperation operation = getOperation( wsdl, index );
	HTML html = new HTML().form( "post", "xxx" );
	if ( operation.inputs.length == 0 )
	{
	    html.bold().text( "none" ).newline();
	}
	else
	{
	    for ( int i=0; i<operation.inputs.length; i++ )
	    {
		String name = operation.inputs[ i ].name;
		html.bold().text( name+" " );
		String className = Reflect.asJavaName( operation.inputs[ i ].getJavaClass() );
		// Each input gets a text box named arg0, arg1 and so on, matching the arg parameters of
		// invoke, and prefilled with its Java type in angle brackets, e.g. "<int>".
		html.textBox( "arg"+i, 30, 80, "<"+className+">" ).newline();
	    }
	}
	Elements elements = html.getElements();
	StringBuffer buffer = new StringBuffer();
	while ( elements.hasMoreElements() )
	{
	    buffer.append( elements.next().toString() ).append( '\n' );
	}
	return buffer.toString();
    }

    public static String outputs( String url, int index )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	SOAPOperation operation = getOperation( wsdl, index );
	HTML html = new HTML();
	if ( operation.outputs.length == 0 )
	{
	    html.bold().text( "none" ).newline();
	}
	else
	{
	    for ( int i=0; i<operation.outputs.length; i++ )
	    {
		html.bold().text( operation.outputs[ i ].name+" " );
		String className = Reflect.asJavaName( operation.outputs[ i ].getJavaClass() );
		html.text( "<"+className+">" ).newline();
	    }
	}
	return html.toString();
    }
    
    static SOAPOperation[] getOperations( WSDL wsdl )
    {
	SOAPBinding binding = (SOAPBinding)wsdl.getBinding( soapBindingClass == null ? ( soapBindingClass = classForName( "electric.net.soap.SOAPBinding" ) ) : soapBindingClass );
	return binding.getOperations();
    }

    static SOAPOperation getOperation( WSDL wsdl, int index )
    {
	SOAPOperation operations[] = getOperations( wsdl );
	// An index outside the operation array throws ArrayIndexOutOfBoundsException, which invoke
	// turns into returned text and the other callers propagate.
	return operations[ index ];
    }
    
    public static String invoke( String url, int index, String arg0, String arg1, String arg2, String arg3, String arg4, String arg5, String arg6 )
    {
	// "none" means no call has been requested yet, so the prompt text is returned without
	// contacting the service.
	if ( url.equals( "none" ) )
	{
	    return "press send button to invoke method and see result";
	}
	else
	try
	{
	    WSDL wsdl = getWSDL( url );
	    SOAPOperation operation = getOperation( wsdl, index );
	    // Seven slots match the seven form arguments and only the first inputs.length are read; an
	    // operation with more than seven inputs makes args[i] throw, and the Throwable handler
	    // returns that as text.
	    String args[] = new String[7];
	    args[ 0 ] = arg0;
	    args[ 1 ] = arg1;
	    args[ 2 ] = arg2;
	    args[ 3 ] = arg3;
	    args[ 4 ] = arg4;
	    args[ 5 ] = arg5;
	    args[ 6 ] = arg6;
	    
	    Object values[] = new Object[ operation.inputs.length ];
	    for (  int i=0; i<values.length; i++ )
	    {
		// Reflect.valueOf converts each string to the Java class that the WSDL gives for that
		// input.
		values[ i ] = Reflect.valueOf( args[ i ], operation.inputs[ i ].getJavaClass() );
	    }
	    Context context = new Context();
	    // The call runs with a new empty Context, not one taken from Console's per-URL table.
	    Value value = Registry.bind( url ).invoke( operation.name, values, operation.getArgClasses(), context );
	    return toString( value );
	}
	catch ( SOAPException e )
	{
	    e.printStackTrace();
	    return e.toString();
	}
	catch ( Throwable e )
	{
	    e.printStackTrace();
	    return e.toString();
	}
    }

    public static String toString( Value value )
    {
	Object object = value.getObject();
	return object == null ? "null" : object.toString();
    }

    public static String javaInterface( String url )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	StringWriter stringWriter = new StringWriter();
	PrintWriter writer = new PrintWriter( stringWriter );
	WSDL wsdl = getWSDL( url );
	SOAPBinding binding = (SOAPBinding)wsdl.getBinding( soapBindingClass == null ? ( soapBindingClass = classForName( "electric.net.soap.SOAPBinding" ) ) : soapBindingClass );

	// The package and the local class name both come from the single name WSDL2Java derives from
	// the WSDL, so javaInterface and javaHelper produce matching names.
	String name = WSDL2Java.getJavaName( wsdl );
	WSDL2Java.writeJava( binding, Strings.getJavaPackage( name ), Strings.getLocalJavaName( name ), writer, false );
	return stringWriter.toString();
    }

    public static String javaHelper( String url )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	WSDL wsdl = getWSDL( url );
	StringWriter stringWriter = new StringWriter();
	PrintWriter writer = new PrintWriter( stringWriter );
	String name = WSDL2Java.getJavaName( wsdl );
	WSDL2Java.writeJavaHelper( Strings.getJavaPackage( name ), Strings.getLocalJavaName( name ), url, writer );
	return stringWriter.toString();
    }

    static WSDL getWSDL( String url )
	throws RegistryException, ClassNotFoundException, ParseException, IOException
    {
	// Each call passes a new empty Context, and nothing here keeps the loaded WSDL between calls.
	return WSDLLoader.getWSDL( url, new Context() );
    }

    static Class classForName( String name )
    {
	try
	{
	    return Class.forName( name );
	}
	catch( ClassNotFoundException e )
	{
	    // A missing class is rethrown as NoClassDefFoundError, so callers need not declare
	    // ClassNotFoundException.
	    throw new NoClassDefFoundError( e.getMessage() );
	}
    }
}
