package org.syrabex.glitter.script.env;

import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.ErrorTracker;

/**
 * Reports the errors of a variable defined in the project rather than in a script. Such a
 * variable has no place in a script, so each message names the object and the variable.
 */
public final class GUIVariableError implements ErrorTarget {
	private final String objectName_;
	private final String guiVariableName_;
	private final ErrorTextFormer errorFormer_;
	private final CompileObjectMark parseMark_;
	private final ErrorTracker tracker_;

	public GUIVariableError(String objectName, String guiVariableName, ErrorTextFormer errorFormer,
			CompileObjectMark parseMark, ErrorTracker tracker) {
		objectName_ = objectName;
		guiVariableName_ = guiVariableName;
		errorFormer_ = errorFormer;
		parseMark_ = parseMark;
		tracker_ = tracker;
	}

	@Override
	public CompileObjectMark createParseMark() {
		return parseMark_;
	}

	@Override
	public ErrorTextFormer getErrorFormer() {
		return errorFormer_;
	}

	@Override
	public void addError(String text) {
		tracker_.addMessage(errorFormer_.formError(
				"Variable \"" + guiVariableName_ + "\" of " + objectName_ + ": " + text, parseMark_));
	}
}
