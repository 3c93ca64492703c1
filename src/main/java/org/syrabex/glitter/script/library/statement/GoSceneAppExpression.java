/*
 * Carries a scene index and the mark of where the call was written, and each time its blueprint is
 * built it adds one scene switch to the blueprint data.
 */
package org.syrabex.glitter.script.library.statement;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.script.lang.expression.AbstractAppStatementExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Switches the app to a scene known while compiling. A statement only.
 */
public final class GoSceneAppExpression extends AbstractAppStatementExpression
{
	private final SceneIndex sceneIndex_;
	private final CompileObjectMark parseMark_;

	public GoSceneAppExpression(SceneIndex sceneIndex, CompileObjectMark parseMark)
	{
		super("goScene");
		sceneIndex_ = sceneIndex;
		parseMark_ = parseMark;
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// Nothing is computed or checked here; one call adds one scene switch and returns nothing.
		data.addGoScene(sceneIndex_, parseMark_);
	}
}
