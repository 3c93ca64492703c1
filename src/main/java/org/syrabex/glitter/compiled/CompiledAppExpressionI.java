package org.syrabex.glitter.compiled;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * A compiled app space value. It is turned into a blueprint item when the build is generated,
 * and may add commands to the data on the way.
 */
public interface CompiledAppExpressionI {

	/**
	 * Stands in for a value that failed to compile. The failure has been reported already and a
	 * build holding it is not meant to be generated, so it gives no item.
	 */
	public static final CompiledAppExpressionI ERROR = new CompiledAppExpressionI() {
		@Override
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment,
				AlgorithmCallback algorithmCallback) {
			return null;
		}
	};

	BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback)
			throws AlgorithmHaltedException;
}
