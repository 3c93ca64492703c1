package org.syrabex.glitter.general.index;

/**
 * Immutable index of a root (event) block; the next unused one doubles as the number of blocks
 * allocated.
 */
public final class RootBlockIndex {
	private final int lookupIndex_;

	public RootBlockIndex(int lookupIndex) {
		lookupIndex_ = lookupIndex;
	}

	public final int getLookupIndex() {
		return lookupIndex_;
	}
}
