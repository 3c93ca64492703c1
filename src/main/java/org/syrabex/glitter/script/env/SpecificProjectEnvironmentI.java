package org.syrabex.glitter.script.env;

import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * The part of the project environment that depends on the kind of project. The general project
 * environment asks it first, so its names shadow the general ones.
 */
public interface SpecificProjectEnvironmentI {

	boolean isCauseErrorOnErrorVars();

	GSCompilingSpriteInfoI getSprite(String spriteName, CompileObjectMark opParseMark) throws ParsingException;

	/**
	 * Null when the name is not one of this kind's own.
	 */
	GeneralVariableI getProjectVariableOrNull(String name);

	/**
	 * Null when there is no global of that name.
	 */
	GeneralVariableI getGlobalVariableQuiet(String name);

	/**
	 * Calls the one method of the user that names this kind.
	 */
	void querySpecifics(SpecificProjectEnvironmentUserI user);
}
