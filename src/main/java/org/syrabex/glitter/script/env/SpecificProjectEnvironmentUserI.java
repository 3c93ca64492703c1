package org.syrabex.glitter.script.env;

/**
 * Told which kind of project environment it deals with, so it can use that kind's own calls
 * without a cast.
 */
public interface SpecificProjectEnvironmentUserI {

	/**
	 * An app project: sprites, stage, sounds and scenes.
	 */
	void setIsStandard(StandardProjectEnvironment environment);

	void setIsMPU(MPUProjectEnvironment environment);
}
