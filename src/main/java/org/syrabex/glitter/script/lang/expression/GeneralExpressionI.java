/*
 * Lists the uses every expression is checked against: instance method or variable access, object
 * creation and scene use. Results are handed to an ExpressionTargetI or StatementTargetI, and an
 * unsupported use is rejected with a ParsingException.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

public interface GeneralExpressionI {

	/**
	 * Shared placeholder built from AbstractGeneralExpression with no overrides, so it behaves
	 * exactly as that class's defaults.
	 */
	public static final GeneralExpressionI NO_MEMBER_EXPRESSION = new AbstractGeneralExpression() {};

	void useAsInstanceMethodAccess(ExpressionTargetI target, String name, FunctionArgumentValueAccessI arguments,
			ErrorOutput usageError, boolean useMacroVersionIfAvailable, GTypeI expressionResultType,
			GSExecutionEnvironmentI executionEnvironment) throws ParsingException;

	/**
	 * This is the only member with a default. It throws, so expressions without instance variables
	 * need not override it, while the other four members must be implemented.
	 */
	default void useAsInstanceVariableAccess(String name, ExpressionTargetI resultUser,
			ExpressionCompileEnvironmentI compileEnvironment,
			ErrorOutput usageError, GTypeI expressionResultType,
			boolean useMacroVersionIfAvailable,GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
		throw GlitterCompileErrors.createExpressionHasNoInstanceVariables();
	}

	void useAsNewObjectExpression(ExpressionTargetI resultTarget, FunctionArgumentValueAccessI arguments,
			GSExecutionEnvironmentI environment, ErrorOutput e) throws ParsingException;

	void useAsGoScene(StatementTargetI executionTarget) throws ParsingException;

	SceneExpressionI createAsSceneExpression() throws ParsingException;

}
