package org.syrabex.glitter.general.index;

/**
 * Immutable id of the variable space that a block's local variables live in.
 */
public final class VariableSpaceIndex {
	private final int value_;

	public VariableSpaceIndex(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
