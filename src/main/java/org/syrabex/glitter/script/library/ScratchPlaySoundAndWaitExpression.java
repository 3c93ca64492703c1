package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * playAndWait(name) with a name known while compiling: plays the sound of the given name and waits
 * until it ends. A statement only.
 */
final class ScratchPlaySoundAndWaitExpression extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI
{
	private final CompiledMacroExpressionI name_;

	/**
	 * Throws when the name failed to compile (null), so the call is reported at its argument.
	 */
	ScratchPlaySoundAndWaitExpression(CompiledMacroExpressionI name) throws ParsingException
	{
		if (name == null)
		{
			throw new ParsingException("The sound name could not be compiled");
		}
		name_ = name;
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		return this;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		throw GlitterCompileErrors.createFunctionCannotBeAnExpression("playAndWait");
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		final BPItemI nameValue = new CompiledMacroToAppExpression(name_, CompileObjectMark.NULL_MARK)
				.calculateBlueprintValue(data, callback);
		data.addPlaySoundAndWaitString(nameValue, CompileObjectMark.NULL_MARK);
	}
}
