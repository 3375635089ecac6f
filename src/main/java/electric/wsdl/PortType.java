/*
 * Models a WSDL port type as a name plus an ordered array of operations. getTypes collects the
 * schema types the operations use: first the part types of every message, then, depth first, each
 * type's own dependencies, with each type kept once. write emits the portType element with its
 * operations in order.
 */
package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.INamed;
import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.io.Type;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class PortType implements INamed
{
    public WSDL wsdl;
    public String name;
    /**
     * Starts empty, so a port type made from a name has no operations until addOperation is
     * called.
     */
    public Operation[] operations = new Operation[]{};
    
    
    public PortType( WSDL wsdl, Element portType )
    {
        this.wsdl = wsdl;
        
        name = portType.getAttributeValue( "name" );
        
        for ( Elements operations = portType.getElements( "operation" ); operations.hasMoreElements(); )
            addOperation( new Operation( wsdl, operations.next() ) );        
    }
    
    
    public PortType( WSDL wsdl, String name )
    {
        this.wsdl = wsdl;
        this.name = name;
    }
    
    
    public String toString()
    {
        return "PortType( "+name+" )";
    }
    
    
    public String getName()
    {
        return name;
    }
    
    
    public Operation[] getOperations()
    {
        return operations;
    }
    
    
    public void addOperation( Operation operation )
    {
        operations = (Operation[])ArrayUtil.addElement( operations, operation );
    }
    
    
    public Enumeration getTypes()
    {
        Vector round1 = new Vector();
        for ( int i = 0; i < operations.length; i++ )
            operations[ i ].addDependencies( round1 );

        // visited maps each type to itself and doubles as the result, so a type reached from
        // several parts appears once.
        Hashtable visited = new Hashtable();
        for ( int i = 0; i < round1.size(); i++ )
            addDependencies( visited, (Type)round1.elementAt( i ) );
        
        // Results come back in Hashtable order, not in the order the types were found.
        return visited.elements();
    }
    
    
    void addDependencies( Hashtable visited, Type type )
    {
        // Marking a type before recursing stops cycles, so a type that depends on itself, directly
        // or through others, is visited once.
        if ( visited.get( type ) != null )
            return;
        visited.put( type, type );
        
        Vector dependencies = new Vector();
        type.addDependencies( dependencies );
        
        for ( Enumeration e = dependencies.elements(); e.hasMoreElements(); )
            addDependencies( visited, (Type)e.nextElement() );
    }
    
    
    public void write( Element wsdl )
    {
        Element portType = wsdl.addElement( "portType" );
        
        portType.setAttribute( "name", name );
        
        for ( int i = 0; i < operations.length; i++ )
            operations[ i ].write( portType );
    }  
}
