package org.syrabex.glitter.compiled;

/**
 * The stage's starting settings, as root level statements change them.
 */
public interface GStageDetailsI {

	/**
	 * The stage starts on the backdrop after the current one.
	 */
	void setInitialBackdropToNext();
}
