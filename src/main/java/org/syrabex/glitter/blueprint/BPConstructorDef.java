package org.syrabex.glitter.blueprint;

import org.syrabex.glitter.general.index.VariableSetIndex;

/**
 * The constructor of a sprite: the commands run when a new instance is made, and the parameters
 * its arguments fill.
 */
public final class BPConstructorDef {
	private final BPParameter[] parameters_;
	private final BCommandSet commands_;
	private final VariableSetIndex variableSetIndex_;
	private final boolean isTurbo_;

	public BPConstructorDef(BPParameter[] parameters, BCommandSet commands, VariableSetIndex variableSetIndex,
			boolean isTurbo) {
		parameters_ = parameters;
		commands_ = commands;
		variableSetIndex_ = variableSetIndex;
		isTurbo_ = isTurbo;
	}

	public BPParameter[] getParameters() {
		return parameters_;
	}

	public BCommandSet getCommands() {
		return commands_;
	}

	public VariableSetIndex getVariableSetIndex() {
		return variableSetIndex_;
	}

	public boolean isTurbo() {
		return isTurbo_;
	}
}
