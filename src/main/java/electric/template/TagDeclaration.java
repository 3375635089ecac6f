/*
 * Carries one tag's binding in plain fields read by Template.resolve. That method finds the
 * declaration under the owner attribute "tag " plus the tag name and loads className. It calls the
 * method on object when set, otherwise on the object the owner supplies.
 */
package electric.template;

/**
 * A tag declaration binds a tag name to the class whose public method of the same
 * name a template calls for that tag.
 * 
 */
public class TagDeclaration
{
	/**
	 * Constructor.
	 * @param tagName the name of the tag, which is also the name of the method called
	 * @param className the name of the class providing the method
	 * @param scope the scope of the object a non-static method is called on
	 * @param object the object a non-static method is called on, or null to use the one of the scope
	 */
	public TagDeclaration( String tagName, String className, String scope, Object object )
	{
		this.tagName = tagName;
		this.className = className;
		this.scope = scope;
		this.object = object;
	}

	String tagName;
	String className;
	String scope;
	Object object;
}
