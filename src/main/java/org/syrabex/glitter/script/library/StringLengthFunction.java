/*
 * Registers the script function stringLength, which takes one argument named text at position 0.
 * Each use builds a StringLengthFunctionTarget that holds the caller's target, the environment and
 * functionError, and requests the argument into it. The INT result type is chosen by that target,
 * not here.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * <blockquote><pre>
 * INT stringLength(String text)
 *    Returns the length of text passed to it in characters.
 * </pre></blockquote>
 */
class StringLengthFunction extends StandardGSFunctions.AbstractAppGSFunction {
	StringLengthFunction() {
	}

	public String getFunctionName() {
		return "stringLength";
	}

	public void buildUsage(final ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, final ErrorOutput functionError, boolean useMacroVersionIfAvailable, final GSExecutionEnvironmentI environment) {
		StringLengthFunctionTarget text = new StringLengthFunctionTarget(this, environment, myTarget,
				functionError);
		arguments.requestArgument("text", 0, text, useMacroVersionIfAvailable, environment);
	}

}
