package org.syrabex.glitter.blueprint.c64;

import org.syrabex.glitter.blueprint.AbstractBPObject;
import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPEventInfo;
import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.glitter.general.index.ObjectIndex;

/**
 * The blueprint of the stage of a C64 build. It has no costumes, unlike the app stage.
 */
public final class BPC64Stage extends AbstractBPObject {
	public BPC64Stage(ObjectIndex objectIndex, BPVariableSet variables, BCommandSet[] functions,
			BPEventInfo eventInfo, BCommandSet[] eventBlocks) {
		super(objectIndex, variables, functions, eventInfo, eventBlocks);
	}
}
