package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.blueprint.BPItemI;

/**
 * The values of an action's numbered inputs, one slot per input, filled by the action's
 * parameter expressions before its statements are built.
 */
public final class ExecuteActionInputs {
	private final BPItemI[] inputs_;

	public ExecuteActionInputs(int numberOfInputs) {
		inputs_ = new BPItemI[numberOfInputs];
	}
}
