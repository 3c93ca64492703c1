package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * <blockquote><pre>
 * DOUBLE distanceTo(Sprite sprite)
 *    Returns the distance to the sprite referenced.
 *    
 * DOUBLE distanceTo(String sprite)
 *    Returns the distance to the sprite with the name referenced.
 * </pre></blockquote>
 */
class DistanceToFunction extends StandardGSFunctions.AbstractAppGSFunction {
	DistanceToFunction() {
	}

	public String getFunctionName() {
		return "distanceTo";
	}

	/**
	 * The DOUBLE result type is read by the argument target through its owner reference. It is set
	 * when this function object is constructed, before buildUsage can run.
	 */
	final GTypeI RETURN_TYPE = StandardGTypes.DOUBLE_TYPE;

	public void buildUsage(final ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, final ErrorOutput functionError, boolean useMacroVersionIfAvailable, final GSExecutionEnvironmentI environment) {
		DistanceToFunctionTarget sprite = new DistanceToFunctionTarget(this, myTarget,
				environment, functionError);
		// The single argument is "sprite" at position 0. It may be either a Sprite or a sprite
		// name.
		arguments.requestArgument("sprite", 0, sprite, useMacroVersionIfAvailable, environment);
	}
}
