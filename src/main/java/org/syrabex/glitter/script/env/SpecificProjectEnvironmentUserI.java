package org.syrabex.glitter.script.env;

/**
 * Told which kind of project environment it deals with, so it can use that kind's own calls
 * without a cast.
 */
public interface SpecificProjectEnvironmentUserI {

	void setIsMPU(MPUProjectEnvironment environment);
}
