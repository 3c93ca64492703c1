/*
 * Registers "touching". It asks for one argument, named "sprite", at position 0 and passes it to
 * TouchingFunctionTarget, forwarding the caller's macro preference; each call built is reported as
 * boolean.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

class TouchingFunction extends StandardGSFunctions.AbstractAppGSFunction {

	@Override
	public String getFunctionName() {
		return "touching";
	}

	/**
	 * The type TouchingFunctionTarget passes with both the sprite-access call and the by-name
	 * call.
	 */
	final GTypeI RETURN_TYPE = StandardGTypes.BOOLEAN_TYPE;

	@Override
	public void buildUsage(final ExpressionTargetI myTarget, final FunctionArgumentValueAccessI arguments,
			final ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
		// functionError is handed to the target so that the by-name call is registered against the
		// function rather than against the argument.
		arguments.requestArgument("sprite", 0, new TouchingFunctionTarget(this, myTarget, environment, functionError),
				useMacroVersionIfAvailable, environment);
	}

}
