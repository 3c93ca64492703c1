/*
 * Collects the root-level state for compiling a blueprint to the C64: the file index, the primary
 * structure set, the runtime environment, the general and C64-specific project data, and the error
 * output. Child execution data for ordinary blocks and for action blocks is created on a fresh
 * environment block, with the shared project data attached. Flag and message events are numbered
 * by two separate counters. formC64StageResult packs the variables, functions and event blocks
 * together with those counters into a BPC64Stage, so all event allocation has to happen before it
 * is called. Message names and tracking marks are passed through to the project data.
 */
package org.syrabex.glitter.c64.compiled;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPEventInfo;
import org.syrabex.glitter.blueprint.BPParameter;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteActionInputs;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.SpecificExecutionRootUserI;
import org.syrabex.glitter.blueprint.c64.BPC64Stage;
import org.syrabex.glitter.blueprint.general.MarkBasedErrorTarget;
import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.EventIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.NetMessageIndex;
import org.syrabex.glitter.general.index.NetVariableIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

public final class C64ExecuteBlueprintRootData implements ExecuteBlueprintRootEnvironmentI, SpecificExceuteRootC64EnvironmentI
{
	private final ObjectIndex fileIndex_; 
	private final BPStructureSet primaryStructures_;
	private final GRuntimeEnvironmentI environment_;
	private final ExecuteBlueprintProjectData projectData_;
	private final ExecuteBlueprintC64ProjectSpecificData c64SpecificProjectData_;
	private final GeneralCommonErrorOutput errorOutput_;
	/**
	 * Counts the flag events handed out so far, which is also the next index to give. It starts at
	 * 0, so the first allocateFlagEvent returns index 0, the second returns 1, and the count is
	 * then 2.
	 */
	private int flagEventCount_;
	private int messageEventCount_;

	public C64ExecuteBlueprintRootData(ObjectIndex fileIndex, BPStructureSet primaryStructures, GRuntimeEnvironmentI environment, ExecuteBlueprintProjectData projectData, ExecuteBlueprintC64ProjectSpecificData c64SpecificProjectData, GeneralCommonErrorOutput errorOutput)
	{
		this.flagEventCount_=0;
		this.messageEventCount_=0;
		this.fileIndex_=fileIndex;
		this.primaryStructures_=primaryStructures;
		this.environment_=environment;
		this.projectData_=projectData;
		this.c64SpecificProjectData_=c64SpecificProjectData;
		this.errorOutput_=errorOutput;
	}
	public ExecuteBlueprintProjectData getGeneralRootData()
	{
		return this.projectData_;
	}
	/**
	 * The error target is tied to the given parse mark, reports into the base tracker of the
	 * shared error output, and formats its text with the default former.
	 */
	public ErrorTarget createError(CompileObjectMark parseMark)
	{
		return new MarkBasedErrorTarget(parseMark,ErrorTextFormer.DEFAULT_INSTANCE,this.errorOutput_.getBaseErrorTracker());
	}
	@Override public BPStructureSet getPrimaryStructureSet()
	{
		return this.primaryStructures_;
	}
	/**
	 * The event info is read from the counters at the moment of this call, so events allocated
	 * afterwards are not reflected in the stage.
	 */
	public BPC64Stage formC64StageResult()
	{
		return new BPC64Stage(this.fileIndex_,BPStructureSet.formAllVariables(this.primaryStructures_),BPStructureSet.formAllFunctions(this.primaryStructures_),this.generateEventInfo(),BPStructureSet.formAllEventBlocks(this.primaryStructures_));
	}
	public BPEventInfo generateEventInfo() 
	{
		// The flag count goes in the first position and the message count in the sixth; every
		// other position is passed as 0.
		return new BPEventInfo(this.flagEventCount_,0,0,0,0,this.messageEventCount_,0,0,0,0,0,0,0,0,0,0,0,0);
	}
	@Override public NetVariableIndex allocatedNetVariableIndex(VariableIndex relatedIndex) 
	{
		throw Debug.finishMeMarker();
	}
	@Override public NetMessageIndex allocatedNetMessageIndex(MessageIndex relatedIndex) 
	{
		Thread.dumpStack();
		return null;
	}
	@Override public GRuntimeEnvironmentI getRuntimeEnvironment() 
	{
		return this.environment_;
	}
	/**
	 * Passes this object to the user through setIsC64, so the caller learns the root is
	 * C64-specific and gets a reference to it.
	 */
	@Override public void querySpecifics(SpecificExecutionRootUserI user) throws AlgorithmHaltedException
	{
		user.setIsC64(this);	
	}
	/**
	 * Each call makes a new environment block of localVariableCount slots in the given variable
	 * space and wraps it with the command set and the shared project data.
	 */
	@Override public ExecuteBlueprintGeneralData createChild(int localVariableCount,VariableSpaceIndex variableSpaceID, BCommandSet commandSet) 
	{
		return ExecuteBlueprintGeneralData.createC64Stage(commandSet,this.environment_.createBlock(localVariableCount,variableSpaceID),this.projectData_);
	}
	/**
	 * Works like createChild, but the action inputs are also carried into the child.
	 */
	public ExecuteBlueprintGeneralData createActionBlockChild(int localVariableCount, VariableSpaceIndex variableSpaceID, BCommandSet commandSet, ExecuteActionInputs actionInputs) 
	{
		return ExecuteBlueprintGeneralData.createC64StageForActionBlock(commandSet,actionInputs,this.environment_.createBlock(localVariableCount,variableSpaceID),this.projectData_);
	}
	@Override public EventIndex allocateFlagEvent() 
	{
		// The post-increment returns the current count as the index and then raises it, so indices
		// run 0, 1, 2 with no gaps. Flag and message counters are separate, so each kind can hand
		// out index 0.
		return new EventIndex(this.flagEventCount_++);	
	}
	@Override public EventIndex allocateMessageEvent() 
	{
		return new EventIndex(this.messageEventCount_++);
	}
	@Override public void registerGlobalMessageName(MessageIndex messageIndex,String baseID,String scratchGivenName) 
	{
		// Message names are kept in the project-wide data, not on this root.
		this.projectData_.registerMessageName(messageIndex,baseID,scratchGivenName);
	}
    @Override public BPTrack allocateTrackingMark(String label, BPItemI value, BPTypeI valueType, CompileObjectMark parseMark)
    {
        // Tracking marks are allocated by the project data, so they share its numbering across all
        // roots that use it.
        return this.projectData_.allocateTrackingMark(label,value,valueType,parseMark);
    }
	@Override public void registerConstructor(BPParameter[] blueprintParameters,BCommandSet commandSet,VariableSetIndex variableSetIndex,boolean isTurbo) 
	{
		throw Debug.finishMeMarker();
	}
}
