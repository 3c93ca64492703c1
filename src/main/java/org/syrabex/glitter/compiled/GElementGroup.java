package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.StandardExecuteBlueprintRootData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * Parts of a sprite's or the stage's build that are not statements of its script, gathered while
 * the script is built. A build runs one group before its root level statements and one after.
 */
public final class GElementGroup {

	/**
	 * One part; it writes into the object's root data when the blueprint is made.
	 */
	public static interface ElementI {
		void executeToBluePrint(StandardExecuteBlueprintRootData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException;
	}

	private final ElementI[] elements_;

	public GElementGroup(ElementI[] elements) {
		elements_ = elements;
	}

	/**
	 * The elements run in the order they were added.
	 */
	public void executeToBluePrint(StandardExecuteBlueprintRootData data, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException {
		for(ElementI element : elements_) {
			algorithmCallback.queryPleaseStop();
			element.executeToBluePrint(data, algorithmCallback);
		}
	}
}
