/*
 * Holds the compile-time state for one sprite or stage and turns it into that object's final
 * blueprint. The static factories createSprite and createStage choose an EType strategy, size a
 * BPStructureSet and create an error output labelled with the object's name. While blocks are
 * compiled, callers draw event indices from per-kind counters, may register a constructor, and
 * create child data through type_, which builds either stage or sprite variants. Lookups that span
 * the whole project are passed on to the shared ExecuteBlueprintProjectData. One of the
 * form*Result methods runs last, because it reads the counters as they stand at that moment and
 * records them as event counts.
 */
package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.blueprint.c64.BPC64Stage;
import org.syrabex.glitter.blueprint.general.MarkBasedErrorTarget;
import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterConstants;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.CostumeIndex;
import org.syrabex.glitter.general.index.EventIndex;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.NetMessageIndex;
import org.syrabex.glitter.general.index.NetVariableIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.walnut.json.object.types.LibraryType;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

/* Root build data for a single sprite or stage: counts allocated events, collects the structures
 * and forms the final blueprint result for the object. */
public final class StandardExecuteBlueprintRootData implements ExecuteBlueprintRootEnvironmentI {
	/**
	 * Object index placed in every result; for sprites the factory takes it from
	 * spriteIndex.getRelatedObjectIndex(), which is the relation formSpriteResult asserts.
	 */
	private final ObjectIndex fileIndex_;
	private final GRuntimeEnvironmentI environment_;
	/**
	 * Strategy fixed at construction; it decides whether children are built as stage or sprite
	 * data and which ContextUser callback querySpecificContext fires.
	 */
	private final EType type_;
	private final ExecuteBlueprintProjectData projectData_;
	private final BPStructureSet primaryStructures_;

	/**
	 * Each counter is both the next index to hand out and, once allocation ends, the number of
	 * events of its kind; for example three allocateFlagEvent calls return indices 0, 1 and 2 and
	 * leave flagEventCount_ at 3. No counter is ever decremented, so indices stay unique per kind
	 * within this object.
	 */
	private int serverLostEventCount_ = 0;
	private int clientFoundEventCount_ = 0;
	private int clientLostEventCount_ = 0;
	private int flagEventCount_ = 0;
	private int messageEventCount_ = 0;
	private int keyEventCount_ = 0;
	private int timerEventCount_ = 0;
	private int loudnessEventCount_ = 0;
	private int clickedEventCount_ = 0;
	private int clonedEventCount_ = 0;

	private int sceneStartEventCount_ = 0;
	private int sceneSetupEventCount_ = 0;
	private int sceneRootInitiateEventCount_ = 0;

	private int serverStartedEventCount_ = 0;
	private int serverFailedEventCount_ = 0;
	private int clientStartedEventCount_ = 0;
	private int clientFailedEventCount_ = 0;

	private int backdropChangedEventCount_ = 0;

	/**
	 * Created by the factory with the sprite name or "Stage" as its label, so every ErrorTarget
	 * from createError reports under that object.
	 */
	private final GeneralCommonErrorOutput errorOutput_;

	private final ExecuteBlueprintAppProjectSpecificData appSpecificProjectData_;
	
	/**
	 * Null until registerConstructor runs, and a later call replaces an earlier one; only
	 * formSpriteResult passes it on, so stage results never carry a constructor.
	 */
	private BPConstructorDef constructorOrNull_;

	/**
	 * Private so that instances come only from createSprite or createStage, which keep type_,
	 * fileIndex_ and the error label consistent with each other.
	 */
	private StandardExecuteBlueprintRootData(EType type, ObjectIndex fileIndex,
			BPStructureSet primaryStructures, GRuntimeEnvironmentI environment,
			ExecuteBlueprintProjectData projectData, ExecuteBlueprintAppProjectSpecificData appSpecificProjectData,
			GeneralCommonErrorOutput errorOutput) {
		type_ = type;
		fileIndex_ = fileIndex;
		primaryStructures_ = primaryStructures;
		environment_ = environment;
		projectData_ = projectData;
		appSpecificProjectData_ = appSpecificProjectData;
		errorOutput_ = errorOutput;
	}

