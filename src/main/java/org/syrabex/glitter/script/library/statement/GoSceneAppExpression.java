package org.syrabex.glitter.script.library.statement;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Switches the app to a scene known while compiling. A statement only.
 */
public final class GoSceneAppExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI
{
	private final SceneIndex sceneIndex_;
	private final CompileObjectMark parseMark_;

	public GoSceneAppExpression(SceneIndex sceneIndex, CompileObjectMark parseMark)
	{
		sceneIndex_ = sceneIndex;
		parseMark_ = parseMark;
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		return this;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		throw GlitterCompileErrors.createFunctionCannotBeAnExpression("goScene");
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		data.addGoScene(sceneIndex_, parseMark_);
	}
}
