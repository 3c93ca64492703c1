package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * distanceToSprite: the distance from the running sprite to another one.
 */
final class DistanceTo extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
{
	private final SpriteArgument sprite_;

	DistanceTo(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
	}

	DistanceTo(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		throw GlitterCompileErrors.createFunctionCannotBeAStatement("distanceToSprite");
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
		return sprite_.createTarget(environment, callback).createDistanceTo();
	}
}
