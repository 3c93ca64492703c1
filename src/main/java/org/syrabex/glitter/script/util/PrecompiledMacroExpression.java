package org.syrabex.glitter.script.util;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.script.lang.expression.AbstractMacroExpression;

/**
 * A macro expression compiled already, such as one folded from several parts.
 */
public final class PrecompiledMacroExpression extends AbstractMacroExpression {
	private final CompiledMacroExpressionI compiled_;

	public PrecompiledMacroExpression(CompiledMacroExpressionI compiled) {
		compiled_ = compiled;
	}

	@Override
	public CompiledMacroExpressionI createMacroExpressionFinal() {
		return compiled_;
	}
}
