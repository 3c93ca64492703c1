/*
 * Holds the stage blueprint. AbstractBPObject takes the shared object data, and this class adds
 * the starting backdrop as a CostumeIndex and the costume array. The array is stored and returned
 * as passed in, with no copy.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.CostumeIndex;
import org.syrabex.glitter.general.index.ObjectIndex;

/**
 * The blueprint of the stage of an app build.
 */
public final class BPStage extends AbstractBPObject {
	private final CostumeIndex currentCostumeIndex_;
	private final BPCostume[] costumes_;

	public BPStage(ObjectIndex objectIndex, CostumeIndex currentCostumeIndex, BPCostume[] costumes,
			BPVariableSet variables, BCommandSet[] functions, BPEventInfo eventInfo, BCommandSet[] eventBlocks) {
		super(objectIndex, variables, functions, eventInfo, eventBlocks);
		currentCostumeIndex_ = currentCostumeIndex;
		costumes_ = costumes;
	}

	public CostumeIndex getCurrentCostumeIndex() {
		return currentCostumeIndex_;
	}

	public BPCostume[] getCostumes() {
		return costumes_;
	}
}
