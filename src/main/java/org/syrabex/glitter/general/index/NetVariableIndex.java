package org.syrabex.glitter.general.index;

/**
 * Immutable pair of a network variable number and the variable it shares.
 */
public final class NetVariableIndex {
	private final int value_;
	private final VariableIndex relatedVariableIndex_;

	public NetVariableIndex(int value, VariableIndex relatedVariableIndex) {
		value_ = value;
		relatedVariableIndex_ = relatedVariableIndex;
	}
}
