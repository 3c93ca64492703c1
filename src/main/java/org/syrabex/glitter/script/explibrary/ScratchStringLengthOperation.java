/*
 * Compiles a read of a text's length into the app blueprint. Its one operand is built into a
 * blueprint item when the blueprint is made, and StandardBPExpressions turns that item into the
 * length item, so no length is worked out while compiling.
 */
package org.syrabex.glitter.script.explibrary;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * The number of characters of a text read when the app runs.
 */
public class ScratchStringLengthOperation extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final CompiledAppExpressionI text_;

	public ScratchStringLengthOperation(CompiledAppExpressionI text)
	{
		text_ = text;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The text's item is built anew on each call, and an AlgorithmHaltedException from
		// building it passes straight out.
		return StandardBPExpressions.createStringLength(text_.calculateBlueprintValue(environment, callback));
	}
}
