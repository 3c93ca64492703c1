/*
 * Pairs an integer sprite value with a related ObjectIndex, both fixed at construction, and
 * toString shows the value after a prefix, so a value of 7 prints as Sprite:7.
 */
package org.syrabex.glitter.general.index;

public final class BaseSpriteIndexType {
	private final int value_;
	private final ObjectIndex relatedObjectIndex_;

	public BaseSpriteIndexType(int value, ObjectIndex relatedObjectIndex) {
		value_ = value;
		relatedObjectIndex_ = relatedObjectIndex;
	}

	public final int getValue() {
		return value_;
	}

	
	public final String toString() {
		return "Sprite:" + value_;
	}

	public ObjectIndex getRelatedObjectIndex() {
		return relatedObjectIndex_;
	}
}
