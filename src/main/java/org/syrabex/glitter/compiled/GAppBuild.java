package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.BPAppProject;
import org.syrabex.glitter.blueprint.BPCostume;
import org.syrabex.glitter.blueprint.BPSprite;
import org.syrabex.glitter.blueprint.BPStage;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.glitter.blueprint.ExecuteBlueprintAppProjectSpecificData;
import org.syrabex.glitter.blueprint.StandardExecuteBlueprintRootData;
import org.syrabex.glitter.c64.compiled.C64ExecuteBlueprintRootData;
import org.syrabex.glitter.c64.compiled.ExecuteBlueprintC64ProjectSpecificData;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.CostumeIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.RootBlockIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GeneralCommonErrorOutput;

/**
 * The compiled build of an app project: every sprite's build, the stage's build, and what the
 * project shares (its messages, sounds and objects). Like the sprite builds, nothing is turned
 * into the blueprint until the blueprint is asked for, so one build can be generated many times.
 */
public class GAppBuild {
	private final GSpriteBuild[] sprites_;
	private final StageBuild stage_;
	/**
	 * Position i holds the name of the message whose index is i.
	 */
	private final String[] messageNames_;
	/**
	 * In sound index order.
	 */
	private final GSoundBuild[] allSounds_;
	private final int numberOfObjects_;
	/**
	 * In scene index order.
	 */
	private final String[] sceneNames_;

	public GAppBuild(GSpriteBuild[] sprites, StageBuild stage, String[] messageNames, GSoundBuild[] allSounds,
			int numberOfObjects, String[] sceneNames) {
		sprites_ = sprites;
		stage_ = stage;
		messageNames_ = messageNames;
		allSounds_ = allSounds;
		numberOfObjects_ = numberOfObjects;
		sceneNames_ = sceneNames;
	}

	/**
	 * A copy, in the order the sprites were compiled.
	 */
	public GSpriteBuild[] getSprites() {
		return GSpriteBuild.getArrayCopy(sprites_);
	}

	/**
	 * A copy, front layer first.
	 */
	public GSpriteBuild[] getSpritesFrontToBack() {
		return GSpriteBuild.getOrderedCopyFrontToBack(sprites_);
	}

	public StageBuild getStage() {
		return stage_;
	}

	public int getNumberOfSprites() {
		return sprites_.length;
	}

	public int getNumberOfMessages() {
		return messageNames_.length;
	}

	/**
	 * The stage and every sprite, each counted once.
	 */
	public int getNumberOfObjects() {
		return numberOfObjects_;
	}

	/**
	 * Project data for one generation. The stage's backdrops are set first, since sprites look
	 * backdrops up by name while their blueprints are made.
	 */
	public ExecuteBlueprintProjectData createProjectData(ErrorTracker errorTracker) {
		final ExecuteBlueprintProjectData result = new ExecuteBlueprintProjectData(messageNames_.length, errorTracker);
		result.setStageCostumes(GCostumeBuild.buildBluePrint(stage_.backdrops_));
		for(int i = 0; i < messageNames_.length; i++) {
			// Scripts give a message one name, so it serves as both the id and the shown name.
			result.registerMessageName(new MessageIndex(i), messageNames_[i], messageNames_[i]);
		}
		return result;
	}

