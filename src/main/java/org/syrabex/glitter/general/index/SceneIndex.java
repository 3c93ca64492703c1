package org.syrabex.glitter.general.index;

/**
 * Immutable index of a scene; the lookup index is its slot in per-scene tables and its macro value.
 */
public final class SceneIndex {
	private final int lookupIndex_;

	public SceneIndex(int lookupIndex) {
		lookupIndex_ = lookupIndex;
	}

	public final int getLookupIndex() {
		return lookupIndex_;
	}
}
