package org.syrabex.glitter.script.lang.statement;

import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.solar.algorithm.AlgorithmCallback;

/**
 * A macro statement that may stand at the root level of a file.
 */
public interface SimpleMacroStatementI extends RootLevelMacroStatementI {

	/**
	 * Stands in for a statement that failed to build, so the root level build can carry on.
	 */
	public static final SimpleMacroStatementI EMPTY_STATEMENT = new SimpleMacroStatementI() {
		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback) {
		}
	};
}
