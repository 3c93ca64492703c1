package org.syrabex.glitter.general.index;

/**
 * Immutable number of a variable set (the parameters of a function or constructor); numbering
 * starts at 1.
 */
public final class VariableSetIndex {
	private final int value_;

	public VariableSetIndex(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
