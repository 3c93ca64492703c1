package org.syrabex.glitter.script.library;

/**
 * Errors signalled as constants; each reads as its text.
 */
enum CompiledEvaluatorErrors
{
	NO_PARAMETER("The parameter is missing or cannot be used");

	private final String text_;

	private CompiledEvaluatorErrors(String text)
	{
		text_ = text;
	}

	@Override
	public String toString()
	{
		return text_;
	}
}
