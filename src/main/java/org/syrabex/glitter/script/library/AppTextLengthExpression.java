package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * getLength of a text only known when the app runs.
 */
final class AppTextLengthExpression extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
{
	private final CompiledAppExpressionI text_;

	/**
	 * A text that failed to compile (null) stands as the error expression; its error is reported
	 * already.
	 */
	AppTextLengthExpression(CompiledAppExpressionI text)
	{
		text_ = (text == null) ? CompiledAppExpressionI.ERROR : text;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		return StandardBPExpressions.createStringLength(text_.calculateBlueprintValue(environment, callback));
	}
}
