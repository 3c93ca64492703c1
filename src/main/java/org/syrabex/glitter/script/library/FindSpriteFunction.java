/*
 * Registers the script function "findSprite". It requests one argument, named "name", at position
 * 0 and hands it to a FindSpriteFunctionTarget, which turns the supplied value into a sprite-typed
 * expression for the caller's target.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

class FindSpriteFunction extends StandardGSFunctions.AbstractGeneralGSFunction {

	@Override
	public String getFunctionName() {
		return "findSprite";
	}

	@Override
	public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
		// The fourth argument is the literal true, unlike the touching functions, which forward
		// their useMacroVersionIfAvailable parameter.
		arguments.requestArgument("name", 0,
				new FindSpriteFunctionTarget(this, environment, target, functionError), true,
				environment);
	}
}
