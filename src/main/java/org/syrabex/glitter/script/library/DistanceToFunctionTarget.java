/*
 * Receives the single argument of distanceTo and hands a DOUBLE-typed call to the enclosing
 * target. A macro argument that can supply a Sprite becomes a sprite access call. Any other macro
 * argument, and every app argument, is checked against String and compiled into a call that looks
 * the sprite up by name. A ParsingException from a conversion is recorded on the argument's error
 * target instead of propagating, and the enclosing target then receives no call.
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
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

class DistanceToFunctionTarget extends AbstractGeneralExpressionTarget {
	/**
	 * Only its RETURN_TYPE is read, so both call shapes report the same DOUBLE result type.
	 */
	final DistanceToFunction owner;
	private final ExpressionTargetI myTarget;
	private final GSExecutionEnvironmentI environment;
	private final ErrorOutput functionError;

	DistanceToFunctionTarget(DistanceToFunction owner, ExpressionTargetI myTarget, GSExecutionEnvironmentI environment, ErrorOutput functionError) {
		this.owner = owner;
		this.myTarget = myTarget;
		this.environment = environment;
		this.functionError = functionError;
	}

	/**
	 * The Sprite test runs first, so a value that can supply both a Sprite and a String is taken
	 * as a sprite reference, not a name.
	 */
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		if(type.isCanSupply(StandardGTypes.SPRITE_TYPE)) { //Accesses a sprite using a sprite
			try {
				SpriteAccessExpressionI spriteExpression = result.convertToSpriteAccessExpression(expressionError.createParseMark());
				this.myTarget.setAppSpace(new StandardGSFunctions.DistanceToSpriteCall(spriteExpression), this.owner.RETURN_TYPE, expressionError);
			} catch(ParsingException e) {
				e.updateError(expressionError);
			}
		} else { //Accesses a sprite with the name
			// The conversion below runs whatever this check reports.
			GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
			try {
				// The macro is first lowered to an app expression and then finalized, giving the
				// compiled name expression the call evaluates.
				CompiledAppExpressionI spriteExpression = result.convertToAppExpression(expressionError.createParseMark()).createAppExpressionFinal();
				this.myTarget.setAppSpace(new StandardGSFunctions.DistanceToSpriteCallWithString(spriteExpression, expressionError.createParseMark()), this.owner.RETURN_TYPE, this.functionError);
		    } catch (ParsingException e) {
				e.updateError(expressionError);
			}
		}
	}

	/**
	 * App arguments have no sprite path here, so they are always treated as a sprite name.
	 */
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
		try {
			CompiledAppExpressionI spriteExpression = result.createAppExpressionFinal();
			this.myTarget.setAppSpace(new StandardGSFunctions.DistanceToSpriteCallWithString(spriteExpression, expressionError.createParseMark()), this.owner.RETURN_TYPE, this.functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}
}
