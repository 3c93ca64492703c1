package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * A macro expression that is already its own compiled form.
 */
public abstract class AbstractGeneralCompiledMacroExpression extends AbstractMacroExpression
		implements CompiledMacroExpressionI {

	@Override
	public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
		return this;
	}
}
