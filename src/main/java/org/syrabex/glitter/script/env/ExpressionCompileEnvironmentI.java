package org.syrabex.glitter.script.env;

import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * What an expression sees while it is resolved.
 */
public interface ExpressionCompileEnvironmentI {

	/**
	 * Throws when the current object has no variable of that name.
	 */
	GeneralVariableI getObjectVariable(String name) throws ParsingException;

	/**
	 * The macro scope the expression runs in, handed to the variables it uses.
	 */
	MacroExScopeMark getMacroExecutionScope();
}
