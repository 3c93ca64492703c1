package org.syrabex.glitter.general.index;

/**
 * Immutable project-wide index of a function. Counting starts from createZero and goes on with
 * allocateNext, so the next unused index also tells how many were handed out.
 */
public final class GlobalFunctionIndex {
	private final int index_;

	// Private so that indexes come only from the count, never from an arbitrary number.
	private GlobalFunctionIndex(int index) {
		index_ = index;
	}

	public static GlobalFunctionIndex createZero() {
		return new GlobalFunctionIndex(0);
	}

	public GlobalFunctionIndex allocateNext() {
		return new GlobalFunctionIndex(index_ + 1);
	}

	public final int getIndex() {
		return index_;
	}
}
