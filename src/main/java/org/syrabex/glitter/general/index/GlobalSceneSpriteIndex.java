package org.syrabex.glitter.general.index;

/**
 * Immutable index of a sprite placed in a scene, counted across all scenes of the project.
 */
public final class GlobalSceneSpriteIndex {
	private final int lookupIndex_;

	public GlobalSceneSpriteIndex(int lookupIndex) {
		lookupIndex_ = lookupIndex;
	}

	public final int getLookupIndex() {
		return lookupIndex_;
	}
}
