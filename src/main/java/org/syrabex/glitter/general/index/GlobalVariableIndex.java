package org.syrabex.glitter.general.index;

/**
 * Immutable project-wide index of a variable. Counting starts from createZero and goes on with
 * allocateNext, so the next unused index also tells how many were handed out.
 */
public final class GlobalVariableIndex {
	private final int index_;

	// Private so that indexes come only from the count, never from an arbitrary number.
	private GlobalVariableIndex(int index) {
		index_ = index;
	}

	public static GlobalVariableIndex createZero() {
		return new GlobalVariableIndex(0);
	}

	public GlobalVariableIndex allocateNext() {
		return new GlobalVariableIndex(index_ + 1);
	}

	public final int getIndex() {
		return index_;
	}
}