	/**
	 * Each call builds a new target bound to the given parse mark, and it reports into this
	 * object's base error tracker.
	 */
	public ErrorTarget createError(CompileObjectMark parseMark) {
		return new MarkBasedErrorTarget(parseMark, ErrorTextFormer.DEFAULT_INSTANCE, errorOutput_.getBaseErrorTracker());
	}

	@Override
	public void querySpecifics(SpecificExecutionRootUserI user) throws AlgorithmHaltedException {
		user.setIsStandard(this);
	}

	public CostumeIndex getBackdropIndex(String backdropName) throws ParsingException {
		return projectData_.getBackdropIndex(backdropName);
	}

	@Override
	public NetVariableIndex allocatedNetVariableIndex(VariableIndex relatedIndex) {
		return projectData_.allocatedNetVariableIndex(relatedIndex);
	}

	@Override
	public NetMessageIndex allocatedNetMessageIndex(MessageIndex relatedIndex) {
		return projectData_.allocatedNetMessageIndex(relatedIndex);
	}

	/**
	 * Returns the live counter, so a call made before every timer event has been allocated gives
	 * only a partial count.
	 */
	public int getNumberOfTimerEvents() {
		return timerEventCount_;
	}
	
	/**
	 * The argument order here differs from the field order (backdrop comes before timer, loudness
	 * and message), so it must follow the BPEventInfo constructor's parameter order whenever a
	 * kind is added. The counters are copied at call time, and later allocations do not change
	 * info that was already generated.
	 */
	public BPEventInfo generateEventInfo() {
		return new BPEventInfo(flagEventCount_, keyEventCount_,
				backdropChangedEventCount_, timerEventCount_,
				loudnessEventCount_, messageEventCount_, clickedEventCount_,
				clonedEventCount_, serverLostEventCount_, clientFoundEventCount_,
				clientLostEventCount_, serverStartedEventCount_,
				serverFailedEventCount_, clientStartedEventCount_,
				clientFailedEventCount_, sceneStartEventCount_, sceneSetupEventCount_, sceneRootInitiateEventCount_);
	}

	public ExecuteBlueprintProjectData getProjectData() {
		return projectData_;
	}
	
	/**
	 * Like every allocate method below, this uses a post-increment: it returns the current count
	 * as the index, then raises the count by one.
	 */
	public EventIndex allocateSceneSetupEvent() {
		return new EventIndex(sceneSetupEventCount_++);
	}

	public EventIndex allocateSceneRootInitiateEvent() {
		return new EventIndex(sceneRootInitiateEventCount_++);
	}

	@Override
	public EventIndex allocateFlagEvent() {
		return new EventIndex(flagEventCount_++);
	}

	@Override
	public EventIndex allocateMessageEvent() {
		return new EventIndex(messageEventCount_++);
	}

	public EventIndex allocateServerLostEvent() {
		return new EventIndex(serverLostEventCount_++);
	}

	public EventIndex allocateClientFoundEvent() {
		return new EventIndex(clientFoundEventCount_++);
	}

	public EventIndex allocateClientLostEvent() {
		return new EventIndex(clientLostEventCount_++);
	}

	public EventIndex allocateServerStartedEvent() {
		return new EventIndex(serverStartedEventCount_++);
	}

	public EventIndex allocateServerFailedEvent() {
		return new EventIndex(serverFailedEventCount_++);
	}

	public EventIndex allocateClientStartedEvent() {
		return new EventIndex(clientStartedEventCount_++);
	}

	public EventIndex allocateClientFailedEvent() {
		return new EventIndex(clientFailedEventCount_++);
	}

	public EventIndex allocateKeyEvent() {
		return new EventIndex(keyEventCount_++);
	}

