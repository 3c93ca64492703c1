package org.syrabex.glitter.script.exec;

import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Where the code being built will run: which object, whether at root level, and how strict the
 * checks are.
 */
public interface GSExecutionEnvironmentI {

	/**
	 * Compared by reference with other object indexes.
	 */
	ObjectIndex getExecutionObjectIndex();

	/**
	 * At the root level of a file, calls that have a macro form build that form.
	 */
	boolean isRootLevel();

	boolean isStage();

	/**
	 * Sloppy mode lets through type mixes and uses that would otherwise be errors.
	 */
	boolean isSloppy();

	/**
	 * Called as each clone call is built, before its arguments are checked, so a call that later
	 * fails still counts.
	 */
	void registerCloneCall(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark);

	void registerSelfClone(CompileObjectMark parseMark);
}