	/**
	 * Turns the build into a new blueprint: the stage first, since its variables are the globals,
	 * then the sprites back layer first. Errors met on the way go to errorTracker; the result is
	 * null when there were any.
	 */
	public BPAppProject createBlueprint(ErrorTracker errorTracker, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException {
		final GProjectRuntimeEnvironment runtime = new GProjectRuntimeEnvironment();
		final ExecuteBlueprintProjectData projectData = createProjectData(errorTracker);
		final ExecuteBlueprintAppProjectSpecificData appData = createAppSpecificData();
		final BPStage stage = stage_.createToBPExport(runtime, projectData, appData, algorithmCallback);
		final GSpriteBuild[] frontToBack = getSpritesFrontToBack();
		final BPSprite[] sprites = new BPSprite[frontToBack.length];
		for(int i = 0; i < sprites.length; i++) {
			sprites[sprites.length - 1 - i] = frontToBack[i].createToBPExport(runtime, projectData, appData,
					algorithmCallback);
		}
		if(errorTracker.isHadError()) {
			return null;
		}
		return new BPAppProject(stage, sprites, projectData.getBuiltMessages(), GSoundBuild.buildBluePrint(allSounds_),
				projectData.getBuiltMarks(), projectData.getNumberOfNetVariables(), sceneNames_);
	}

	/**
	 * App data for one generation. An app project on disk has no scene sprites and no start
	 * scene, so every sprite starts as the project file says.
	 */
	public ExecuteBlueprintAppProjectSpecificData createAppSpecificData() {
		return new ExecuteBlueprintAppProjectSpecificData(0, null, GSoundBuild.buildBluePrint(allSounds_));
	}

	/**
	 * The stage's starting backdrop, as root level statements change it.
	 */
	private static final class StageDetails implements GStageDetailsI {
		private int backdropIndex_;

		private StageDetails(int backdropIndex) {
			backdropIndex_ = backdropIndex;
		}

		@Override
		public void setInitialBackdropToNext() {
			backdropIndex_++;
		}

		/**
		 * Bounded only when read, since statements may step past the last backdrop.
		 */
		private int getBackdropIndex(int backdropCount) {
			return GlitterUtils.sanatiseCostumeIndex(backdropIndex_, backdropCount);
		}
	}

	/**
	 * The compiled form of the stage, the stage's counterpart of GSpriteBuild: its statements and
	 * elements are held unprocessed until createToBPExport is called.
	 */
	public static final class StageBuild {
		private final RootLevelMacroStatementI statementsBuilder_;
		private final ObjectIndex stageIndex_;
		private final GElementGroup preRootElements_;
		private final GElementGroup postRootElements_;
		private final GCostumeBuild[] backdrops_;
		private final int initialBackdropIndex_;
		private final int numberOfFileVariables_;
		private final int numberOfScratchBlocks_;
		private final int numberOfEvents_;
		private final int numberOfLocalVariables_;
		private final VariableSpaceIndex variableSpaceID_;

		public StageBuild(RootLevelMacroStatementI statementsBuilder, ObjectIndex stageIndex,
				GElementGroup preRootElements, GElementGroup postRootElements, GCostumeBuild[] backdrops,
				int initialBackdropIndex, int numberOfFileVariables, int numberOfScratchBlocks,
				RootBlockIndex numberOfEvents, int numberOfLocalVariables, VariableSpaceIndex variableSpaceID) {
			statementsBuilder_ = statementsBuilder;
			stageIndex_ = stageIndex;
			preRootElements_ = preRootElements;
			postRootElements_ = postRootElements;
			backdrops_ = backdrops;
			initialBackdropIndex_ = initialBackdropIndex;
			numberOfFileVariables_ = numberOfFileVariables;
			numberOfScratchBlocks_ = numberOfScratchBlocks;
			numberOfEvents_ = numberOfEvents.getLookupIndex();
			numberOfLocalVariables_ = numberOfLocalVariables;
			variableSpaceID_ = variableSpaceID;
		}

		public BPStage createToBPExport(GProjectRuntimeEnvironment projectEnvironment,
				ExecuteBlueprintProjectData projectData,
				ExecuteBlueprintAppProjectSpecificData appSpecificProjectData,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			final BPCostume[] backdropBuilds = GCostumeBuild.buildBluePrint(backdrops_);

			// As for a sprite, the file environment comes first, since its root block is passed
			// into the root data.
			final BPVariableSet variables = new BPVariableSet(numberOfFileVariables_);
			final GFileRuntimeEnvironment stageFileEnvironment = projectEnvironment.addStageFileEnvironment(
					numberOfLocalVariables_, variableSpaceID_, new BPToGeneralVariables(variables));

			final StageDetails details = new StageDetails(initialBackdropIndex_);
			final StandardExecuteBlueprintRootData stageData = StandardExecuteBlueprintRootData.createStage(details,
					stageIndex_, numberOfScratchBlocks_, numberOfEvents_, variables,
					stageFileEnvironment.getRootBlockEnvironment(), projectData, appSpecificProjectData);

			// Same order as a sprite: pre-root elements, the statements, post-root elements.
			preRootElements_.executeToBluePrint(stageData, algorithmCallback);
			statementsBuilder_.executeToBlueprint(stageData, algorithmCallback);
			postRootElements_.executeToBluePrint(stageData, algorithmCallback);

			// The backdrop is read back only now, after the statements may have changed it.
			return stageData.formStageResult(new CostumeIndex(details.getBackdropIndex(backdropBuilds.length)),
					backdropBuilds);
		}

		/**
		 * The stage of a C64 build: the same statements run into a C64 root, which has no
		 * backdrops; the stage's element groups are empty, since nothing adds elements to a file.
		 */
		public C64ExecuteBlueprintRootData createToC64BPExport(GProjectRuntimeEnvironment projectEnvironment,
				ExecuteBlueprintProjectData projectData, GeneralCommonErrorOutput errorOutput,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			final BPVariableSet variables = new BPVariableSet(numberOfFileVariables_);
			final GRuntimeEnvironmentI rootBlock = projectEnvironment.addStageFileEnvironment(numberOfLocalVariables_,
					variableSpaceID_, new BPToGeneralVariables(variables)).getRootBlockEnvironment();
			final C64ExecuteBlueprintRootData stageData = new C64ExecuteBlueprintRootData(stageIndex_,
					new BPStructureSet(numberOfScratchBlocks_, numberOfEvents_, variables), rootBlock, projectData,
					new ExecuteBlueprintC64ProjectSpecificData(), errorOutput);
			statementsBuilder_.executeToBlueprint(stageData, algorithmCallback);
			return stageData;
		}
	}
}
