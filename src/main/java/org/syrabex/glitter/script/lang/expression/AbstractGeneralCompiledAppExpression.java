package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * An app expression that is already its own compiled form.
 */
public abstract class AbstractGeneralCompiledAppExpression extends AbstractAppExpression
		implements CompiledAppExpressionI {

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
		return this;
	}
}
