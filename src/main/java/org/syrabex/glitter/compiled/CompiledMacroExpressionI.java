package org.syrabex.glitter.compiled;

import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A compiled macro space value, computed while compiling.
 */
public interface CompiledMacroExpressionI {

	/**
	 * Gives void; stands in for a value that failed to compile.
	 */
	public static final CompiledMacroExpressionI NOP = new CompiledMacroExpressionI() {
		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			target.setAsVoid();
		}
	};

	/**
	 * Writes the value into the caller's target, so a caller can reuse one value holder.
	 */
	void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target);

	/**
	 * The value in a holder of its own.
	 */
	default GRuntimeValue calculateMacroValue(GRuntimeEnvironmentI environment) {
		final GRuntimeValue result = new GRuntimeValue();
		calculateMacroValueInto(environment, result);
		return result;
	}

	default GRuntimeValue getMacroValue(GRuntimeEnvironmentI environment) {
		return calculateMacroValue(environment);
	}
}
