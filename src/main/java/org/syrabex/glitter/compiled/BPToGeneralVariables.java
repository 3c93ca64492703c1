package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * The compile-time values of one file's variables, one slot per variable of the file's blueprint
 * variable set. Macro statements read and write them while the blueprint is made.
 */
public final class BPToGeneralVariables {
	private final BPVariableSet variables_;
	private final GRuntimeValue[] values_;

	public BPToGeneralVariables(BPVariableSet variables) {
		variables_ = variables;
		values_ = new GRuntimeValue[variables.getNumberOfVariables()];
		// Every slot starts void, so a variable read before any assignment has no stale value.
		for(int i = 0; i < values_.length; i++) {
			values_[i] = new GRuntimeValue();
		}
	}

	public BPVariableSet getVariableSet() {
		return variables_;
	}

	/**
	 * The live holder of the variable's value; writing into it changes the variable.
	 */
	public GRuntimeValue getValue(int variableIndex) {
		return values_[variableIndex];
	}
}
