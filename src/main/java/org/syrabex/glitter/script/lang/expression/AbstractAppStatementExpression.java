package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * A call of a function that gives no value: it only stands as a statement of the app, and is its
 * own compiled statement.
 */
public abstract class AbstractAppStatementExpression extends AbstractGeneralExpression
		implements AppExpressionI, CompiledAppStatementI {
	private final String functionName_;

	protected AbstractAppStatementExpression(String functionName) {
		functionName_ = functionName;
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
		return this;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
		throw GlitterCompileErrors.createFunctionCannotBeAnExpression(functionName_);
	}
}
