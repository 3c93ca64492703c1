package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * pointToSprite: turns the running sprite to face another one. A statement only.
 */
final class PointToObject extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI
{
	private final SpriteArgument sprite_;
	private final CompileObjectMark parseMark_;

	PointToObject(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
		parseMark_ = parseMark;
	}

	PointToObject(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		sprite_ = new SpriteArgument(sprite, type, parseMark);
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
		throw GlitterCompileErrors.createFunctionCannotBeAnExpression("pointToSprite");
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The sprite is read first, so any commands its value needs come before this one.
		final DistanceTargetType.SpriteTarget target = sprite_.createTarget(data, callback);
		target.addPointTo(data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark_));
	}
}
