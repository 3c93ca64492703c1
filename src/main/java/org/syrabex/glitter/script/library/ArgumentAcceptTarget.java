package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Takes the number argument of a one-argument compute function already compiled, in whichever
 * space it was built. An argument that is not a number, or fails to compile, is reported at the
 * argument and not passed on.
 */
abstract class ArgumentAcceptTarget extends AbstractGeneralExpressionTarget
{
	public abstract void acceptValue(CompiledAppExpressionI value);

	public abstract void acceptValue(CompiledMacroExpressionI value);

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError)
	{
		if (!isNumber(type, expressionError))
		{
			return;
		}
		final CompiledMacroExpressionI value;
		try
		{
			value = result.createMacroExpressionFinal();
		}
		catch (ParsingException e)
		{
			e.updateError(expressionError);
			return;
		}
		acceptValue(value);
	}

	@Override
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError)
	{
		if (!isNumber(type, expressionError))
		{
			return;
		}
		final CompiledAppExpressionI value;
		try
		{
			value = result.createAppExpressionFinal();
		}
		catch (ParsingException e)
		{
			e.updateError(expressionError);
			return;
		}
		acceptValue(value);
	}

	/**
	 * A compute function takes a double, so a whole number or a value only typed when the program
	 * runs will do.
	 */
	private static boolean isNumber(GTypeI type, ErrorTarget expressionError)
	{
		return GlitterCompileErrors.checkInvalidTypesStrictly(StandardGTypes.DOUBLE_TYPE, type, expressionError);
	}
}
