package org.syrabex.glitter.script.library;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Takes an argument already compiled, in whichever space it was built; the argument's type is not
 * looked at. An argument that fails to compile is reported at the argument and not passed on.
 */
abstract class ArgumentAcceptTarget extends AbstractGeneralExpressionTarget
{
	public abstract void acceptValue(CompiledAppExpressionI value);

	public abstract void acceptValue(CompiledMacroExpressionI value);

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError)
	{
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
}