	public EventIndex allocateBackdropChangedEvent() {
		return new EventIndex(backdropChangedEventCount_++);
	}

	public EventIndex allocateTimerEvent() {
		return new EventIndex(timerEventCount_++);
	}

	public EventIndex allocateLoudnessEvent() {
		return new EventIndex(loudnessEventCount_++);
	}

	public EventIndex allocateClickedEvent() {
		return new EventIndex(clickedEventCount_++);
	}

	public EventIndex allocateClonedEvent() {
		return new EventIndex(clonedEventCount_++);
	}
	
	/**
	 * Works like the other allocators despite its different name, and it feeds
	 * sceneStartEventCount_ in generateEventInfo.
	 */
	public EventIndex allocateSceneStartIndex() {
		return new EventIndex(sceneStartEventCount_++);
	}
	
	/**
	 * The file index is derived from spriteIndex rather than passed in separately, which keeps the
	 * assertion in formSpriteResult true. The error label comes from GlitterConstants applied to
	 * the sprite name.
	 */
	public static final StandardExecuteBlueprintRootData createSprite(String spriteName, 
			GSpriteDetailsI spriteDetails, BaseSpriteIndexType spriteIndex, int functionCount,
			int eventBlockCount, BPVariableSet variables, GRuntimeEnvironmentI environment,
			ExecuteBlueprintProjectData projectData, ExecuteBlueprintAppProjectSpecificData appSpecificProjectData) {
		return new StandardExecuteBlueprintRootData(new SpriteType(spriteDetails, spriteIndex),
				spriteIndex.getRelatedObjectIndex(),
				new BPStructureSet(functionCount, eventBlockCount, variables),
				environment, projectData, appSpecificProjectData,
				projectData.createErrorOutput(GlitterConstants.createSpriteNameForErrorOutput(spriteName)));
	}

	/**
	 * Unlike createSprite, the caller supplies fileIndex directly, and the error output gets the
	 * fixed label "Stage".
	 */
	public static final StandardExecuteBlueprintRootData createStage(
			GStageDetailsI stageDetails, ObjectIndex fileIndex,
			int functionCount, int eventBlockCount, BPVariableSet variables,
			GRuntimeEnvironmentI environment, ExecuteBlueprintProjectData projectData,
			ExecuteBlueprintAppProjectSpecificData appSpecificProjectData) {
		return new StandardExecuteBlueprintRootData(new StageType(stageDetails),
				fileIndex,
				new BPStructureSet(functionCount, eventBlockCount, variables),
				environment, projectData, appSpecificProjectData,
				projectData.createErrorOutput("Stage"));
	}

	@Override
	public BPStructureSet getPrimaryStructureSet() {
		return primaryStructures_;
	}

	/**
	 * Stage strategy: children are built with the stage factories of ExecuteBlueprintGeneralData
	 * and carry the stage details but no sprite index.
	 */
	private static final class StageType implements EType {
		private final GStageDetailsI details_;
		public StageType(GStageDetailsI stageDetails) {
			details_ = stageDetails;
		}

		@Override
		public ExecuteBlueprintGeneralData createChild(int localVariableCount,
				VariableSpaceIndex variableSpaceID, BCommandSet commandSet,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent) {
			// Each child gets a new block from the environment, sized by localVariableCount within
			// variableSpaceID; the project data is read from parent instead of being held by the
			// strategy.
			return ExecuteBlueprintGeneralData.createStage(
					details_, commandSet,
					environment.createBlock(localVariableCount, variableSpaceID),
					parent.getProjectData());
		}

		@Override
		public ExecuteBlueprintGeneralData createActionBlockChild(
				int localVariableCount, VariableSpaceIndex variableSpaceID,
				BCommandSet commandSet, ExecuteActionInputs actionInputs,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent) {
			// Same as createChild, except that the action inputs are passed through to the
			// action-block factory.
			return ExecuteBlueprintGeneralData.createStageForActionBlock(
					details_, commandSet, actionInputs,
					environment.createBlock(localVariableCount, variableSpaceID),
					parent.getProjectData());
		}

