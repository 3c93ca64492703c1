package org.syrabex.glitter.script.env;

import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.script.access.BlockParameterVariableAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * The names and counters of one block while statements are resolved in it.
 */
public interface CompileEnvironmentI {

	GeneralProjectEnvironment getProjectEnvironment();

	/**
	 * Throws when no type of that name is visible here.
	 */
	GTypeI getType(String typeName) throws ParsingException;

	/**
	 * Throws when the name is already taken in this block.
	 */
	BlockParameterVariableAccessI registerBlockParameterVariable(String name, GeneralVariableI parameter)
			throws ParsingException;

	/**
	 * Read after the build pass, when every local variable has been allocated.
	 */
	int getNumberOfAllocatedLocalVariables();

	VariableSpaceIndex getVariableSpaceID();
}
