package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.LocalParameterIndex;

/**
 * One parameter of a custom block or constructor: its name, position and type.
 */
public final class BPParameter {
	private final String name_;
	private final LocalParameterIndex index_;
	private final BPTypeI type_;

	public BPParameter(String name, LocalParameterIndex index, BPTypeI type) {
		name_ = name;
		index_ = index;
		type_ = type;
	}

	public String getName() {
		return name_;
	}

	public LocalParameterIndex getIndex() {
		return index_;
	}

	public BPTypeI getType() {
		return type_;
	}
}
