package org.syrabex.glitter.blueprint.general;

import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;
import org.syrabex.solar.language.ErrorTracker;

/**
 * Reports errors at a parse mark kept from compiling, for errors found while the blueprint is
 * generated, when the script's own error outputs are gone, and for errors of what has no script.
 */
public class MarkBasedErrorTarget implements ErrorTarget {
	private final CompileObjectMark parseMark_;
	private final ErrorTextFormer errorFormer_;
	private final ErrorTracker errorTracker_;

	public MarkBasedErrorTarget(CompileObjectMark parseMark, ErrorTextFormer errorFormer, ErrorTracker errorTracker) {
		parseMark_ = parseMark;
		errorFormer_ = errorFormer;
		errorTracker_ = errorTracker;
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
		errorTracker_.addMessage(errorFormer_.formError(text, parseMark_));
	}
}
