/*
 * Receives the single sprite argument of pointSprite. For a value known while compiling (macro
 * space), it converts the value to a sprite access and passes a PointToSpriteCall on to the
 * function's own target. Both entry points first check the argument's type against SPRITE and
 * report a mismatch to the argument's error target.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Argument target for pointSprite. The argument must be a Sprite, and the call is typed from the
 * owner's RETURN_TYPE.
 */
class PointSpriteFunctionTarget extends AbstractGeneralExpressionTarget {
	/**
	 * Read for RETURN_TYPE when the call is passed on.
	 */
	final PointSpriteFunction owner;
	private final GSExecutionEnvironmentI environment;
	/**
	 * The function's own target, which receives the finished call.
	 */
	private final ExpressionTargetI myTarget;

	PointSpriteFunctionTarget(PointSpriteFunction owner, GSExecutionEnvironmentI environment, ExpressionTargetI myTarget) {
		this.owner = owner;
		this.environment = environment;
		this.myTarget = myTarget;
	}

	/**
	 * The type is checked against SPRITE before conversion. A failed conversion is reported to the
	 * argument's own error target.
	 */
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.SPRITE_TYPE, type, expressionError, this.environment);
		try {
			SpriteAccessExpressionI spriteExpression = result.convertToSpriteAccessExpression(expressionError.createParseMark());
			// Typed from owner.RETURN_TYPE, which PointSpriteFunction sets to VOID. Errors go to
			// the argument's error target rather than to a function-level output.
			this.myTarget.setAppSpace(new StandardGSFunctions.PointToSpriteCall(spriteExpression), this.owner.RETURN_TYPE, expressionError);
		} catch (ParsingException e) {
			// The throw comes before setAppSpace, so myTarget is not given a call in this case.
			e.updateError(expressionError);
		}
	}

	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.SPRITE_TYPE, type, expressionError, this.environment);
	}
}
