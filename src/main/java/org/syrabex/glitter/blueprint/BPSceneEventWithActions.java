package org.syrabex.glitter.blueprint;

/**
 * The root items made from one event-with-actions of a scene object, one per event setup, in
 * setup order.
 */
public final class BPSceneEventWithActions {
	private final BPSceneRootItem[] rootItems_;

	public BPSceneEventWithActions(BPSceneRootItem[] rootItems) {
		rootItems_ = rootItems;
	}

	public BPSceneRootItem[] getRootItems() {
		return rootItems_;
	}
}
