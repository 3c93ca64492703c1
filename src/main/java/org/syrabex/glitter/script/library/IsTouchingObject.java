/*
 * Builds the touchingSprite expression. Each constructor wraps its macro or app sprite in a
 * SpriteArgument. SpriteExpression resolves that argument while computing the blueprint value and
 * hands the target to createItem here. Using it as a statement fails in SpriteExpression.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * touchingSprite: whether the running sprite touches another one.
 */
final class IsTouchingObject extends SpriteExpression
{
	IsTouchingObject(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("touchingSprite", new SpriteArgument(sprite, type, parseMark));
	}

	IsTouchingObject(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("touchingSprite", new SpriteArgument(sprite, type, parseMark));
	}

	/**
	 * A yes or no answer, so it may always be negated.
	 */
	@Override
	public AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException
	{
		// Negation wraps this expression itself rather than building a separate not-touching item.
		return new ScratchNotFunctionExpression(this);
	}

	@Override
	BPItemI createItem(DistanceTargetType.SpriteTarget target)
	{
		// The target is already resolved by SpriteExpression, so this only picks the touching
		// test.
		return target.createIsTouching();
	}
}
