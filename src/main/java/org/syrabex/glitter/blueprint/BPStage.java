package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.CostumeIndex;
import org.syrabex.glitter.general.index.ObjectIndex;

/**
 * The blueprint of the stage of an app build.
 */
public final class BPStage {
	private final ObjectIndex objectIndex_;
	private final CostumeIndex currentCostumeIndex_;
	private final BPCostume[] costumes_;
	private final BPVariableSet variables_;
	private final BCommandSet[] functions_;
	private final BPEventInfo eventInfo_;
	private final BCommandSet[] eventBlocks_;

	public BPStage(ObjectIndex objectIndex, CostumeIndex currentCostumeIndex, BPCostume[] costumes,
			BPVariableSet variables, BCommandSet[] functions, BPEventInfo eventInfo, BCommandSet[] eventBlocks) {
		objectIndex_ = objectIndex;
		currentCostumeIndex_ = currentCostumeIndex;
		costumes_ = costumes;
		variables_ = variables;
		functions_ = functions;
		eventInfo_ = eventInfo;
		eventBlocks_ = eventBlocks;
	}

	public ObjectIndex getObjectIndex() {
		return objectIndex_;
	}

	public CostumeIndex getCurrentCostumeIndex() {
		return currentCostumeIndex_;
	}

	public BPCostume[] getCostumes() {
		return costumes_;
	}

	public BPVariableSet getVariables() {
		return variables_;
	}

	public BCommandSet[] getFunctions() {
		return functions_;
	}

	public BPEventInfo getEventInfo() {
		return eventInfo_;
	}

	public BCommandSet[] getEventBlocks() {
		return eventBlocks_;
	}
}