		@Override
		public void querySpecificContext(ContextUser user) throws AlgorithmHaltedException {
			user.contextIsStage(details_);
		}
	}
	
	/**
	 * Sprite strategy: like StageType, but it also carries spriteIndex_ into every child it
	 * builds.
	 */
	private static final class SpriteType implements EType {
		private final GSpriteDetailsI details_;
		private final BaseSpriteIndexType spriteIndex_;
		public SpriteType(GSpriteDetailsI spriteDetails, BaseSpriteIndexType spriteIndex) {
			details_ = spriteDetails;
			spriteIndex_ = spriteIndex;
		}
		@Override
		public ExecuteBlueprintGeneralData createChild(int localVariableCount,
				VariableSpaceIndex variableSpaceID, BCommandSet commandSet,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent) {
			return ExecuteBlueprintGeneralData.createSprite(
					details_, spriteIndex_, commandSet,
					environment.createBlock(localVariableCount, variableSpaceID),
					parent.getProjectData());
		}
		@Override
		public ExecuteBlueprintGeneralData createActionBlockChild(
				int localVariableCount, VariableSpaceIndex variableSpaceID,
				BCommandSet commandSet, ExecuteActionInputs actionInputs,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent) {
			return ExecuteBlueprintGeneralData.createSpriteForActionBlock(
					details_, spriteIndex_, commandSet, actionInputs,
					environment.createBlock(localVariableCount, variableSpaceID),
					parent.getProjectData());
		}
		@Override
		public void querySpecificContext(ContextUser user) throws AlgorithmHaltedException {
			user.contextIsSprite(details_);
		}
	}

	/**
	 * Lets the root switch between stage and sprite behaviour without type checks; the root passes
	 * in environment_ and itself, so the strategies keep no reference back to it.
	 */
	private static interface EType {
		ExecuteBlueprintGeneralData createChild(int localVariableCount,
				VariableSpaceIndex variableSpaceID, BCommandSet commandSet,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent);
		ExecuteBlueprintGeneralData createActionBlockChild(
				int localVariableCount, VariableSpaceIndex variableSpaceID,
				BCommandSet commandSet, ExecuteActionInputs actionInputs,
				GRuntimeEnvironmentI environment, StandardExecuteBlueprintRootData parent);
		void querySpecificContext(ContextUser user) throws AlgorithmHaltedException;
	}

	/**
	 * Callback pair for querySpecificContext; each query calls exactly one of the two, chosen by
	 * type_.
	 */
	public static interface ContextUser {
		void contextIsSprite(GSpriteDetailsI details) throws AlgorithmHaltedException;
		void contextIsStage(GStageDetailsI details) throws AlgorithmHaltedException;
	}

	/**
	 * Stage output including costumes and the current costume; the variable, function and
	 * event-block arrays are rebuilt from primaryStructures_ on every call.
	 */
	public BPStage formStageResult(
			CostumeIndex currentCostumeIndexValue, BPCostume[] costumeBuilds) {
		return new BPStage(fileIndex_, currentCostumeIndexValue, costumeBuilds,
				BPStructureSet.formAllVariables(primaryStructures_),
				BPStructureSet.formAllFunctions(primaryStructures_),
				generateEventInfo(),
				BPStructureSet.formAllEventBlocks(primaryStructures_));
	}
	
	/**
	 * Same structures and event info as formStageResult but without any costume data, for the C64
	 * target.
	 */
	public BPC64Stage formC64StageResult() {
		return new BPC64Stage(fileIndex_,
				BPStructureSet.formAllVariables(primaryStructures_),
				BPStructureSet.formAllFunctions(primaryStructures_),
				generateEventInfo(),
				BPStructureSet.formAllEventBlocks(primaryStructures_));
	}

