package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * play(name) with a name known while compiling: starts the sound of the given name and goes on at
 * once. A statement only.
 */
final class ScratchPlaySoundExpression extends AbstractScratchPlaySoundExpression
{
	ScratchPlaySoundExpression(CompiledMacroExpressionI name) throws ParsingException
	{
		super("play", name);
	}

	@Override
	void addPlay(ExecuteBlueprintGeneralData data, BPItemI nameValue)
	{
		data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
				.addPlaySoundString(nameValue, CompileObjectMark.NULL_MARK);
	}
}
