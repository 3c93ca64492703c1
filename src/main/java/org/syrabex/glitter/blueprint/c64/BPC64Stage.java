package org.syrabex.glitter.blueprint.c64;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPEventInfo;
import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.glitter.general.index.ObjectIndex;

/**
 * The blueprint of the stage of a C64 build. It has no costumes, unlike the app stage.
 */
public final class BPC64Stage {
	private final ObjectIndex objectIndex_;
	private final BPVariableSet variables_;
	private final BCommandSet[] functions_;
	private final BPEventInfo eventInfo_;
	private final BCommandSet[] eventBlocks_;

	public BPC64Stage(ObjectIndex objectIndex, BPVariableSet variables, BCommandSet[] functions,
			BPEventInfo eventInfo, BCommandSet[] eventBlocks) {
		objectIndex_ = objectIndex;
		variables_ = variables;
		functions_ = functions;
		eventInfo_ = eventInfo;
		eventBlocks_ = eventBlocks;
	}

	public ObjectIndex getObjectIndex() {
		return objectIndex_;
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
