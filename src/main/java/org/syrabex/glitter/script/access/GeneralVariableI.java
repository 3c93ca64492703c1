package org.syrabex.glitter.script.access;

import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * A name a script can use: a variable, a parameter, a sprite or a system value. The inform* calls
 * come before the build pass. A variable found by a member lookup is the access itself, which is
 * why it is a GeneralVariableSpaceAccessI.
 */
public interface GeneralVariableI extends GeneralVariableSpaceAccessI {

	GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName);

	void informMethodCalledOn(String methodName, MacroExScopeMark myScope);

	void informBeingUsedAsAppVariableBeforeBuildPass();

	void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope);

	void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace);

	/**
	 * Tells the user which execution space this variable lives in.
	 */
	void queryExSpace(GSExecutionSpaceStateUser user);

	/**
	 * Hands a read of this variable to the target, in macro or app space.
	 */
	void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment);

	GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException;
}
