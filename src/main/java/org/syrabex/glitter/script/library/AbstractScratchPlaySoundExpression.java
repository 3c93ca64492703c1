/*
 * Builds a statement that plays a sound whose name is known while compiling. When the blueprint is
 * made, the name is turned into an app value and computed into a blueprint item, and that item
 * goes to addPlay, where each subclass writes its own play command. Using the call as a value
 * fails with the base class's function-cannot-be-an-expression error.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AbstractAppStatementExpression;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Playing the sound of a name known while compiling. A statement only.
 */
abstract class AbstractScratchPlaySoundExpression extends AbstractAppStatementExpression
{
	/**
	 * Never null after construction, because the constructor throws first.
	 */
	private final CompiledMacroExpressionI name_;

	/**
	 * Throws when the name failed to compile (null), so the call is reported at its argument.
	 */
	AbstractScratchPlaySoundExpression(String functionName, CompiledMacroExpressionI name) throws ParsingException
	{
		super(functionName);
		if (name == null)
		{
			throw new ParsingException("The sound name could not be compiled");
		}
		name_ = name;
	}

	@Override
	public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The macro name is wrapped as an app value so it can be computed into a blueprint item.
		// If the callback halts that computation, the exception leaves before addPlay runs.
		final BPItemI nameValue = new CompiledMacroToAppExpression(name_, CompileObjectMark.NULL_MARK)
				.calculateBlueprintValue(data, callback);
		addPlay(data, nameValue);
	}

	abstract void addPlay(ExecuteBlueprintGeneralData data, BPItemI nameValue);
}
