package org.syrabex.glitter.gscript;

import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.language.ErrorOutput;

/**
 * A function that scripts can call by name.
 */
public interface GSFunctionI {

	String getFunctionName();

	/**
	 * Tells the user which execution space a call of this function needs.
	 */
	void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser);

	/**
	 * Builds one call into the target. Errors are reported to functionError rather than thrown.
	 */
	void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment);
}
