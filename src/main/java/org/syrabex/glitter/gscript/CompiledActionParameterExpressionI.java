package org.syrabex.glitter.gscript;

import org.syrabex.glitter.blueprint.ExecuteActionInputs;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

/**
 * Fills one input of an action before the action's statements run.
 */
public interface CompiledActionParameterExpressionI {

	void buildParameter(ExecuteActionInputs actionInputs, ExecuteBlueprintGeneralData data,
			AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException;
}
