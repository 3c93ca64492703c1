package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * A method call of a built-in object that only does something, given as the compiled statement
 * it becomes. It gives no value.
 */
public final class SimpleInstanceStatementFunction extends AbstractGeneralExpression implements AppExpressionI
{
	private final CompiledAppStatementI statement_;

	public SimpleInstanceStatementFunction(CompiledAppStatementI statement)
	{
		statement_ = statement;
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		return statement_;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		throw GlitterCompileErrors.createExpressionMustBeAStatement();
	}
}
