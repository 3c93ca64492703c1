/*
 * Receives the argument of playSound and hands a VOID call to the enclosing target, choosing
 * between two shapes. A macro argument that can supply a Sound becomes a call on the converted
 * sound access. Otherwise the argument is checked against String and finalized into a compiled app
 * expression for a name-based call. App arguments always take the name path. A ParsingException is
 * recorded against the argument's error target, and the call is then not set.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SoundAccessExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

class PlaySoundFunctionTarget extends AbstractGeneralExpressionTarget {
	final PlaySoundFunction owner;
	private final ExpressionTargetI myTarget;
	private final GSExecutionEnvironmentI environment;
	/**
	 * Set by the function to VOID and used only by the name-based calls.
	 */
	private final GTypeI RETURN_TYPE;
	private final ErrorOutput functionError;

	PlaySoundFunctionTarget(PlaySoundFunction owner, ExpressionTargetI myTarget, GSExecutionEnvironmentI environment, GTypeI returnType, ErrorOutput functionError) {
		this.owner = owner;
		this.myTarget = myTarget;
		this.environment = environment;
		this.RETURN_TYPE = returnType;
		this.functionError = functionError;
	}

	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Prints the incoming argument type on the debug output, which shows which branch a given
		// argument will take.
		Debug.println(new Object[]{"MACRO space:", type});
		// Checked before the String case, so a value usable as either is treated as a Sound.
		if(type.isCanSupply(StandardGTypes.SOUND_TYPE)) { //Proper sound
			try {
				SoundAccessExpressionI soundExpression = result.convertToSoundAccessExpression(expressionError.createParseMark());
				Debug.println("DOING SOUND ACCESS");
				this.myTarget.setAppSpace(new StandardGSFunctions.PlaySoundCall(soundExpression, expressionError.createParseMark()), StandardGTypes.VOID_TYPE, expressionError);
			} catch(ParsingException e) {
				e.updateError(expressionError);
			}
		} else { //Soundname
			GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
			try {
				// The macro is lowered to an app expression and then finalized into the compiled
				// form passed to the name-based call.
				CompiledAppExpressionI soundNameExpression = result.convertToAppExpression(expressionError.createParseMark()).createAppExpressionFinal();
				this.myTarget.setAppSpace(new StandardGSFunctions.AppPlaySoundWithStringCall(soundNameExpression, expressionError.createParseMark()), this.RETURN_TYPE, this.functionError);
			} catch (ParsingException e) {
				e.updateError(expressionError);
			}
		}
	}

	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
		try {
			CompiledAppExpressionI soundNameExpression = result.createAppExpressionFinal();
			this.myTarget.setAppSpace(new StandardGSFunctions.AppPlaySoundWithStringCall(soundNameExpression, expressionError.createParseMark()), this.RETURN_TYPE, this.functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}
}
