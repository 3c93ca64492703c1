package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A sound reference. The play statements leave it to the sound to write its own command, so a
 * sound known while compiling and one looked up at run time need no separate statements.
 */
public interface SoundAccessExpressionI {

	void createPlaySound(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark);

	void createPlayAndWaitSound(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark);
}
