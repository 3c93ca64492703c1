package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The sprite argument of a sprite operation, in the space it was compiled in, with the way it
 * names its sprite.
 */
final class SpriteArgument
{
	private final CompiledMacroExpressionI macroOrNull_;
	private final CompiledAppExpressionI appOrNull_;
	private final DistanceTargetType type_;
	private final CompileObjectMark parseMark_;

	/**
	 * An argument that failed to compile (null) reads as void; its error is reported already, so
	 * the build is not generated.
	 */
	SpriteArgument(CompiledMacroExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		macroOrNull_ = (sprite == null) ? CompiledMacroExpressionI.NOP : sprite;
		appOrNull_ = null;
		type_ = type;
		parseMark_ = parseMark;
	}

	SpriteArgument(CompiledAppExpressionI sprite, DistanceTargetType type, CompileObjectMark parseMark)
	{
		macroOrNull_ = null;
		appOrNull_ = (sprite == null) ? CompiledAppExpressionI.ERROR : sprite;
		type_ = type;
		parseMark_ = parseMark;
	}

	DistanceTargetType.SpriteTarget createTarget(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		if (macroOrNull_ != null)
		{
			return type_.createTarget(macroOrNull_, data, callback, parseMark_);
		}
		return type_.createTarget(appOrNull_, data, callback, parseMark_);
	}
}
