package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Base of the expressions. Every use fails with a compile error until a subclass supports it, so
 * an expression only has to override the uses it has.
 */
public abstract class AbstractGeneralExpression extends AbstractNormalExpression {

	@Override
	public void useAsInstanceMethodAccess(ExpressionTargetI target, String name, FunctionArgumentValueAccessI arguments,
			ErrorOutput usageError, boolean useMacroVersionIfAvailable, GTypeI expressionResultType,
			GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
		throw GlitterCompileErrors.createInstanceMethodNotFound(name);
	}
}
