package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * The compile-time values of one file's variables, one slot per variable of the file's blueprint
 * variable set. Macro statements read and write them while the blueprint is made.
 */
public final class BPToGeneralVariables {
	private final BPVariableSet variables_;

	/**
	 * The slots are the variable set's starting values, so what root level code leaves in them is
	 * what the runner starts with.
	 */
	public BPToGeneralVariables(BPVariableSet variables) {
		variables_ = variables;
	}

	public BPVariableSet getVariableSet() {
		return variables_;
	}

	/**
	 * The live holder of the variable's value; writing into it changes the variable.
	 */
	public GRuntimeValue getValue(int variableIndex) {
		return variables_.getInitialValue(variableIndex);
	}
}
