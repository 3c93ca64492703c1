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

/**
 * Argument target for "touching": builds either a sprite access call or a
 * by-name call depending on the argument type
 */
class TouchingFunctionTarget extends AbstractGeneralExpressionTarget {

	private final TouchingFunction owner;

	private final ExpressionTargetI myTarget;

	private final GSExecutionEnvironmentI environment;

	private final ErrorOutput functionError;

	TouchingFunctionTarget(TouchingFunction owner, ExpressionTargetI myTarget, GSExecutionEnvironmentI environment,
			ErrorOutput functionError) {
		this.owner = owner;
		this.myTarget = myTarget;
		this.environment = environment;
		this.functionError = functionError;
	}

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Specify as SPRITE_TYPE or STRING_TYPE
		// If SPRITE_TYPE then use the sprite access expression
		// Otherwise, we should use byName
		if (type.isCanSupply(StandardGTypes.SPRITE_TYPE)) {
			// Convert sprite accessor to an ExpressionI. Pass that to the
			// touching sprite call
			try {
				// A sprite-typed argument becomes a sprite access expression, and the "touching"
				// call checks that sprite directly rather than looking it up by name.
				SpriteAccessExpressionI spriteExpression = result
						.convertToSpriteAccessExpression(expressionError.createParseMark());
				myTarget.setAppSpace(new StandardGSFunctions.TouchingSpriteCall(spriteExpression), owner.RETURN_TYPE,
						expressionError);
			} catch (ParsingException e) {
				// A failed conversion is reported at the argument's position, and no call is set
				// on myTarget.
				e.updateError(expressionError);
			}
		} else {
			// Otherwise require string and use by name
			GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, environment);
			// The type check only reports a mismatch. Conversion and the by-name call still go
			// ahead.
			try {
				CompiledAppExpressionI spriteExpression = result
						.convertToAppExpression(expressionError.createParseMark()).createAppExpressionFinal();
				// The by-name call is reported against functionError, the whole function usage.
				// The sprite branch reports against expressionError instead.
				myTarget.setAppSpace(
						new StandardGSFunctions.TouchingSpriteByNameCall(spriteExpression,
								expressionError.createParseMark()),
						owner.RETURN_TYPE, functionError);
			} catch (ParsingException e) {
				e.updateError(expressionError);
			}
		}
	}

	/**
	 * An app-space argument always takes the by-name path. A sprite value reaches the direct
	 * sprite call only through setMacroSpace.
	 */
	@Override
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Type must be a string
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, environment);
		try {
			CompiledAppExpressionI spriteExpression = result.createAppExpressionFinal();
			myTarget.setAppSpace(
					new StandardGSFunctions.TouchingSpriteByNameCall(spriteExpression,
							expressionError.createParseMark()),
					owner.RETURN_TYPE, functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}

};
