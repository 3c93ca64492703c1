package org.syrabex.glitter.script.primitive;

import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * An integer literal, with the place it was written so its value can say where it came from.
 */
public final class CompiledIntPrimitive extends AbstractGeneralCompiledMacroExpression {
	private final long value_;
	private final CompileObjectMark parseMark_;

	public CompiledIntPrimitive(long value, CompileObjectMark parseMark) {
		value_ = value;
		parseMark_ = parseMark;
	}

	@Override
	public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
		target.setAsInt(value_, parseMark_);
	}
}
