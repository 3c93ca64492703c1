/*
 * Base for sprite-relative expressions. It keeps the function name for errors and the
 * SpriteArgument. When the blueprint value is computed, it resolves the argument to a target and
 * lets the subclass's createItem build the item from it.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * A value the running sprite has with respect to another sprite, such as the distance to it. An
 * expression only.
 */
abstract class SpriteExpression extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final String functionName_;
	private final SpriteArgument sprite_;

	SpriteExpression(String functionName, SpriteArgument sprite)
	{
		functionName_ = functionName;
		sprite_ = sprite;
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		// Using it as a statement always fails while compiling, with an error naming the function.
		throw GlitterCompileErrors.createFunctionCannotBeAStatement(functionName_);
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The sprite is resolved on every call. An AlgorithmHaltedException from resolving passes
		// out before any item is created.
		return createItem(sprite_.createTarget(environment, callback));
	}

	abstract BPItemI createItem(DistanceTargetType.SpriteTarget target);
}
