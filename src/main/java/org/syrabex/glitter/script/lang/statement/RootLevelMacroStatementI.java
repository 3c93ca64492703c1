package org.syrabex.glitter.script.lang.statement;

import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleVector;

/**
 * A statement at the root level of a file. It runs when the blueprint of its sprite or stage is
 * made, before any script of the program runs.
 */
public interface RootLevelMacroStatementI {

	void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException;

	/**
	 * The statements are copied out, so the caller may reuse the store afterwards.
	 */
	static RootLevelMacroStatementI createSingle(SimpleVector<RootLevelMacroStatementI> statements) {
		return new Sequence(statements.copyInto(new RootLevelMacroStatementI[statements.size()]));
	}

	/**
	 * Runs its statements in order.
	 */
	static final class Sequence implements RootLevelMacroStatementI {
		private final RootLevelMacroStatementI[] statements_;

		private Sequence(RootLevelMacroStatementI[] statements) {
			statements_ = statements;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			for (RootLevelMacroStatementI statement : statements_) {
				statement.executeToBlueprint(data, algorithmCallback);
			}
		}
	}
}
