package org.syrabex.glitter.compiled.env;

import org.syrabex.glitter.compiled.BPToGeneralVariables;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * The runtime side of one sprite's or the stage's file while its blueprint is made: the values of
 * the file's variables, and the root block that the object's root level statements run in. The
 * scripts of the object each get a block of their own from createBlock.
 */
public final class GFileRuntimeEnvironment implements GRuntimeEnvironmentI {
	private final GRuntimeEnvironmentI projectEnvironment_;
	private final String objectName_;
	private final BPToGeneralVariables fileVariables_;
	private final BlockEnvironment rootBlock_;

	GFileRuntimeEnvironment(GRuntimeEnvironmentI projectEnvironment, String objectName,
			int numberOfLocalVariables, VariableSpaceIndex variableSpaceID, BPToGeneralVariables fileVariables) {
		projectEnvironment_ = projectEnvironment;
		objectName_ = objectName;
		fileVariables_ = fileVariables;
		rootBlock_ = new BlockEnvironment(this, numberOfLocalVariables, variableSpaceID);
	}

	public BPToGeneralVariables getFileVariables() {
		return fileVariables_;
	}

	/**
	 * The block of the file's root level; its local variables are those the root compile
	 * environment allocated.
	 */
	public GRuntimeEnvironmentI getRootBlockEnvironment() {
		return rootBlock_;
	}

	@Override
	public GRuntimeEnvironmentI createBlock(int localVariableCount, VariableSpaceIndex variableSpaceID) {
		return new BlockEnvironment(this, localVariableCount, variableSpaceID);
	}

	@Override
	public void debugMessage(String text) {
		// Named after the object, since the project's messages of every file end up together.
		projectEnvironment_.debugMessage(objectName_ + ": " + text);
	}

	/**
	 * One block of local variables, in its variable space. Each slot holds the compile-time value
	 * of one local variable.
	 */
	public static final class BlockEnvironment implements GRuntimeEnvironmentI {
		private final GRuntimeEnvironmentI owner_;
		private final GRuntimeValue[] localValues_;
		private final VariableSpaceIndex variableSpaceID_;

		BlockEnvironment(GRuntimeEnvironmentI owner, int localVariableCount, VariableSpaceIndex variableSpaceID) {
			owner_ = owner;
			variableSpaceID_ = variableSpaceID;
			localValues_ = new GRuntimeValue[localVariableCount];
			for(int i = 0; i < localVariableCount; i++) {
				localValues_[i] = new GRuntimeValue();
			}
		}

		public VariableSpaceIndex getVariableSpaceID() {
			return variableSpaceID_;
		}

		/**
		 * The variables of the file the block belongs to, which all its blocks share; null for a
		 * block made outside a file.
		 */
		public BPToGeneralVariables getFileVariablesOrNull() {
			return (owner_ instanceof GFileRuntimeEnvironment) ? ((GFileRuntimeEnvironment)owner_).getFileVariables() : null;
		}

		/**
		 * The live holder of the local variable's value; writing into it changes the variable.
		 */
		public GRuntimeValue getLocalValue(int localVariableIndex) {
			return localValues_[localVariableIndex];
		}

		/**
		 * A block made inside a block belongs to the same owner, not to this block: scripts do
		 * not see each other's local variables.
		 */
		@Override
		public GRuntimeEnvironmentI createBlock(int localVariableCount, VariableSpaceIndex variableSpaceID) {
			return owner_.createBlock(localVariableCount, variableSpaceID);
		}

		@Override
		public void debugMessage(String text) {
			owner_.debugMessage(text);
		}
	}
}
