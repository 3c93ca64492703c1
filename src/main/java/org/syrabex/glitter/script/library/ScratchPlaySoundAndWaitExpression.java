package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * playAndWait(name) with a name known while compiling: plays the sound of the given name and waits
 * until it ends. A statement only.
 */
final class ScratchPlaySoundAndWaitExpression extends AbstractScratchPlaySoundExpression
{
	ScratchPlaySoundAndWaitExpression(CompiledMacroExpressionI name) throws ParsingException
	{
		super("playAndWait", name);
	}

	@Override
	void addPlay(ExecuteBlueprintGeneralData data, BPItemI nameValue)
	{
		data.addPlaySoundAndWaitString(nameValue, CompileObjectMark.NULL_MARK);
	}
}
