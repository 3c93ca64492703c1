package org.syrabex.glitter.gscript;

import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;

/**
 * The space user of the two halves of an op-assignment. It stands between them and the space user
 * of the whole operation, so both halves settle in the same space and still reach the statement
 * list the operation was written in (see GSStatementBlock.Scope.find).
 */
public final class ExecutionSpaceToAppCatcher implements GSSettledExecutionSpaceUser {
	private final GSSettledExecutionSpaceUser outer_;

	public ExecutionSpaceToAppCatcher(GSSettledExecutionSpaceUser outer) {
		outer_ = outer;
	}

	/**
	 * The space user of the whole operation.
	 */
	public GSSettledExecutionSpaceUser getOuter() {
		return outer_;
	}
}
