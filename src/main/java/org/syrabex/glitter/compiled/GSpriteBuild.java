package org.syrabex.glitter.compiled;

import java.util.Arrays;
import java.util.Comparator;

import org.syrabex.glitter.blueprint.BPCostume;
import org.syrabex.glitter.blueprint.BPSound;
import org.syrabex.glitter.blueprint.BPSprite;
import org.syrabex.glitter.blueprint.BPSpriteDetails;
import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.glitter.blueprint.ExecuteBlueprintAppProjectSpecificData;
import org.syrabex.glitter.blueprint.StandardExecuteBlueprintRootData;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment;
import org.syrabex.glitter.general.GRotateStyle;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.RootBlockIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.walnut.json.object.types.LayerType;
import org.syrabex.glitter.walnut.json.object.types.LibraryType;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * compiled form of a single sprite.  The sprite's statements and elements are held unprocessed, and are only
 * executed to the blueprint when {@link #createToBPExport(org.syrabex.glitter.compiled.env.GProjectRuntimeEnvironment, org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData, org.syrabex.glitter.blueprint.ExecuteBlueprintAppProjectSpecificData, org.syrabex.solar.algorithm.AlgorithmCallback)}
 * is called.
 *
 */
public class GSpriteBuild
{
	private final String spriteGeneralName_;
	private final String spriteTypeName_;
	private final int numberOfFileVariables_;
	private final GCostumeBuild[] allCostumes_;

	private final double initialX_;
	private final double initialY_;
	private final double initialScale_;
	private final double intialClockAngleInDegrees_;
	private final int numberOfLocalVariables_;
	private final VariableSpaceIndex variableSpaceID_;
	private final int initialCostumeIndex_;
	private final boolean initialVisible_;
	private final boolean initialDraggable_;
	private final int numberOfScratchBlocks_;
	private final LibraryType libraryIndex_;
	private final LayerType layerIndex_;
	private final BaseSpriteIndexType baseSpriteIndex_;

	private final RootLevelMacroStatementI statementsBuilder_;
	private final int numberOfEvents_;

	private final GElementGroup preRootElements_;
	private final GElementGroup postRootElements_;

	private final GRotateStyle initialRotateStyle_;

	private final GSoundBuild[] spriteUsages_;

	/**
	 * create this instance
	 *
	 */
	public GSpriteBuild(RootLevelMacroStatementI statementsBuilder,
	                    BaseSpriteIndexType baseSpriteIndex,
	                    String spriteGeneralName,
	                    String spriteTypeName,
	                    GElementGroup preRootElements,
	                    GElementGroup postRootElements,
	                    GCostumeBuild[] allCostumes,
	                    GSoundBuild[] spriteUsages,
	                    double initialX, double initialY,
	                    double initialScale, double intialClockAngleInDegrees, int initialCostumeIndex, boolean initialVisible, boolean initialDraggable, GRotateStyle initialRotateStyle,
	                    LayerType layerIndex,
	                    LibraryType libraryIndex,
	                    int numberOfFileVariables,
	                    int numberOfScratchBlocks,
	                    RootBlockIndex numberOfEvents,
	                    int numberOfLocalVariables,
	                    VariableSpaceIndex variableSpaceID
	)
	{
		this.spriteUsages_ = spriteUsages;

		this.statementsBuilder_= statementsBuilder;
		this.baseSpriteIndex_ = baseSpriteIndex;

		this.spriteTypeName_ = spriteTypeName;
		this.spriteGeneralName_ = spriteGeneralName;

		this.preRootElements_ = preRootElements;
		this.postRootElements_ = postRootElements;
		this.allCostumes_ = allCostumes;

		this.initialX_ = initialX;
		this.initialY_ =initialY;
		this.initialScale_ = initialScale;
		this.intialClockAngleInDegrees_ = intialClockAngleInDegrees;
		this.initialCostumeIndex_ = initialCostumeIndex;
		this.initialVisible_ = initialVisible;
		this.initialDraggable_ = initialDraggable;
		this.initialRotateStyle_ = initialRotateStyle;
		this.layerIndex_ = layerIndex;

		this.libraryIndex_ = libraryIndex;

		this.numberOfFileVariables_ = numberOfFileVariables;
		this.numberOfScratchBlocks_ = numberOfScratchBlocks;
		// Only the lookup index of the event count is kept, as a plain int for createSprite.
		this.numberOfEvents_ = numberOfEvents.getLookupIndex();
		this.numberOfLocalVariables_ = numberOfLocalVariables;
		this.variableSpaceID_ = variableSpaceID;
	}

	/**
	 * set the {@link BaseSpriteIndexType} for this instance in the specified array
	 */
	public void getSpriteIndexInto(BaseSpriteIndexType[] result)
	{
		// The slot written is the sprite's own index value, so the array must be longer than that
		// value. Two sprites with the same index write the same slot, and the later call wins.
		result[baseSpriteIndex_.getValue()] =  (baseSpriteIndex_);
	}

	/**
	 * return a plain copy of the specified array of sprites, in the same order
	 *
	 * @param base the base array
	 * @return the copied array
	 */
	public static final GSpriteBuild[] getArrayCopy(GSpriteBuild[] base)
	{
		GSpriteBuild[] clone = new GSpriteBuild[base.length];
		// Only the references are copied. The sprites themselves are shared with the base array,
		// and an empty base gives an empty array.
		System.arraycopy(base,0,clone,0,base.length);
		return clone;
	}

	/**
	 * return a copy of the specified array of sprites, sorted into Layer order (front to back).
	 *
	 * @param base the array to copy
	 * @return the copied array
	 */
	public static final GSpriteBuild[] getOrderedCopyFrontToBack(GSpriteBuild[] base)
	{
		GSpriteBuild[] clone = getArrayCopy(base);
		// Arrays.sort on objects is stable, so sprites on the same layer keep their input order.
		Arrays.sort(clone,FRONT_TO_BACK);

		return clone;
	}

	// used to sort this array in Layer order
	private static final  Comparator<GSpriteBuild> FRONT_TO_BACK = new Comparator<GSpriteBuild>()
	{
		// orders two sprites by their layer value, lowest first
		@Override
		public int compare(GSpriteBuild o1, GSpriteBuild o2)
		{
			// A lower layer value sorts first and is treated as the front. For example, layers 3,
			// 1, 2 come out as 1, 2, 3.
			return o1.layerIndex_.getValue() - o2.layerIndex_.getValue();
		}
	};

	/**
	 * translate the contents of this sprite to the blueprint
	 *
	 *
	 * @param projectEnvironment the runtime environment for this project
	 * @param projectData the data block for the project in general
	 * @param appSpecificProjectData the app specific data block for the project
	 * @param algorithmCallback the standard {@link org.syrabex.solar.algorithm.AlgorithmCallback} shared between multiple algorithms
	 * @return the blueprint of this sprite
	 *
	 * @throws org.syrabex.solar.algorithm.AlgorithmHaltedException if the algorithm is halted
	 */
	public BPSprite createToBPExport(GProjectRuntimeEnvironment projectEnvironment,
	                                 ExecuteBlueprintProjectData projectData,
	                                 ExecuteBlueprintAppProjectSpecificData appSpecificProjectData,
	                                 AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException
	{
		final int indexInLibraryValue;
		{
			indexInLibraryValue = 0;
		}

		int costumeCount;

		{ // count the costumes
			// Bounds the initial costume index read back from details when the result is formed.
			costumeCount = allCostumes_.length;
		}

		BPCostume[] costumeBuilds = GCostumeBuild.buildBluePrint(allCostumes_);

		BPVariableSet variables = new BPVariableSet(numberOfFileVariables_);
		// The file environment must be registered before the root data is created, because its
		// root block environment is passed in. The same variables set goes to both.
		GFileRuntimeEnvironment myFileEnvironment = projectEnvironment.addSpriteFileEnvironment(
			baseSpriteIndex_,spriteGeneralName_, numberOfLocalVariables_, variableSpaceID_,
			new BPToGeneralVariables(variables));

		// Details is handed to the root data and read back only after the elements and statements
		// below have run.
		BPSpriteDetails details = new BPSpriteDetails(initialCostumeIndex_,GlitterUtils.fromGRotate(initialRotateStyle_));

		{
			StandardExecuteBlueprintRootData spriteData = StandardExecuteBlueprintRootData.createSprite(spriteGeneralName_,details,baseSpriteIndex_,
				numberOfScratchBlocks_,numberOfEvents_,variables,myFileEnvironment.getRootBlockEnvironment(),projectData,appSpecificProjectData);

			// Order matters: pre-root elements, then the sprite's statements, then post-root
			// elements, all into the same root data.
			preRootElements_.executeToBluePrint(spriteData,algorithmCallback);
			statementsBuilder_.executeToBlueprint(spriteData,algorithmCallback);
			postRootElements_.executeToBluePrint(spriteData,algorithmCallback);

			// finally build the sprite to blue print and return it

			boolean actualInitialVisible = initialVisible_ && (true != appSpecificProjectData.isHasStartScene());

			// The sounds are looked up from this sprite's usages through the app-specific project
			// data.
			BPSound[] myUsedSounds = appSpecificProjectData.getUsedSounds(spriteUsages_);

			// The sprite starts hidden whenever the project has a start scene, whatever
			// initialVisible_ says. The costume index is taken from details and bounded by
			// costumeCount.
			return (spriteData.formSpriteResult(baseSpriteIndex_,spriteTypeName_,initialX_,initialY_,initialScale_,
				intialClockAngleInDegrees_, details.getRotationStyle(),
				initialDraggable_,indexInLibraryValue, actualInitialVisible,
				details.getCostumeIndex(costumeCount), spriteGeneralName_,
				libraryIndex_,costumeBuilds,myUsedSounds));
		}
	}
}
