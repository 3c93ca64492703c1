/*
 * Builds the goSprite statement. Each constructor wraps its macro or app sprite expression in a
 * SpriteArgument. When the statement runs, SpriteStatement resolves that argument to a target and
 * calls addCommand here to add the go-to command.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * goSprite: moves the running sprite to where another one is. A statement only.
 */
final class GoTowards extends SpriteStatement
{
	GoTowards(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		// A null sprite is replaced here with a no-op expression by SpriteArgument.
		super("goSprite", new SpriteArgument(sprite, type, parseMark), parseMark);
	}

	GoTowards(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("goSprite", new SpriteArgument(sprite, type, parseMark), parseMark);
	}

	@Override
	void addCommand(DistanceTargetType.SpriteTarget target, BPImmediateCommandSetTargetI.GeneralAppTargetI commands)
	{
		target.addGoTo(commands);
	}
}
