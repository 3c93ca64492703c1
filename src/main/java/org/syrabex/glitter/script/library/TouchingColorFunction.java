/*
 * Registers "touchingColor". It asks for one argument, named "rgb", at position 0 and lets
 * TouchingColorFunctionTarget choose between an int and a string colour call; every call built is
 * reported as BOOLEAN_TYPE.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

class TouchingColorFunction extends StandardGSFunctions.AbstractAppGSFunction {

	@Override
	public String getFunctionName() {
		return "touchingColor";
	}

	/**
	 * Read by TouchingColorFunctionTarget as the type passed with each call it forwards.
	 */
	final GTypeI RETURN_TYPE = StandardGTypes.BOOLEAN_TYPE;

	@Override
	public void buildUsage(final ExpressionTargetI myTarget, final FunctionArgumentValueAccessI arguments,
			final ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
		// Unlike findSprite, the caller's macro preference is passed straight through.
		arguments.requestArgument("rgb", 0, new TouchingColorFunctionTarget(this, myTarget, environment),
				useMacroVersionIfAvailable, environment);
	}
}
