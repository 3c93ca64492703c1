package org.syrabex.glitter.general.index;

/**
 * Immutable index of a broadcast message; the lookup index is its slot in the project's message
 * tables.
 */
public final class MessageIndex {
	private final int lookupIndex_;

	public MessageIndex(int lookupIndex) {
		lookupIndex_ = lookupIndex;
	}

	public final int getLookupIndex() {
		return lookupIndex_;
	}
}
