/*
 * Turns the "rgb" argument of touchingColor into a colour test with a boolean result. A macro-form
 * argument is first converted to an app expression. A type that can supply an int then picks the
 * int colour call, and any other type is checked against STRING_TYPE and picks the string call. An
 * app-form argument only ever takes the int path. Parsing failures are caught and written to the
 * argument's error target instead of propagating.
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
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

class TouchingColorFunctionTarget extends AbstractGeneralExpressionTarget {

	private final TouchingColorFunction owner;

	private final ExpressionTargetI myTarget;

	private final GSExecutionEnvironmentI environment;

	TouchingColorFunctionTarget(TouchingColorFunction owner, ExpressionTargetI myTarget,
			GSExecutionEnvironmentI environment) {
		this.owner = owner;
		this.myTarget = myTarget;
		this.environment = environment;
	}

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		try {
			// Converting before the type test lets both branches share one compiled expression,
			// and a conversion failure skips both branches.
			CompiledAppExpressionI colourExpression = result.convertToAppExpression(expressionError.createParseMark())
					.createAppExpressionFinal();
			// Specify as INT_TYPE or STRING_TYPE
			// If INT_TYPE then use the int colour value call
			if (type.isCanSupply(StandardGTypes.INT_TYPE)) {
				// INT_TYPE is tested first, so a type that can supply both an int and a string
				// gets the int call.
				myTarget.setAppSpace(
						new StandardGSFunctions.TouchingColourIntValueCall(colourExpression,
								expressionError.createParseMark()),
						owner.RETURN_TYPE, expressionError);
			} else {
				// Otherwise require string and use the string colour value call
				GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, environment);
				// Reached for any type that cannot supply an int, after it has been checked
				// against STRING_TYPE.
				myTarget.setAppSpace(
						new StandardGSFunctions.TouchingColourStringValueCall(colourExpression,
								expressionError.createParseMark()),
						owner.RETURN_TYPE, expressionError);
			}
		} catch (ParsingException e) {
			// Any ParsingException from conversion or finalising ends here, and nothing is
			// forwarded to myTarget.
			e.updateError(expressionError);
		}
	}

	@Override
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Type must be an int
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.INT_TYPE, type, expressionError, environment);
		try {
			// App-form arguments have no string fallback: the int call is built after the INT_TYPE
			// check whatever it found, and no conversion step is needed as it is in setMacroSpace.
			CompiledAppExpressionI colourExpression = result.createAppExpressionFinal();
			myTarget.setAppSpace(
					new StandardGSFunctions.TouchingColourIntValueCall(colourExpression,
							expressionError.createParseMark()),
					owner.RETURN_TYPE, expressionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}
};
