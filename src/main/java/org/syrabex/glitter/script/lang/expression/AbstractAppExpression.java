package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Base of the expressions that run in the app.
 */
public abstract class AbstractAppExpression extends AbstractGeneralExpression implements AppExpressionI {

	/**
	 * The methods of an app value are those of its type, called on the compiled value.
	 */
	@Override
	public void useAsInstanceMethodAccess(ExpressionTargetI target, String name, FunctionArgumentValueAccessI arguments,
			ErrorOutput usageError, boolean useMacroVersionIfAvailable, GTypeI expressionResultType,
			GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
		if (expressionResultType == null) {
			super.useAsInstanceMethodAccess(target, name, arguments, usageError, useMacroVersionIfAvailable,
					expressionResultType, executionEnvironment);
			return;
		}
		expressionResultType.useAsInstanceMethodApp(createAppExpressionFinal(), target, name, arguments, usageError,
				useMacroVersionIfAvailable, executionEnvironment);
	}
}
