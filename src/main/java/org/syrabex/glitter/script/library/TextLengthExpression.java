package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * getLength of a text known while compiling: the length is counted when the blueprint is made and
 * the app receives it as a number.
 */
final class TextLengthExpression extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final CompiledMacroExpressionI length_;

	/**
	 * A text that failed to compile (null) reads as void; its error is reported already.
	 */
	TextLengthExpression(CompiledMacroExpressionI text)
	{
		length_ = new LengthOf((text == null) ? CompiledMacroExpressionI.NOP : text);
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		return new CompiledMacroToAppExpression(length_, CompileObjectMark.NULL_MARK)
				.calculateBlueprintValue(environment, callback);
	}

	private static final class LengthOf implements CompiledMacroExpressionI
	{
		private final CompiledMacroExpressionI text_;

		private LengthOf(CompiledMacroExpressionI text)
		{
			text_ = text;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target)
		{
			text_.calculateMacroValueInto(environment, target);
			target.setAsInt(target.getStringValue().length(), target.getMark());
		}
	}
}
