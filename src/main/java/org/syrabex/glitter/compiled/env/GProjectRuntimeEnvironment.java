package org.syrabex.glitter.compiled.env;

import org.syrabex.glitter.compiled.BPToGeneralVariables;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.general.Debug;

/**
 * The runtime side of the whole project while its blueprint is made. Each sprite and the stage
 * gets its file environment here before its root data is made, and their messages come back
 * here.
 */
public final class GProjectRuntimeEnvironment implements GRuntimeEnvironmentI {

	public GFileRuntimeEnvironment addSpriteFileEnvironment(BaseSpriteIndexType spriteIndex, String spriteName,
			int numberOfLocalVariables, VariableSpaceIndex variableSpaceID, BPToGeneralVariables fileVariables) {
		// The sprite index is not kept: the file is found through the root data that holds it.
		return new GFileRuntimeEnvironment(this, spriteName, numberOfLocalVariables, variableSpaceID, fileVariables);
	}

	public GFileRuntimeEnvironment addStageFileEnvironment(int numberOfLocalVariables,
			VariableSpaceIndex variableSpaceID, BPToGeneralVariables fileVariables) {
		return new GFileRuntimeEnvironment(this, "Stage", numberOfLocalVariables, variableSpaceID, fileVariables);
	}

	@Override
	public GRuntimeEnvironmentI createBlock(int localVariableCount, VariableSpaceIndex variableSpaceID) {
		return new GFileRuntimeEnvironment.BlockEnvironment(this, localVariableCount, variableSpaceID);
	}

	@Override
	public void debugMessage(String text) {
		Debug.println(text);
	}
}
