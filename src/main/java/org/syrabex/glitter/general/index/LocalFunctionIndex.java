package org.syrabex.glitter.general.index;

/**
 * Immutable index of a function local to one sprite or stage.
 */
public final class LocalFunctionIndex {
	private final int value_;

	public LocalFunctionIndex(int value) {
		value_ = value;
	}

	public final int getLookupIndex() {
		return value_;
	}
}
