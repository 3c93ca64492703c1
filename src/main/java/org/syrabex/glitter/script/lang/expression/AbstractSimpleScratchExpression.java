package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.solar.algorithm.AlgorithmCallback;

/**
 * An app value with no parts of its own to compute, so making its blueprint item cannot be
 * stopped part way and needs no callback.
 */
public abstract class AbstractSimpleScratchExpression extends AbstractGeneralCompiledAppExpression {

	public abstract BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment);

	@Override
	public final BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment,
			AlgorithmCallback algorithmCallback) {
		return calculateBlueprintValue(environment);
	}
}
