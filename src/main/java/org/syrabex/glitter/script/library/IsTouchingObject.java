package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * touchingSprite: whether the running sprite touches another one.
 */
final class IsTouchingObject extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
{
	private final SpriteArgument sprite_;

	IsTouchingObject(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
	}

	IsTouchingObject(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
	}

	/**
	 * A yes or no answer, so it may always be negated.
	 */
	@Override
	public AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException
	{
		return new ScratchNotFunctionExpression(this);
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		throw GlitterCompileErrors.createFunctionCannotBeAStatement("touchingSprite");
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		return sprite_.createTarget(environment, callback).createIsTouching();
	}
}
