/*
 * Receives the one argument of playSoundAndWait and hands a VOID call to the enclosing target. A
 * macro argument that can supply a Sound is converted to a sound access and played directly. Any
 * other macro argument, and every app argument, is checked against String, finalized as an app
 * expression and played by name. Each call gets a fresh parse mark from the argument's error
 * target. A ParsingException from any conversion is recorded on expressionError, and the enclosing
 * target then receives no call.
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
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

class PlaySoundAndWaitFunctionTarget extends AbstractGeneralExpressionTarget {
	final PlaySoundAndWaitFunction owner;
	private final ExpressionTargetI myTarget;
	private final GSExecutionEnvironmentI environment;
	/**
	 * Supplied by the function at construction. The name-based calls report this type, while the
	 * sound-access call passes VOID directly.
	 */
	private final GTypeI RETURN_TYPE;
	private final ErrorOutput functionError;

	PlaySoundAndWaitFunctionTarget(PlaySoundAndWaitFunction owner, ExpressionTargetI myTarget, GSExecutionEnvironmentI environment, GTypeI returnType, ErrorOutput functionError) {
		this.owner = owner;
		this.myTarget = myTarget;
		this.environment = environment;
		this.RETURN_TYPE = returnType;
		this.functionError = functionError;
	}

	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Sound is tested first, so an argument that can supply both a Sound and a String is
		// played as a sound object.
		if(type.isCanSupply(StandardGTypes.SOUND_TYPE)) { //Proper sound
			try {
				SoundAccessExpressionI soundExpression = result.convertToSoundAccessExpression(expressionError.createParseMark());
				this.myTarget.setAppSpace(new StandardGSFunctions.PlaySoundAndWaitCall(soundExpression, expressionError.createParseMark()), StandardGTypes.VOID_TYPE, expressionError);
		    } catch(ParsingException e) {
		       e.updateError(expressionError);
		    }
		} else { //Soundname
			GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
			try {
				CompiledAppExpressionI soundNameExpression = result.convertToAppExpression(expressionError.createParseMark()).createAppExpressionFinal();
				// The name path reports to functionError, the function-level output, whereas the
				// sound path reports to expressionError.
				this.myTarget.setAppSpace(new StandardGSFunctions.AppPlaySoundAndWaitWithStringCall(soundNameExpression, expressionError.createParseMark()), this.RETURN_TYPE, this.functionError);
			} catch (ParsingException e) {
				e.updateError(expressionError);
			}
		}
	}

	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
		try {
			CompiledAppExpressionI soundNameExpression = result.createAppExpressionFinal();
			this.myTarget.setAppSpace(new StandardGSFunctions.AppPlaySoundAndWaitWithStringCall(soundNameExpression, expressionError.createParseMark()), this.RETURN_TYPE, this.functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}
}
