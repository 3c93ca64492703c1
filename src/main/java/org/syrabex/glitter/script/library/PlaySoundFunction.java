/*
 * Registers the script function playSound, which takes one argument named name at position 0 and
 * has a VOID result. Each use creates a PlaySoundFunctionTarget that carries the caller's target,
 * the environment, the VOID type and functionError. useMacroVersionIfAvailable is passed through
 * unchanged to the argument request.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * <blockquote><pre>
 * VOID playSound(String name)
 *    Plays the sound of the name given.
 * 
 * VOID playSound(Sound sound)
 *    Plays the sound given.
 * </pre></blockquote>
 */
class PlaySoundFunction extends StandardGSFunctions.AbstractAppGSFunction {
	PlaySoundFunction() {
	}

	public String getFunctionName() {
		return "playSound";
	}

	public void buildUsage(final ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, final ErrorOutput functionError, boolean useMacroVersionIfAvailable, final GSExecutionEnvironmentI environment) {
		final GTypeI RETURN_TYPE = StandardGTypes.VOID_TYPE;
		PlaySoundFunctionTarget name = new PlaySoundFunctionTarget(this, myTarget,
				environment, RETURN_TYPE, functionError);
		arguments.requestArgument("name", 0, name, useMacroVersionIfAvailable, environment);
	}
}
