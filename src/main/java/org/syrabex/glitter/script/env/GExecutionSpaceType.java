package org.syrabex.glitter.script.env;

import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;

/**
 * The execution space of a block: macro (run while compiling), app (run by the program) or
 * general (either, as the use decides). A block starts general; each thing in it tells it what it
 * needs through the GSExecutionSpaceStateUser calls. App wins over hard macro, since a macro value
 * can still be used by app code but not the other way round.
 */
public final class GExecutionSpaceType implements GSExecutionSpaceStateUser {
	private static final int GENERAL = 0;
	private static final int HARD_MACRO = 1;
	private static final int APP = 2;

	private int state_ = GENERAL;

	@Override
	public void setIsApp() {
		state_ = APP;
	}

	@Override
	public void setIsGeneral() {
	}

	@Override
	public void setIsHardMacro() {
		if (state_ == GENERAL) {
			state_ = HARD_MACRO;
		}
	}

	public boolean isApp() {
		return state_ == APP;
	}

	public boolean isHardMacro() {
		return state_ == HARD_MACRO;
	}

	/**
	 * Calls exactly one method of user, naming the space settled so far.
	 */
	public void queryExSpace(GSExecutionSpaceStateUser user) {
		if (state_ == APP) {
			user.setIsApp();
		} else if (state_ == HARD_MACRO) {
			user.setIsHardMacro();
		} else {
			user.setIsGeneral();
		}
	}
}
