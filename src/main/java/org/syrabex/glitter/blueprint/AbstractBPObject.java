/*
 * Holds the parts every object blueprint shares: its index, variables, function bodies, event
 * information and event block bodies. Subclasses supply them through the protected constructor,
 * and they are only read afterwards.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.ObjectIndex;

/**
 * What the blueprint of every object of a build carries, sprite or stage: its variables, blocks
 * and events.
 */
public abstract class AbstractBPObject {
	private final ObjectIndex objectIndex_;
	private final BPVariableSet variables_;
	private final BCommandSet[] functions_;
	private final BPEventInfo eventInfo_;
	private final BCommandSet[] eventBlocks_;

	protected AbstractBPObject(ObjectIndex objectIndex, BPVariableSet variables, BCommandSet[] functions,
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

	/**
	 * Returned as stored, not copied. Its length is what BPAppProject.getMaxThreadEstimate counts
	 * as this object's scripts.
	 */
	public BCommandSet[] getEventBlocks() {
		return eventBlocks_;
	}
}