	@Override
	public void registerConstructor(BPParameter[] blueprintParameters, BCommandSet commandSet,
			VariableSetIndex variableSetIndex, boolean isTurbo) {
		// Stores only the definition; it takes effect when formSpriteResult is called.
		constructorOrNull_ = new BPConstructorDef(blueprintParameters, commandSet, variableSetIndex, isTurbo);
	}

	/**
	 * Final sprite output: caller-supplied appearance and library values combined with this
	 * object's structures, event counts, constructor (possibly null) and used sounds.
	 */
	public BPSprite formSpriteResult(final BaseSpriteIndexType spriteIndex, 
			String spriteTypeName, 
			double initialXValue, double initialYValue,
			double initialScaleValue, double initialClockAngleValue,
			BPRotationStyle initialRotationStyle, 
			boolean isDraggableValue, int indexInLibraryValue,
			boolean initialIsVisibleValue,
			int currentCostumeIndexValue, String objectNameValue,
			LibraryType libraryIndex,
			BPCostume[] costumeBuilds,
			BPSound[] spriteUsedSounds) {
		// Checked only when the JVM runs with assertions enabled; it compares by reference and
		// confirms the sprite index belongs to this object's file index.
		assert(spriteIndex.getRelatedObjectIndex() == fileIndex_);
		return new BPSprite(fileIndex_, spriteIndex, spriteTypeName, initialXValue, initialYValue,
				initialScaleValue, initialClockAngleValue, initialRotationStyle, isDraggableValue, indexInLibraryValue,
				initialIsVisibleValue, currentCostumeIndexValue, objectNameValue, libraryIndex, costumeBuilds,
				BPStructureSet.formAllVariables(primaryStructures_),
				BPStructureSet.formAllFunctions(primaryStructures_),
				generateEventInfo(),
				BPStructureSet.formAllEventBlocks(primaryStructures_),
				constructorOrNull_,
				spriteUsedSounds);
	}

	/**
	 * Passes the query on to type_, so the caller receives stage or sprite details without knowing
	 * which factory built this root.
	 */
	public void querySpecificContext(ContextUser user) throws AlgorithmHaltedException {
		type_.querySpecificContext(user);
	}

	@Override
	public GRuntimeEnvironmentI getRuntimeEnvironment() {
		return environment_;
	}

	/**
	 * Children share environment_ and this root's project data, but each has its own local
	 * variable block.
	 */
	@Override
	public ExecuteBlueprintGeneralData createChild(int localVariableCount,
			VariableSpaceIndex variableSpaceID, BCommandSet commandSet) {
		return type_.createChild(localVariableCount, variableSpaceID, commandSet,
				environment_, this);
	}
	public ExecuteBlueprintGeneralData createActionBlockChild(int localVariableCount,
			VariableSpaceIndex variableSpaceID, BCommandSet commandSet,
			ExecuteActionInputs actionInputs) {
		return type_.createActionBlockChild(localVariableCount, variableSpaceID, commandSet,
				actionInputs, environment_, this);
	}

	/**
	 * Message names are recorded in the shared project data rather than per object, so every
	 * sprite and the stage register into the same table.
	 */
	@Override
	public void registerGlobalMessageName(MessageIndex messageIndex, String baseID,
			String scratchGivenName) {
		projectData_.registerMessageName(messageIndex, baseID, scratchGivenName);
	}

	@Override
	public BPTrack allocateTrackingMark(String label,
			BPItemI value, BPTypeI valueType, CompileObjectMark mark) {
		return projectData_.allocateTrackingMark(label, value, valueType, mark);
	}

	/**
	 * Scene sprite details come from the app-specific project data, not from projectData_.
	 */
	public BPSceneSprite getSceneSpriteDetails(
			GlobalSceneSpriteIndex globalSceneObjectIndex) {
		return appSpecificProjectData_.getSceneSpriteDetails(globalSceneObjectIndex);
	}
}
