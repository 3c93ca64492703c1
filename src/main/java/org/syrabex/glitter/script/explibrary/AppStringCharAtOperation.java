/*
 * Builds the blueprint read of one character of a text. The first-index number comes from a macro
 * expression and is worked out when the blueprint is built, not when the app runs. The text and
 * the index are app expressions. Their items are built and passed, with that number, to
 * StandardBPExpressions.createStringCharAt.
 */
package org.syrabex.glitter.script.explibrary;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * The character of a text at an index read when the app runs. The number the first character
 * has is known while compiling; without one given, the first character is number 1.
 */
public final class AppStringCharAtOperation extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private static final int DEFAULT_FIRST_INDEX = 1;

	private final CompiledAppExpressionI text_;
	/**
	 * May be null, in which case DEFAULT_FIRST_INDEX is used instead of a macro value.
	 */
	private final CompiledMacroExpressionI firstIndexOrNull_;
	private final CompiledAppExpressionI index_;

	public AppStringCharAtOperation(CompiledAppExpressionI text, CompiledMacroExpressionI firstIndexOrNull,
			CompiledAppExpressionI index)
	{
		text_ = text;
		firstIndexOrNull_ = firstIndexOrNull;
		index_ = index;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The macro value is read through the environment's macro environment and narrowed to int
		// with a plain cast.
		final int firstIndex = (firstIndexOrNull_ == null)
				? DEFAULT_FIRST_INDEX
				: (int)firstIndexOrNull_.calculateMacroValue(environment.getEnvironment()).getIntValue();
		// The text's item is built before the index's item, and both use the same environment and
		// callback.
		final BPItemI textValue = text_.calculateBlueprintValue(environment, callback);
		final BPItemI indexValue = index_.calculateBlueprintValue(environment, callback);
		return StandardBPExpressions.createStringCharAt(textValue, indexValue, firstIndex);
	}
}
