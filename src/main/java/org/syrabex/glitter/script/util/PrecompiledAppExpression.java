package org.syrabex.glitter.script.util;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;

/**
 * An app expression compiled already, such as one folded from several parts.
 */
public final class PrecompiledAppExpression extends AbstractAppExpression {
	private final CompiledAppExpressionI compiled_;

	public PrecompiledAppExpression(CompiledAppExpressionI compiled) {
		compiled_ = compiled;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() {
		return compiled_;
	}
}
