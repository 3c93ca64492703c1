package org.syrabex.glitter.script.variable;

import org.syrabex.glitter.script.access.GeneralVariableI;

/**
 * Access to a variable looked up inside another one, such as a sprite's own variable. The lookup
 * may find nothing, which NULL_ACCESS stands for.
 */
public interface GeneralVariableSpaceAccessI {

	/**
	 * Found nothing.
	 */
	public static final GeneralVariableSpaceAccessI NULL_ACCESS = new GeneralVariableSpaceAccessI() {};

	/**
	 * Lets callers use a quiet lookup, which gives null for a missing name, without checking for
	 * null themselves.
	 */
	static GeneralVariableSpaceAccessI getNonNullAccess(GeneralVariableI variableOrNull) {
		return (variableOrNull == null) ? NULL_ACCESS : variableOrNull;
	}
}
