package org.syrabex.glitter.general.index;

/**
 * Immutable position of a parameter in its function's parameter list, counted from 0.
 */
public final class LocalParameterIndex {
	private final int lookupIndex_;

	public LocalParameterIndex(int lookupIndex) {
		lookupIndex_ = lookupIndex;
	}

	public final int getLookupIndex() {
		return lookupIndex_;
	}

	// Each parameter takes the index after the one declared before it.
	public LocalParameterIndex createNextIndex() {
		return new LocalParameterIndex(lookupIndex_ + 1);
	}
}
