/*
 * Registers the script function pointSprite, which takes one argument named sprite at position 0
 * and has a VOID result. Each use builds a PointSpriteFunctionTarget from this function, the
 * environment and the caller's target, and requests the argument with it; functionError is not
 * passed on.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * <blockquote><pre>
 * VOID pointSprite(Sprite sprite)
 *    Aims to the sprite referenced.
 * </pre></blockquote>
 */
class PointSpriteFunction extends StandardGSFunctions.AbstractAppGSFunction {
	PointSpriteFunction() {
	}

	public String getFunctionName() {
		return "pointSprite";
	}

	final GTypeI RETURN_TYPE = StandardGTypes.VOID_TYPE;

	public void buildUsage(final ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, final ErrorOutput functionError, boolean useMacroVersionIfAvailable, final GSExecutionEnvironmentI environment) {
		PointSpriteFunctionTarget sprite = new PointSpriteFunctionTarget(this, environment,
				myTarget);
		arguments.requestArgument("sprite", 0, sprite, useMacroVersionIfAvailable, environment);
	}
}
