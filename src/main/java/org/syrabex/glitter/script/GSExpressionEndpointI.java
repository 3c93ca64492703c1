package org.syrabex.glitter.script;

import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;

/**
 * A resolved expression, ready to be built into a target.
 */
public interface GSExpressionEndpointI {

	void buildPass(ExpressionTargetI resultTarget, boolean useMacroVersionIfAvailable,
			GSExecutionEnvironmentI environment);
}
