package org.syrabex.glitter.script.env;

import org.syrabex.glitter.blueprint.general.MarkBasedErrorTarget;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.ErrorTracker;

/**
 * Reports the errors of a variable defined in the project rather than in a script. Such a
 * variable has no place in a script, so each message names the object and the variable.
 */
public final class GUIVariableError extends MarkBasedErrorTarget {
	private final String objectName_;
	private final String guiVariableName_;

	public GUIVariableError(String objectName, String guiVariableName, ErrorTextFormer errorFormer,
			CompileObjectMark parseMark, ErrorTracker tracker) {
		super(parseMark, errorFormer, tracker);
		objectName_ = objectName;
		guiVariableName_ = guiVariableName;
	}

	@Override
	public void addError(String text) {
		super.addError("Variable \"" + guiVariableName_ + "\" of " + objectName_ + ": " + text);
	}
}
