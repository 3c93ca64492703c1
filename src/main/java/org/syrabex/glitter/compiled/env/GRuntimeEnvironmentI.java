package org.syrabex.glitter.compiled.env;

import org.syrabex.glitter.general.index.VariableSpaceIndex;

/**
 * The runtime side of compiling: where macro values live, and where blocks of local variables
 * come from when the blueprint is made.
 */
public interface GRuntimeEnvironmentI {

	/**
	 * A nested environment with its own block of local variables.
	 */
	GRuntimeEnvironmentI createBlock(int localVariableCount, VariableSpaceIndex variableSpaceID);

	void debugMessage(String text);
}
