/*
 * Fixed boolean values for macro code: getPrimitive maps a boolean onto one of two shared
 * instances, and evaluating either writes its value into the target holder.
 */
package org.syrabex.glitter.script.primitive;

import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A boolean literal. There are only two, so both are shared.
 */
public final class CompiledBooleanPrimitive extends AbstractGeneralCompiledMacroExpression {
	public static final CompiledBooleanPrimitive TRUE = new CompiledBooleanPrimitive(true);
	public static final CompiledBooleanPrimitive FALSE = new CompiledBooleanPrimitive(false);

	private final boolean value_;

	/**
	 * Private, so TRUE and FALSE stay the only instances.
	 */
	private CompiledBooleanPrimitive(boolean value) {
		value_ = value;
	}

	public static CompiledBooleanPrimitive getPrimitive(boolean value) {
		return value ? TRUE : FALSE;
	}

	@Override
	public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
		// The mark is null because a shared instance has no single place where it was written.
		target.setAsBoolean(value_, null);
	}
}
