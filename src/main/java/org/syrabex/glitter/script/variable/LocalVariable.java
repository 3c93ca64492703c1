package org.syrabex.glitter.script.variable;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A variable declared inside a script or custom block: one slot of that block's variable space,
 * which each run of the block has afresh.
 */
public final class LocalVariable extends DeclaredVariable {
	private final VariableSpaceIndex space_;
	private final int slot_;

	public LocalVariable(String name, GTypeI type, MacroExScopeMark declarationScope, VariableSpaceIndex space,
			int slot) {
		super(name, type, declarationScope);
		space_ = space;
		slot_ = slot;
	}

	/**
	 * The block environment the blueprint of the variable's block is made in. Spaces are compared
	 * by reference: the block is made with the space index of the compile environment.
	 */
	@Override
	protected GRuntimeValue findCompileTimeValue(GRuntimeEnvironmentI environment) {
		if(environment instanceof GFileRuntimeEnvironment.BlockEnvironment) {
			final GFileRuntimeEnvironment.BlockEnvironment block = (GFileRuntimeEnvironment.BlockEnvironment)environment;
			if(block.getVariableSpaceID() == space_) {
				return block.getLocalValue(slot_);
			}
		}
		throw new IllegalStateException("The variable " + getName() + " is used outside the blueprint of its block");
	}

	/**
	 * Only the block itself can name its local variables, so the read is never from another object.
	 */
	@Override
	protected BPItemI createGetItem(CompileObjectMark parseMark, boolean isFromOtherObject) {
		return StandardBPExpressions.createGetLocalVariable(space_, slot_, parseMark);
	}

	@Override
	protected void addSet(BPImmediateCommandSetTargetI commands, BPItemI value, CompileObjectMark parseMark) {
		commands.addSetLocalVariable(space_, slot_, value, parseMark);
	}
}
