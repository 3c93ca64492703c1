package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.script.explibrary.ScratchStringLengthOperation;

/**
 * getLength of a text only known when the app runs.
 */
final class AppTextLengthExpression extends ScratchStringLengthOperation
{
	/**
	 * A text that failed to compile (null) stands as the error expression; its error is reported
	 * already.
	 */
	AppTextLengthExpression(CompiledAppExpressionI text)
	{
		super((text == null) ? CompiledAppExpressionI.ERROR : text);
	}
}
