package org.syrabex.glitter.script.util;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A macro value used in the app: it is computed when the blueprint is made, in that blueprint's
 * runtime environment, and goes into the blueprint as a fixed value.
 */
public final class CompiledMacroToAppExpression implements CompiledAppExpressionI {
	private final CompiledMacroExpressionI base_;
	private final CompileObjectMark parseMark_;

	public CompiledMacroToAppExpression(CompiledMacroExpressionI base, CompileObjectMark parseMark) {
		base_ = base;
		parseMark_ = parseMark;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment,
			AlgorithmCallback algorithmCallback) {
		// A fresh holder each time, as the item keeps the value it is given.
		final GRuntimeValue value = base_.calculateMacroValue(environment.getEnvironment());
		return StandardBPExpressions.createConstant(value, parseMark_);
	}
}
