/*
 * Models a WSDL operation as a name, an input message, an output message and optional
 * documentation. It is built from a parsed operation element, whose messages are looked up in the
 * WSDL, or from a Java method. In that case it creates both messages, registers them with the
 * WSDL, and takes part names and documentation from the method's source comment when MethodFinder
 * finds one. write emits the operation element under a port type, and addDependencies supplies the
 * part types to PortType.getTypes.
 */
package electric.wsdl;

import electric.util.reflect.JavaComment;
import electric.util.reflect.JavaMethod;
import electric.util.reflect.MethodFinder;
import electric.xml.Element;
import electric.xml.io.Type;

import java.lang.reflect.Method;
import java.util.Vector;

public final class Operation
{
    /**
     * Shared empty placeholder for a missing input or output; write compares against it by
     * identity to leave that element out.
     */
    static final Message VOID = new Message();
    static final Part[] NO_PARTS = new Part[]{};
    
    public WSDL wsdl;
    public String name;
    public Message input = VOID, output = VOID;
    public String[] parameterOrder;
    public String documentation;
    
    
    public Operation( WSDL wsdl, Element operation )
    {
        this.wsdl = wsdl;
        
        name = operation.getAttributeValue( "name" );
        
        documentation = operation.getTextString( "documentation" );

        Element input = operation.getElement( "input" );
        // With no input element the VOID placeholder stays, so write emits no input for this
        // operation.
        if ( input != null )
        {
            String message = input.getAttributeValue( "message" );
            // Resolves the prefixed message name against the element's namespaces before the WSDL
            // lookup.
            String qName = input.getQName( message );
            this.input = wsdl.getMessage( qName );
        }
        
        Element output = operation.getElement( "output" );
        if ( output != null )
        {
            String message = output.getAttributeValue( "message" );
            String qName = output.getQName( message );
            this.output = wsdl.getMessage( qName );
        }        
    }
    
    
    /**
     * Builds an operation from the method at index. The operation keeps the method name, while
     * message names add the index so overloads differ. For example, method add at index 2 with
     * bindingNameSuffix "X" gives messages add2XIn and add2XOut.
     */
    public Operation( WSDL wsdl, Method[] methods, int index, String bindingNameSuffix, String retName )
    {
        this.wsdl = wsdl;
        
        Method method = methods[ index ];
        
        name = method.getName();
        
        Class[] inputs = method.getParameterTypes();
        
        Part[] parts = new Part[ inputs.length ];
        // A null result means there is no source information; parts then get positional names and
        // there is no documentation.
        JavaMethod jm = MethodFinder.getMethod( method );
        
        if ( jm != null )
        {
        	JavaComment jc = jm.getComment();
        	documentation = jc.getText();
        	
        	String[] names = jm.getArgNames();
            for ( int i = 0; i < parts.length; i++ )
            {
                Type type = wsdl.getTypeForJavaClass( inputs[ i ] );
                // Fetches the comment tag for this argument, for example the text tagged param
                // count for an argument named count.
                String argDocumentation = jc.get( "param "+names[ i ] );
                parts[ i ] = new Part( names[ i ], type, argDocumentation );
            }
        }
        else
            for ( int i = 0; i < parts.length; i++ )
            {
                Type type = wsdl.getTypeForJavaClass( inputs[ i ] );
                // Without argument names, parts are named by position: arg0, arg1, and so on.
                parts[ i ] = new Part( "arg"+i, type, null );
            }
        
        // This local name shadows the field; it carries the index that the message names are built
        // from.
        String name = this.name+index;
        
        input = new Message( wsdl, name+bindingNameSuffix+"In", parts );
        wsdl.add( input );
            
        if ( method.getReturnType() != void.class )
        {
            // The return part's documentation comes from the return tag of the method comment, or
            // is null without source information.
            String doc = jm == null ? null : jm.getComment().get( "return" );
            Type type = wsdl.getTypeForJavaClass( method.getReturnType() );
            Part out = new Part( retName, type, doc );
            
            output = new Message( wsdl, name+bindingNameSuffix+"Out", new Part[]{ out } );
        }
        else
            output = new Message( wsdl, name+bindingNameSuffix+"Out", NO_PARTS );

        wsdl.add( output );
    }
    
    
    public String toString()
    {
        return "Operation( "+name+", in= "+input+", out= "+output+" )"; 
    }
    
    
    /**
     * Joins the input part names with single spaces: parts a and b give "a b", and an input with
     * no parts gives an empty string.
     */
    String getParameterOrder()
    {
        StringBuffer buffer = new StringBuffer();
        for ( int i = 0; i < input.parts.length; i++ )
        {
            if ( i > 0 )
                buffer.append( ' ' );
            buffer.append( input.parts[ i ].name );                
        }
        return buffer.toString();
    }
    

    public void addDependencies( Vector dependents )
    {
        input.addDependencies( dependents );
        output.addDependencies( dependents );
    }    

    
    public void write( Element portType )
    {
        Element operation = portType.addElement( "operation" );
        operation.setAttribute( "name", name );
        
        if ( documentation != null )
            operation.addElement( "documentation" ).setText( documentation );
        
        if ( input != VOID )
        {
            // parameterOrder is written only when the input has parts.
            if ( input.parts.length > 0 )
                operation.setAttribute( "parameterOrder", getParameterOrder() );            
                        
            Element inputElement = operation.addElement( "input" );
            inputElement.setAttribute( "name", input.name );
            // Refers to the message by its name under the tns prefix.
            inputElement.setAttribute( "message", "tns:"+input.name );
        }
        
        if ( output != VOID )
        {
            Element outputElement = operation.addElement( "output" );
            outputElement.setAttribute( "name", output.name );
            outputElement.setAttribute( "message", "tns:"+output.name );
        }
    }    
}
