/*
 * Builds the pointToSprite statement. Each constructor wraps its macro or app sprite in a
 * SpriteArgument. SpriteStatement resolves that argument when the statement runs and calls
 * addCommand here.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * pointToSprite: turns the running sprite to face another one. A statement only.
 */
final class PointToObject extends SpriteStatement
{
	PointToObject(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("pointToSprite", new SpriteArgument(sprite, type, parseMark), parseMark);
	}

	PointToObject(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("pointToSprite", new SpriteArgument(sprite, type, parseMark), parseMark);
	}

	@Override
	void addCommand(DistanceTargetType.SpriteTarget target, BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
	{
		// Only the command differs from GoTowards; resolving the sprite and choosing the command
		// set happen in SpriteStatement.
		target.addPointTo(commands);
	}
}
