/*
 * Records the commands of one stage, sprite, scene sprite or scene stage into a BCommandSet. It
 * also answers which kind of object it is through an EType strategy that calls back either a
 * GeneralObjectUser or an ObjectTypeUserX. Commands that can wait, yield, loop or stop are
 * appended directly to the command set after first closing the open continuous block. Immediate
 * entries such as errors, tracks and if-blocks with continuous bodies go into one lazily opened
 * continuous block, so a run of them shares a single block. The static factories build an instance
 * for each object kind, and createNewCommandSet and createForActionBlock derive new instances for
 * nested or action command sets that keep the same object kind and environments.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectEnvironmentI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.GeneralObjectUser;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.SoundIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;

public class ExecuteBlueprintGeneralData
{
	private final BCommandSet commandSet_;
	private final GRuntimeEnvironmentI environment_;
	private final EType type_;
	/**
	 * The continuous block now being filled; null means the next immediate entry opens a new one.
	 */
	private BPImmediateCommandSetTargetI currentImmediateSet_;
	/**
	 * Null for instances built by the factories that are not the ForActionBlock ones.
	 */
	private final ExecuteActionInputs actionInputs_;
	private final ExecuteBlueprintProjectEnvironmentI executeEnvironment_;
	private final boolean isStrong_;

	private ExecuteBlueprintGeneralData(EType type,BCommandSet commandSet,GRuntimeEnvironmentI environment,ExecuteActionInputs actionInputs,ExecuteBlueprintProjectEnvironmentI executeEnvironment,boolean isStrong)
	{
		type_=type;
		environment_=environment;
		commandSet_=commandSet;
		actionInputs_=actionInputs;
		executeEnvironment_=executeEnvironment;
		isStrong_=isStrong;
	}

	/**
	 * Returns the rootData passed to the factory, or the project environment carried over by the
	 * derive methods.
	 */
	public ExecuteBlueprintProjectEnvironmentI getProjectData()
	{
		return executeEnvironment_;
	}

	public ExecuteActionInputs getActionInputs()
	{
		return actionInputs_;
	}

	/**
	 * Dropping the open block makes the next immediate entry call addContinousBlock again. It then
	 * gets a block after the command just appended, instead of reusing a block that comes before
	 * that command.
	 */
	private final void finishContinous()
	{
		if (currentImmediateSet_!=null)
		{
			currentImmediateSet_=null;
		}
	}

	public void queryObjectType(GeneralObjectUser user)
	{
		type_.queryObjectType(user);
	}

	public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
	{
		type_.queryObjectTypeX(user);
	}

	/**
	 * Like every non-immediate add below, this first closes the open continuous block and then
	 * appends to commandSet_.
	 */
	public void addWaitUntil(BPItemI conditionalValue)
	{
		finishContinous();
		commandSet_.addWaitUntil(conditionalValue);
	}

	public void addWaitWhile(BPItemI conditionalValue)
	{
		finishContinous();
		commandSet_.addWaitWhile(conditionalValue);
	}

	public void addWaitTime(BPItemI timeValue)
	{
		finishContinous();
		commandSet_.addWaitTime(timeValue);
	}

	/**
	 * Marks the command set as a general app yielding target for this parse mark, then adds the
	 * sound command through the target that call returns; addPlaySoundAndWait and addGoScene do
	 * the same.
	 */
	public void addPlaySoundAndWaitString(BPItemI nameValue,CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.setAsGeneralAppYieldingTarget(parseMark).addPlaySoundStringAndWait(nameValue,parseMark);
	}

	public void addPlaySoundAndWait(SoundIndex soundIndex,CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.setAsGeneralAppYieldingTarget(parseMark).addPlaySoundAndWait(soundIndex,parseMark);
	}

	public void addGlideToXY(BPItemI xValue,BPItemI yValue,BPItemI timeValue)
	{
		finishContinous();
		commandSet_.addGlideToXY(xValue,yValue,timeValue);
	}

	public void addGlideToSprite(BaseSpriteIndexType spriteIndex,BPItemI timeValue)
	{
		finishContinous();
		commandSet_.addGlideToSprite(spriteIndex,timeValue);
	}

	public void addGlideToRandom(BPItemI timeValue)
	{
		finishContinous();
		commandSet_.addGlideToRandom(timeValue);
	}

	public void addGlideToMouse(BPItemI timeValue)
	{
		finishContinous();
		commandSet_.addGlideToMouse(timeValue);
	}

	public void addYield()
	{
		finishContinous();
		commandSet_.addYield();
	}

	public void addBroadcastAndWait(MessageIndex messageIDIndex)
	{
		finishContinous();
		commandSet_.addBroadcastAndWait(messageIDIndex);
	}

	public void addCallLocalBlock(LocalFunctionIndex index,boolean isTurbo,BPItemI[] runnerArgs,VariableSetIndex variableSetIndex,CompileObjectMark opParseMark)
	{
		finishContinous();

		commandSet_.addCallLocalBlock(index,isTurbo,runnerArgs,variableSetIndex,opParseMark);
	}

	public void addSayNormal(BPItemI textValue,BPItemI durationValue)
	{
		finishContinous();
		commandSet_.addSayNormal(textValue,durationValue);
	}

	public void addThinkNormal(BPItemI textValue,BPItemI durationValue)
	{
		finishContinous();
		commandSet_.addThinkNormal(textValue,durationValue);
	}

	public void addAskNormal(BPItemI textValue)
	{
		finishContinous();
		commandSet_.addAskNormal(textValue);
	}

	/**
	 * Errors do not close the open block; they join the current continuous block, opening one if
	 * none is open.
	 */
	public void addError(String message,CompileObjectMark parseMark)
	{
		getCurrentImmedateCommandSet().addError(message,parseMark);
	}

	/**
	 * Allocates the track from the project environment, records it with its value in the current
	 * continuous block, and hands it back to the caller.
	 */
	public BPTrack addTrack(String label,BPItemI value,BPTypeI valueType,CompileObjectMark parseMark)
	{
		BPTrack track=executeEnvironment_.allocateTrackingMark(label,value,valueType,parseMark);
		getCurrentImmedateCommandSet().addTrack(track,value);
		return track;
	}

	public void addSimplePause(CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.addSimplePause(parseMark);
	}

	public void addSimpleBreak(CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.addSimpleBreak(parseMark);
	}

	public void addStopThisScript()
	{
		finishContinous();
		commandSet_.addStopThisScript();
	}

	public void addStopAllObjectScripts()
	{
		finishContinous();
		commandSet_.addStopAllObjectScripts();
	}

	public void addStopAllScripts()
	{
		finishContinous();
		commandSet_.addStopAllScripts();
	}

	public void addDeleteClone()
	{
		finishContinous();
		commandSet_.addDeleteClone();
	}


	/**
	 * If the body can run as a continuous block, the whole if joins the open continuous block
	 * without closing it. Otherwise the block is closed and the if is appended as a full command.
	 */
	public void addIfBlock(BPItemI conditionalValue,BCommandSet trueCommands)
	{
		BPContinuousBlockSet continousBlock=trueCommands.getAsContinousBlockQuiet();
		if (continousBlock!=null)
		{
			getCurrentImmedateCommandSet().addIfBlock(conditionalValue,continousBlock);
		}
		else
		{
			finishContinous();
			commandSet_.addIfBlock(conditionalValue,trueCommands);
		}
	}

	public void addPromiseWithThenAndFailBlock(BPItemI expressionValue,BCommandSet thenCommands,BCommandSet failCommands)
	{
		finishContinous();
		commandSet_.addPromiseWithThenAndFailBlock(expressionValue,thenCommands,failCommands);
	}

	public void addPromiseWithThenBlock(BPItemI expressionValue,BCommandSet thenCommands)
	{
		finishContinous();
		commandSet_.addPromiseWithThenBlock(expressionValue,thenCommands);
	}

	public void addPromiseWithFailBlock(BPItemI expressionValue,BCommandSet failCommands)
	{
		finishContinous();
		commandSet_.addPromiseWithFailBlock(expressionValue,failCommands);
	}

	/**
	 * Both branches must be continuous for the immediate form. For example, a continuous true
	 * branch with a false branch that cannot be taken as continuous falls back to closing the
	 * block and appending the full if-else.
	 */
	public void addIfElseBlock(BPItemI conditionalValue,BCommandSet trueCommands,BCommandSet falseCommands)
	{
		BPContinuousBlockSet trueContinousBlock=trueCommands.getAsContinousBlockQuiet();
		BPContinuousBlockSet falseContinousBlock=falseCommands.getAsContinousBlockQuiet();
		if (trueContinousBlock!=null && falseContinousBlock!=null )
		{
			getCurrentImmedateCommandSet().addIfElseBlock(conditionalValue,trueContinousBlock,falseContinousBlock);
		}
		else
		{
			finishContinous();
			commandSet_.addIfElseBlock(conditionalValue,trueCommands,falseCommands);
		}
	}

	public void addForeverBlock(BCommandSet commands,boolean isStrongThread)
	{
		finishContinous();
		commandSet_.addForeverBlock(commands,isStrongThread);
	}

	public void addGoScene(SceneIndex sceneIndex,CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.setAsGeneralAppYieldingTarget(parseMark).addGoScene(sceneIndex,parseMark);
	}

	public void addRepeatCountBlock(BPItemI loopCountValue,BCommandSet commands,boolean isStrongThread,CompileObjectMark parseMark)
	{
		finishContinous();
		commandSet_.addRepeatCountBlock(loopCountValue,commands,isStrongThread,parseMark);
	}

	public void addWhileLoopBlock(BPItemI conditionalValue,BCommandSet commands,boolean isStrongThread)
	{
		finishContinous();
		commandSet_.addWhileLoopBlock(conditionalValue,commands,isStrongThread);
	}

	/**
	 * Opens a block lazily and keeps returning it until some add closes it. For example, addError,
	 * addTrack, addWaitTime, addError puts the first error and the track in block A, then the
	 * wait, then the second error in a new block B.
	 */
	public BPImmediateCommandSetTargetI getCurrentImmedateCommandSet()
	{
		if (currentImmediateSet_==null) currentImmediateSet_=commandSet_.addContinousBlock();
		return currentImmediateSet_;
	}

	public GRuntimeEnvironmentI getEnvironment()
	{
		return environment_;
	}

	private final static EType DEPRECATED_TYPE=new EType()
	{
		public boolean isStage()
		{
			return true;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			throw Debug.finishMeMarker();
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			throw Debug.finishMeMarker();
		}
	};

	/**
	 * A shared, stateless instance that reports a C64 stage to both kinds of user.
	 */
	private final static EType C64_STAGE_TYPE=new EType()
	{
		public boolean isStage()
		{
			return true;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			user.setIsC64Stage();
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			user.setIsC64Stage();
		}
	};

	/**
	 * The plain query reports only that this is a stage, while the X query also passes the stage
	 * details.
	 */
	private static final class StageType implements EType
	{
		private final GStageDetailsI details_;

		public StageType(GStageDetailsI details)
		{
			details_=details;
		}

		public boolean isStage()
		{
			return true;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			user.setIsStage();
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			user.setIsStage(details_);
		}
	}

	/**
	 * The plain query passes only the sprite index, while the X query passes both the details and
	 * the index.
	 */
	private static final class SpriteType implements EType
	{
		private final GSpriteDetailsI details_;
		private final BaseSpriteIndexType spriteIndex_;

		public SpriteType(GSpriteDetailsI details,BaseSpriteIndexType spriteIndex)
		{
			details_=details;
			spriteIndex_=spriteIndex;
		}

		public boolean isStage()
		{
			return false;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			user.setIsSprite(spriteIndex_);
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			user.setIsSprite(details_,spriteIndex_);
		}
	}

	/**
	 * Reports the same global scene sprite index to both kinds of user.
	 */
	private static final class SceneSpriteType implements EType
	{
		private final GlobalSceneSpriteIndex spriteIndex_;

		public SceneSpriteType(GlobalSceneSpriteIndex spriteIndex)
		{
			spriteIndex_=spriteIndex;
		}

		public boolean isStage()
		{
			return false;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			user.setIsSceneSprite(spriteIndex_);
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			user.setIsSceneSprite(spriteIndex_);
		}
	}

	/**
	 * Reports the scene index to both kinds of user; isStage answers false for this type.
	 */
	private static final class SceneStageType implements EType
	{
		private final SceneIndex sceneIndex_;

		public SceneStageType(SceneIndex sceneIndex)
		{
			sceneIndex_=sceneIndex;
		}

		public boolean isStage()
		{
			return false;
		}

		public void queryObjectType(GeneralObjectUser user)
		{
			user.setIsSceneStage(sceneIndex_);
		}

		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException
		{
			user.setIsSceneStage(sceneIndex_);
		}
	}

	/**
	 * The non-action factories pass null action inputs. Every factory starts with isStrong false
	 * and no open continuous block.
	 */
	public static final ExecuteBlueprintGeneralData createStage(GStageDetailsI stageDetails,BCommandSet commandSet,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new StageType(stageDetails),commandSet,environment,null,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createC64Stage(BCommandSet commandSet,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(C64_STAGE_TYPE,commandSet,environment,null,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createC64StageForActionBlock(BCommandSet commandSet,ExecuteActionInputs actionInputs,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(C64_STAGE_TYPE,commandSet,environment,actionInputs,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createStageForActionBlock(GStageDetailsI stageDetails,BCommandSet commandSet,ExecuteActionInputs actionInputs,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new StageType(stageDetails),commandSet,environment,actionInputs,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createSprite(GSpriteDetailsI spriteDetails,BaseSpriteIndexType spriteIndex,BCommandSet commandSet,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new SpriteType(spriteDetails,spriteIndex),commandSet,environment,null,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createSpriteForActionBlock(GSpriteDetailsI spriteDetails,BaseSpriteIndexType spriteIndex,BCommandSet commandSet,ExecuteActionInputs actionInputs,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new SpriteType(spriteDetails,spriteIndex),commandSet,environment,actionInputs,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createSceneSpriteForActionBlock(GlobalSceneSpriteIndex spriteIndex,BCommandSet commandSet,ExecuteActionInputs actionInputs,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new SceneSpriteType(spriteIndex),commandSet,environment,actionInputs,rootData,false);
	}

	public static final ExecuteBlueprintGeneralData createSceneStageForActionBlock(SceneIndex sceneIndex,BCommandSet commandSet,ExecuteActionInputs actionInputs,GRuntimeEnvironmentI environment,ExecuteBlueprintProjectData rootData)
	{
		return new ExecuteBlueprintGeneralData(new SceneStageType(sceneIndex),commandSet,environment,actionInputs,rootData,false);
	}

	/**
	 * Keeps the object kind, environment, inputs and project environment but records into
	 * newCommands. The new instance starts with no open continuous block, so immediate entries
	 * never cross into the parent's block.
	 */
	public ExecuteBlueprintGeneralData createNewCommandSet(BCommandSet newCommands,boolean isStrong)
	{
		return new ExecuteBlueprintGeneralData(type_,newCommands,environment_,actionInputs_,executeEnvironment_,isStrong);
	}

	/**
	 * The same object, recording into an action's command set with its inputs.
	 */
	public ExecuteBlueprintGeneralData createForActionBlock(BCommandSet commandSet,ExecuteActionInputs actionInputs)
	{
		// isStrong is reset to false here, whatever it was on this instance.
		return new ExecuteBlueprintGeneralData(type_,commandSet,environment_,actionInputs,executeEnvironment_,false);
	}

	/**
	 * Strategy for the object kind. The plain query serves GeneralObjectUser with index-level
	 * information, and the X query serves ObjectTypeUserX with details and can throw
	 * AlgorithmHaltedException.
	 */
	private static interface EType
	{
		public boolean isStage();
		public void queryObjectTypeX(ObjectTypeUserX user) throws AlgorithmHaltedException;
		public void queryObjectType(GeneralObjectUser user);
	}

	/**
	 * Callback for queryObjectTypeX. The C64 stage, stage, sprite, scene sprite and scene stage
	 * types each call exactly one of these setters per query. Any setter may halt the algorithm by
	 * throwing.
	 */
	public static interface ObjectTypeUserX
	{
		public void setIsC64Stage() throws AlgorithmHaltedException;
		public void setIsStage(GStageDetailsI details) throws AlgorithmHaltedException;
		public void setIsSprite(GSpriteDetailsI details,BaseSpriteIndexType spriteIndex) throws AlgorithmHaltedException;
		public void setIsSceneSprite(GlobalSceneSpriteIndex spriteIndex) throws AlgorithmHaltedException;
		public void setIsSceneStage(SceneIndex sceneIndex) throws AlgorithmHaltedException;
	}
}
