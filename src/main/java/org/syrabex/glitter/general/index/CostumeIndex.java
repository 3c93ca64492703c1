package org.syrabex.glitter.general.index;

/**
 * Immutable position of a costume in its object's costume array.
 */
public final class CostumeIndex {
	private final int value_;

	public CostumeIndex(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
