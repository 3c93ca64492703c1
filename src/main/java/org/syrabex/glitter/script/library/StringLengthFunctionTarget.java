/*
 * Receives the text argument of stringLength and gives the enclosing target a length expression.
 * Both paths first check the argument type against String. A macro argument is finalized as a
 * macro and handed to StandardGTypes.setAsStringLengthMacro, while an app argument is finalized
 * and wrapped in a ScratchStringLengthOperation typed INT. A ParsingException is recorded on the
 * argument's error target, and the enclosing target then receives nothing on that path.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.explibrary.ScratchStringLengthOperation;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

class StringLengthFunctionTarget extends AbstractGeneralExpressionTarget {
	final StringLengthFunction owner;
	private final GSExecutionEnvironmentI environment;
	private final ExpressionTargetI myTarget;
	private final ErrorOutput functionError;

	StringLengthFunctionTarget(StringLengthFunction owner, GSExecutionEnvironmentI environment, ExpressionTargetI myTarget, ErrorOutput functionError) {
		this.owner = owner;
		this.environment = environment;
		this.myTarget = myTarget;
		this.functionError = functionError;
	}

	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
		try {
			CompiledMacroExpressionI stringExpression = result.createMacroExpressionFinal();
			// Unlike the app path, setting the enclosing target is delegated here, so the result
			// type is decided there rather than in this method.
			StandardGTypes.setAsStringLengthMacro(this.myTarget, stringExpression, this.functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}

	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		GlitterCompileErrors.checkInvalidTypes(StandardGTypes.STRING_TYPE, type, expressionError, this.environment);
		try {
			CompiledAppExpressionI stringExpression = result.createAppExpressionFinal();
			// The length operation is reported as INT, with functionError as its error output.
			this.myTarget.setAppSpace(new ScratchStringLengthOperation(stringExpression), StandardGTypes.INT_TYPE, this.functionError);
		} catch (ParsingException e) {
			e.updateError(expressionError);
		}
	}
}
