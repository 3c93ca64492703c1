package org.syrabex.glitter.general.index;

/**
 * Immutable number of a sprite or stage in the project. Callers compare instances by reference, so
 * each object is given exactly one instance.
 */
public final class ObjectIndex {
	private final int value_;

	public ObjectIndex(int value) {
		value_ = value;
	}
}
