/*
 * Receives the compiled argument of findSprite in either macro or app form and checks its type
 * against STRING_TYPE. It then passes a FindSpriteAppCall wrapping the argument to the enclosing
 * expression target, typed as SPRITE_TYPE. Both setters end in the same call; the macro path first
 * makes its macro result into a final app expression. Type problems go to the argument's error
 * target, while the forwarded call is registered against the function's own error output.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

class FindSpriteFunctionTarget extends AbstractGeneralExpressionTarget {

	final FindSpriteFunction owner;

	private final GSExecutionEnvironmentI environment;

	/**
	 * The enclosing target that receives the built sprite expression; both setter methods forward
	 * to its setAppSpace.
	 */
	private final ExpressionTargetI target;

	private final ErrorOutput functionError;

	FindSpriteFunctionTarget(FindSpriteFunction owner, GSExecutionEnvironmentI environment, ExpressionTargetI target,
			ErrorOutput functionError) {
		this.owner = owner;
		this.environment = environment;
		this.target = target;
		this.functionError = functionError;
	}

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Needs to be STRING_TYPE
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, environment);
		// Nothing here branches on the type check above, so the call is built from the macro
		// result made final against the argument's error target, and it is handed on with
		// functionError rather than expressionError.
		target.setAppSpace(new StandardGSFunctions.FindSpriteAppCall(
				MacroExpressionI.createAppExpressionFinal(result, expressionError),
				expressionError.createParseMark()), StandardGTypes.SPRITE_TYPE, functionError);

	}

	@Override
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Same check and forwarded call as setMacroSpace, but the app result is made final
		// directly, with no macro-to-app conversion step.
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, environment);
		target.setAppSpace(
				new StandardGSFunctions.FindSpriteAppCall(AppExpressionI.createAppExpressionFinal(result, expressionError),
						expressionError.createParseMark()),
				StandardGTypes.SPRITE_TYPE, functionError);
	}
}
