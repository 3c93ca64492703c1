package org.syrabex.glitter.script.env;

/**
 * Holds the execution space a block's statements settle in, handed to the block when it is made.
 */
public final class GExecutionSpaceBox {
	private final GExecutionSpaceType type_;

	public GExecutionSpaceBox(GExecutionSpaceType type) {
		type_ = type;
	}

	public GExecutionSpaceType getType() {
		return type_;
	}
}
