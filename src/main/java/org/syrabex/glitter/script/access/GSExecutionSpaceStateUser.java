package org.syrabex.glitter.script.access;

/**
 * Told which execution space something needs. Each query calls exactly one of these.
 */
public interface GSExecutionSpaceStateUser {

	/**
	 * Runs only in app space.
	 */
	void setIsApp();

	/**
	 * Fits either space; the use decides.
	 */
	void setIsGeneral();

	/**
	 * Known while compiling, so it must stay in macro space.
	 */
	void setIsHardMacro();
}
