package org.syrabex.glitter.script.library;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * <blockquote><pre>
 * VOID playSoundAndWait(String name)
 *    Plays the sound of the name given.
 * 
 * VOID playSoundAndWait(Sound sound)
 *    Plays the sound given.
 *    
 * This command will wait until the sound completes before returning.
 * </pre></blockquote>
 */
class PlaySoundAndWaitFunction extends StandardGSFunctions.AbstractAppGSFunction {
	PlaySoundAndWaitFunction() {
	}

	public String getFunctionName() {
		return "playSoundAndWait";
	}

	/**
	 * Requests the single argument "name" at position 0. The target created here chooses between
	 * the Sound and the sound-name forms once the argument's space and type are known.
	 */
	public void buildUsage(final ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, final ErrorOutput functionError, boolean useMacroVersionIfAvailable, final GSExecutionEnvironmentI environment) {
		final GTypeI RETURN_TYPE = StandardGTypes.VOID_TYPE;
		PlaySoundAndWaitFunctionTarget name = new PlaySoundAndWaitFunctionTarget(this, myTarget,
				environment, RETURN_TYPE, functionError);
		arguments.requestArgument("name", 0, name, useMacroVersionIfAvailable, environment);
	}

}
