package org.syrabex.glitter.walnut.json.object.types;

/**
 * Immutable drawing layer of a sprite; a lower value is drawn nearer the front.
 */
public final class LayerType {
	private final int value_;

	public LayerType(int value) {
		value_ = value;
	}

	public final int getValue() {
		return value_;
	}
}
