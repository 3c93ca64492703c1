/*
 * Holds per-project build state. It numbers tracking marks in creation order and hands out network
 * variable and message indices from two independent counters. It also resolves backdrop names
 * against the stage costumes and stores messages in a fixed-size array by lookup index.
 * setStageCostumes must be called before getBackdropIndex, since costumes_ is null until then.
 */
package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.blueprint.BPCostume;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.CostumeIndex;
import org.syrabex.glitter.general.index.MarkIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.NetMessageIndex;
import org.syrabex.glitter.general.index.NetVariableIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

public final class ExecuteBlueprintProjectData implements ExecuteBlueprintProjectEnvironmentI {
	private final BPMessage[] builtMessages_;
	private int netVariableIndexCount_ = 0;
	private int netMessageIndexCount_ = 0;
	private ErrorTracker baseErrorTracker_;
	private BPCostume[] costumes_;
	private final SimpleVector<BPTrack> marks_ = new SimpleVector<BPTrack>();
	
	public ExecuteBlueprintProjectData(int numberOfMessages, ErrorTracker baseErrorTracker){
		baseErrorTracker_ = baseErrorTracker;
		builtMessages_ = new BPMessage[numberOfMessages];
	}
	
	public void setStageCostumes(BPCostume[] costumes){
		costumes_ = costumes;
	}
			
	public GeneralCommonErrorOutput createErrorOutput(String fileName){
		return new GeneralCommonErrorOutput(fileName, baseErrorTracker_);
	}
	
	@Override
	public BPTrack allocateTrackingMark(String label, BPItemI value, BPTypeI valueType, CompileObjectMark parseMark){
		// The index is taken from the list size before the add, so marks are numbered 0, 1, 2 in
		// creation order; the third mark gets MarkIndex 2, matching its list position.
		BPTrack mark = new BPTrack(new MarkIndex(marks_.size()), label, value, valueType, parseMark);
		marks_.add(mark);
		return mark;
	}
	
	public BPTrack[] getBuiltMarks(){
		return marks_.copyInto(new BPTrack[marks_.size()]);
	}
	
	public CostumeIndex getBackdropIndex(String backdropName) throws ParsingException{
		// iterating in reverse, so later backdrops win over earlier ones with the same name
		for(int i = costumes_.length-1; i >= 0;i--){
			if(costumes_[i].getCostumeName().equals(backdropName))
				return new CostumeIndex(i);
		}
		
		// Reached only when no costume name matches; the call's returned exception is thrown.
		throw GlitterCompileErrors.createBackdropNotFound(backdropName);
	}
	
	public NetVariableIndex allocatedNetVariableIndex(VariableIndex relatedIndex){
		// Post-increment hands out 0 first, then 1. After two calls getNumberOfNetVariables
		// returns 2, equal to the next unused index. The message counter works the same way but
		// separately.
		int index = netVariableIndexCount_;
		netVariableIndexCount_++;
		
		return new NetVariableIndex(index, relatedIndex);
	}
		
	public NetMessageIndex allocatedNetMessageIndex(MessageIndex relatedMessageIndex){
		int index = netMessageIndexCount_;
		netMessageIndexCount_++;
		
		return new NetMessageIndex(index, relatedMessageIndex);
	}
	
	public int getNumberOfNetVariables(){
		return netVariableIndexCount_;
	}
	
	public int getNumberOfNetMessages(){
		return netMessageIndexCount_;
	}
	
	public void registerMessageName(MessageIndex messageIndex, String baseID, String scratchGivenName){
		// The lookup index must be below the numberOfMessages given to the constructor, or the
		// store throws ArrayIndexOutOfBoundsException; registering the same index again replaces
		// the earlier message.
		builtMessages_[messageIndex.getLookupIndex()] = new BPMessage(messageIndex, baseID, scratchGivenName);
	}
	
	public void registerMessageName(BPMessage message){
		builtMessages_[message.getMessageIndex().getLookupIndex()] = message;
	}
	
	public BPMessage[] getBuiltMessages(){
		// Returns the internal array itself; slots never registered remain null.
		return builtMessages_;
	}
}
