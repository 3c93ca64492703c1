/*
 * Turns one compiled action into blueprint commands in three contexts: a general action block, a
 * scene sprite and a scene stage. Each method makes an ExecuteActionInputs with one slot per
 * parameter expression and wraps it, together with the command set, in block data for that
 * context. It then builds every parameter into the inputs in array order, and only after that
 * emits the statements against the same data.
 */
package org.syrabex.glitter.gscript;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.ExecuteActionInputs;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.ExecuteBlueprintProjectData;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

public class GActionBuild {
	/**
	 * The action body, emitted after all parameters are built.
	 */
	private final CompiledAppStatementI statements_;
	/**
	 * One expression per action input; the array length fixes the number of input slots.
	 */
	private final CompiledActionParameterExpressionI[] actionParameterExpressions_;

	public GActionBuild(CompiledAppStatementI statements,
	        CompiledActionParameterExpressionI[] actionParameterExpressions) {
		statements_ = statements;
		actionParameterExpressions_ = actionParameterExpressions;
	}

	public void addStatements(BCommandSet actionCommandSet, ExecuteBlueprintGeneralData data,
	        AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		final int length = actionParameterExpressions_.length;
		final ExecuteActionInputs actionInputs = new ExecuteActionInputs(length);
		// The block data ties the command set to these inputs, so the parameters and statements
		// below share them.
		final ExecuteBlueprintGeneralData actionData = data.createForActionBlock(actionCommandSet, actionInputs);
		for (int i = 0; i < length; ++i) {
			actionParameterExpressions_[i].buildParameter(actionInputs, actionData, algorithmCallback);
		}
		// Runs last, once each parameter has been built into the inputs.
		statements_.executeToBlueprint(actionData, algorithmCallback);
	}

	public void addStatementsSceneSprite(GlobalSceneSpriteIndex spriteIndex, BCommandSet actionCommandSet,
	        ExecuteBlueprintProjectData data, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		final int length = actionParameterExpressions_.length;
		final ExecuteActionInputs actionInputs = new ExecuteActionInputs(length);
		// Same steps as addStatements, except that the block data also carries the sprite index,
		// the runtime environment and the project data.
		final ExecuteBlueprintGeneralData generalData = ExecuteBlueprintGeneralData
		        .createSceneSpriteForActionBlock(spriteIndex, actionCommandSet, actionInputs, environment, data);
		for (int i = 0; i < length; ++i) {
			actionParameterExpressions_[i].buildParameter(actionInputs, generalData, algorithmCallback);
		}
		statements_.executeToBlueprint(generalData, algorithmCallback);
	}

	public void addStatementsSceneStage(SceneIndex sceneIndex, BCommandSet actionCommandSet,
	        ExecuteBlueprintProjectData data, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
	        throws AlgorithmHaltedException {
		final int length = actionParameterExpressions_.length;
		final ExecuteActionInputs actionInputs = new ExecuteActionInputs(length);
		// Scene-stage version, in which the block data carries the scene index instead of a
		// sprite.
		final ExecuteBlueprintGeneralData generalData = ExecuteBlueprintGeneralData
		        .createSceneStageForActionBlock(sceneIndex, actionCommandSet, actionInputs, environment, data);
		for (int i = 0; i < length; ++i) {
			actionParameterExpressions_[i].buildParameter(actionInputs, generalData, algorithmCallback);
		}
		statements_.executeToBlueprint(generalData, algorithmCallback);
	}
}
