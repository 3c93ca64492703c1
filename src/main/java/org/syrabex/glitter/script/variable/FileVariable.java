package org.syrabex.glitter.script.variable;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPVariableSet;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.BPToGeneralVariables;
import org.syrabex.glitter.compiled.env.GFileRuntimeEnvironment;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A variable declared at the top of a sprite's or the stage's script: one slot among the file's
 * variables, which each instance of the object has. The stage's variables are the project's
 * globals, so other objects' code reads them too.
 */
public final class FileVariable extends DeclaredVariable {
	private final int slot_;
	private final ObjectIndex ownerIndex_;
	/**
	 * Null when the owner is the stage.
	 */
	private final BaseSpriteIndexType ownerSpriteIndexOrNull_;

	public FileVariable(String name, GTypeI type, MacroExScopeMark declarationScope, int slot, ObjectIndex ownerIndex,
			BaseSpriteIndexType ownerSpriteIndexOrNull) {
		super(name, type, declarationScope);
		slot_ = slot;
		ownerIndex_ = ownerIndex;
		ownerSpriteIndexOrNull_ = ownerSpriteIndexOrNull;
	}

	/**
	 * Object indexes are compared by reference, as for the sprite attributes.
	 */
	@Override
	protected boolean isUsedFromOtherObject(GSExecutionEnvironmentI environment) {
		return environment.getExecutionObjectIndex() != ownerIndex_;
	}

	/**
	 * Every block of the owner's blueprint shares the file's variables.
	 */
	@Override
	protected GRuntimeValue findCompileTimeValue(GRuntimeEnvironmentI environment) {
		BPToGeneralVariables variables = null;
		if(environment instanceof GFileRuntimeEnvironment.BlockEnvironment) {
			variables = ((GFileRuntimeEnvironment.BlockEnvironment)environment).getFileVariablesOrNull();
		} else if(environment instanceof GFileRuntimeEnvironment) {
			variables = ((GFileRuntimeEnvironment)environment).getFileVariables();
		}
		if(variables == null) {
			throw new IllegalStateException("The variable " + getName() + " is used outside the blueprint of its object");
		}
		return variables.getValue(slot_);
	}

	/**
	 * The stage's variables are the project's globals, which every object may set.
	 */
	@Override
	protected boolean isSetFromOtherObjectAllowed() {
		return ownerSpriteIndexOrNull_ == null;
	}

	@Override
	protected void addSetFromOtherObject(BPImmediateCommandSetTargetI commands, BPItemI value,
			CompileObjectMark parseMark) {
		commands.setAsGeneralAppTarget(parseMark).addSetStageVariable(slot_, value);
	}

	public void nameIn(BPVariableSet variables) {
		variables.setName(slot_, getName());
	}

	@Override
	protected BPItemI createGetItem(CompileObjectMark parseMark, boolean isFromOtherObject) {
		if(!isFromOtherObject) {
			return StandardBPExpressions.createGetFileVariable(slot_, parseMark);
		}
		final VariableIndex variable = new VariableIndex(slot_);
		if(ownerSpriteIndexOrNull_ == null) {
			return user -> user.setIsAppItem(parseMark).setAsStageVariable(variable);
		}
		return user -> user.setIsAppItem(parseMark).setAsOtherSpriteVariable(ownerSpriteIndexOrNull_, variable);
	}

	@Override
	protected void addSet(BPImmediateCommandSetTargetI commands, BPItemI value, CompileObjectMark parseMark) {
		commands.addSetFileVariable(slot_, value, parseMark);
	}
}
