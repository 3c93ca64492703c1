package org.syrabex.glitter.blueprint;

import org.syrabex.solar.language.GRuntimeValue;

/**
 * The variables of one object's file: the runner gives each instance this many slots, starting
 * with the values root level code left in them while the blueprint was made.
 */
public final class BPVariableSet {
	private final GRuntimeValue[] initialValues_;
	/**
	 * The names scripts give the variables, for reading them by name at run time; null where a
	 * slot was never named.
	 */
	private final String[] names_;

	public BPVariableSet(int numberOfVariables) {
		initialValues_ = new GRuntimeValue[numberOfVariables];
		names_ = new String[numberOfVariables];
		for(int i = 0; i < numberOfVariables; i++) {
			initialValues_[i] = new GRuntimeValue();
		}
	}

	public int getNumberOfVariables() {
		return initialValues_.length;
	}

	/**
	 * The live holder of the variable's starting value.
	 */
	public GRuntimeValue getInitialValue(int variableIndex) {
		return initialValues_[variableIndex];
	}

	/**
	 * Null when scripts never named the slot.
	 */
	public String getNameOrNull(int variableIndex) {
		return names_[variableIndex];
	}

	public void setName(int variableIndex, String name) {
		names_[variableIndex] = name;
	}

	/**
	 * -1 when no variable has the name.
	 */
	public int findVariable(String name) {
		for(int i = 0; i < names_.length; i++) {
			if(name.equals(names_[i])) {
				return i;
			}
		}
		return -1;
	}
}
