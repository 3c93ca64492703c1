package org.syrabex.glitter.general.index;

/**
 * Immutable position of a tracking mark in the project's mark list.
 */
public final class MarkIndex {
	private final int value_;

	public MarkIndex(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
