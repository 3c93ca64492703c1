package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPParameter;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.SpecificExecutionRootUserI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.index.EventIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.NetMessageIndex;
import org.syrabex.glitter.general.index.NetVariableIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The blueprint of one sprite or stage while it is being made: root level statements run against
 * it, and its scripts get their data from it.
 */
public interface ExecuteBlueprintRootEnvironmentI {

	/**
	 * Calls the one method of the user that names the kind of root this is.
	 */
	void querySpecifics(SpecificExecutionRootUserI user) throws AlgorithmHaltedException;

	GRuntimeEnvironmentI getRuntimeEnvironment();

	BPStructureSet getPrimaryStructureSet();

	/**
	 * Data for one script of this object, with its own block of local variables.
	 */
	ExecuteBlueprintGeneralData createChild(int localVariableCount, VariableSpaceIndex variableSpaceID,
			BCommandSet commandSet);

	EventIndex allocateFlagEvent();

	EventIndex allocateMessageEvent();

	NetVariableIndex allocatedNetVariableIndex(VariableIndex relatedIndex);

	NetMessageIndex allocatedNetMessageIndex(MessageIndex relatedIndex);

	void registerGlobalMessageName(MessageIndex messageIndex, String baseID, String scratchGivenName);

	void registerConstructor(BPParameter[] blueprintParameters, BCommandSet commandSet,
			VariableSetIndex variableSetIndex, boolean isTurbo);

	BPTrack allocateTrackingMark(String label, BPItemI value, BPTypeI valueType, CompileObjectMark parseMark);
}
