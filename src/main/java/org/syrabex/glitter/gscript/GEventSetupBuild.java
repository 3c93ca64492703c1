package org.syrabex.glitter.gscript;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPSceneRootItem;

/**
 * One event setup of a scene object: a place where an event is hooked to the object's actions.
 * Each setup gets a root item of its own, so the actions are never shared between setups.
 */
public final class GEventSetupBuild {

	public BPSceneRootItem createSceneRootItem(BCommandSet actionCommandSet) {
		return new BPSceneRootItem(actionCommandSet);
	}
}
