package org.syrabex.glitter.general.index;

/**
 * Immutable index of a variable.
 */
public final class VariableIndex {
	private final int value_;

	public VariableIndex(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
