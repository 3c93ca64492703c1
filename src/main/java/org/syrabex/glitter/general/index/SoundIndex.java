package org.syrabex.glitter.general.index;

/**
 * Immutable position of a sound in the project's sound array.
 */
public final class SoundIndex {
	private final int index_;

	public SoundIndex(int index) {
		index_ = index;
	}

	public final int getIndex() {
		return index_;
	}
}
