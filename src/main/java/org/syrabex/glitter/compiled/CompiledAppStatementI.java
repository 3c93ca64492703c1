package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * A compiled app space statement. It writes its commands into the data when the build is
 * generated.
 */
public interface CompiledAppStatementI {

	/**
	 * Writes nothing; used where a statement failed to compile or has nothing to do.
	 */
	public static final CompiledAppStatementI EMPTY = new CompiledAppStatementI() {
		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) {
		}
	};

	void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException;
}
