/*
 * Builds the distanceToSprite value from a sprite argument known either while compiling or only
 * when the app runs. SpriteArgument pairs the argument with its DistanceTargetType.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * distanceToSprite: the distance from the running sprite to another one.
 */
final class DistanceTo extends SpriteExpression
{
	DistanceTo(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("distanceToSprite", new SpriteArgument(sprite, type, parseMark));
	}

	DistanceTo(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		super("distanceToSprite", new SpriteArgument(sprite, type, parseMark));
	}

	@Override
	BPItemI createItem(DistanceTargetType.SpriteTarget target)
	{
		// Whether the target is ByIndex or ByName decides which distance node this returns.
		return target.createDistanceTo();
	}
}
