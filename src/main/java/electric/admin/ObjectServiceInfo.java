/*
 * Plain carrier of one object service's urn, description, implementing class name and mode. Admin
 * fills it from an ObjectService, and the console sends it back to saveServiceInfo; the public
 * fields are not checked until that method validates them.
 */
package electric.admin;

public class ObjectServiceInfo
{
    /**
       the URN of the service
    */
    
    public String urn;
    
    /**
       the description of the service 
    */
    
    public String description;
    
    /**
       the classname of the java object that implements the service 
    */
    
    public String className;
    
    /**
       the mode of the service 
    */
    
    public String mode;
    
    public ObjectServiceInfo()
    {    
    }
    
    public ObjectServiceInfo( String urn, String description, String className, String mode )
    {
	this.urn = urn;
	this.description = description;
	this.className = className;
	this.mode = mode;
    }

    public String toString()
    {
	return "ObjectServiceInfo( "+urn+", "+description+", "+className+", "+mode+" )";
    }
}
