package org.syrabex.glitter.script.access;

/**
 * Told the execution space an expression has settled in.
 */
public interface GSSettledExecutionSpaceUser {

	/**
	 * For expressions whose space nobody waits on, such as a parameter's default value.
	 */
	public static final GSSettledExecutionSpaceUser NO_ACTION = new GSSettledExecutionSpaceUser() {};
}
