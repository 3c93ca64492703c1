/*
 * Builds the blueprint for an event with its actions, in one form for a scene sprite and another
 * for a scene stage. For each event setup it creates a fresh command set, runs every action build
 * into it in array order using the file's root block environment, and lets the setup wrap the
 * commands as a scene root item. Each root item goes into the returned BPSceneEventWithActions at
 * its setup's position and is also added to the shared store. The actions are rebuilt for each
 * setup: with 2 setups and 3 actions, 6 action builds run, and each root item gets its own command
 * set.
 */
package org.syrabex.glitter.gscript;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPSceneEventWithActions;
import org.syrabex.glitter.blueprint.BPSceneRootItem;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleVector;

public class GActionEventBuild {
	/**
	 * Actions appended, in this order, to each setup's command set.
	 */
	private final GActionBuild[] actionBuilds_;
	/**
	 * One scene root item is produced per setup, in this order.
	 */
	private final GEventSetupBuild[] eventSetups_;

	public GActionEventBuild(GEventSetupBuild[] eventSetups, GActionBuild[] actionBuilds) {
		eventSetups_ = eventSetups;
		actionBuilds_ = actionBuilds;
	}

	private final void buildCommands(BCommandSet actionCommandSet, ExecuteBlueprintGeneralData data,
	        final AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		for (GActionBuild action : actionBuilds_) {
			action.addStatements(actionCommandSet, data, algorithmCallback);
		}
	}

	/**
	 * Appends each action's commands for the sprite to the given set, in array order.
	 */
	private final void buildCommandsSceneSprite(GlobalSceneSpriteIndex spriteIndex, BCommandSet actionCommandSet,
	        ExecuteBlueprintProjectData data, GRuntimeEnvironmentI environment,
	        final AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		for (GActionBuild action : actionBuilds_) {
			action.addStatementsSceneSprite(spriteIndex, actionCommandSet, data, environment, algorithmCallback);
		}
	}

	private final void buildCommandsSceneStage(SceneIndex sceneIndex, BCommandSet actionCommandSet,
	        ExecuteBlueprintProjectData data, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		for (GActionBuild action : actionBuilds_) {
			action.addStatementsSceneStage(sceneIndex, actionCommandSet, data, environment, algorithmCallback);
		}
	}

	/**
	 * Relies on the per-setup loop described above; the store receives the items in setup order.
	 */
	public BPSceneEventWithActions createBlueprintForSprite(GlobalSceneSpriteIndex spriteIndex,
	        SimpleVector<BPSceneRootItem> store, ExecuteBlueprintProjectData data, GFileRuntimeEnvironment fileEnvironment,
	        AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
		final int length = eventSetups_.length;
		final BPSceneRootItem sceneRootItems[] = new BPSceneRootItem[length];
		for (int i = 0; i < length; ++i) {
			GEventSetupBuild setup = eventSetups_[i];
			// A new set for each setup keeps each root item's commands separate.
			final BCommandSet actionCommandSet = new BCommandSet();
			// Actions are compiled in the file's root block environment.
			buildCommandsSceneSprite(spriteIndex, actionCommandSet, data, fileEnvironment.getRootBlockEnvironment(),
			        algorithmCallback);
			BPSceneRootItem rootItem = setup.createSceneRootItem(actionCommandSet);
			sceneRootItems[i] = rootItem;
			// The shared store also collects every root item, alongside the returned array.
			store.addElement(rootItem);
		}
		// An empty setup array gives an event with no root items and leaves the store unchanged.
		return new BPSceneEventWithActions(sceneRootItems);
	}

	/**
	 * Scene-stage counterpart of createBlueprintForSprite, with the same per-setup steps.
	 */
	public BPSceneEventWithActions createBlueprintForSceneStage(SceneIndex sceneIndex,
	        SimpleVector<BPSceneRootItem> store,
	        ExecuteBlueprintProjectData data, GFileRuntimeEnvironment fileEnvironment, AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		final int length = eventSetups_.length;
		final BPSceneRootItem sceneRootItems[] = new BPSceneRootItem[length];
		for (int i = 0; i < length; ++i) {
			GEventSetupBuild setup = eventSetups_[i];
			final BCommandSet actionCommandSet = new BCommandSet();
			buildCommandsSceneStage(sceneIndex, actionCommandSet, data, fileEnvironment.getRootBlockEnvironment(),
			        algorithmCallback);
			BPSceneRootItem rootItem = setup.createSceneRootItem(actionCommandSet);
			sceneRootItems[i] = rootItem;
			store.addElement(rootItem);
		}
		return new BPSceneEventWithActions(sceneRootItems);
	}
}
