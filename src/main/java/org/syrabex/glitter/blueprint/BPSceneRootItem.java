package org.syrabex.glitter.blueprint;

/**
 * One event of a scene object together with the actions it runs.
 */
public final class BPSceneRootItem {
	private final BCommandSet actions_;

	public BPSceneRootItem(BCommandSet actions) {
		actions_ = actions;
	}

	public BCommandSet getActions() {
		return actions_;
	}
}
