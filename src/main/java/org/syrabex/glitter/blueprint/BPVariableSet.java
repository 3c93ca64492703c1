package org.syrabex.glitter.blueprint;

/**
 * The variables of one object's file: the runner gives each instance this many slots.
 */
public final class BPVariableSet {
	private final int numberOfVariables_;

	public BPVariableSet(int numberOfVariables) {
		numberOfVariables_ = numberOfVariables;
	}

	public int getNumberOfVariables() {
		return numberOfVariables_;
	}
}
