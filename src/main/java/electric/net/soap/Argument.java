/*
 * Holds one operation argument's name and schema Type, and resolves the argument's Java class
 * through that Type.
 */
package electric.net.soap;

import electric.xml.io.Type;

/**
 * <b>*INTERNAL*</b> Describes an argument for an operation.
 */
public final class Argument {
	public String name;
	public Type type;

	/**
	 * Argument constructor.
	 */
	public Argument( String name, Type type ) {
		this.name = name;
		this.type = type;
	}

	public String toString() {
		return "Argument( " +name+ ", " +type+ " )";
	}

	/**
	 * returns the appropriate Java class for this argument.
	 */
	public Class getJavaClass() {
		// Delegates to the Type, so a null type field throws NullPointerException here.
		return type.getJavaClass();
	}
}
