package org.syrabex.glitter.script.access;

import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;

/**
 * Base of built-in variables whose value lives in app space. They are fixed by the system, so
 * the notices given before the build pass need no bookkeeping; members are those of the type.
 */
public abstract class AbstractAppVariable extends AbstractGeneralExpression implements GeneralVariableI
{
	private final GTypeI type_;

	protected AbstractAppVariable(GTypeI type)
	{
		type_ = type;
	}

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return type_.getInstanceVariableSpaceAccess(variableName);
	}

	@Override
	public final void queryExSpace(GSExecutionSpaceStateUser user)
	{
		user.setIsApp();
	}

	@Override
	public void informMethodCalledOn(String methodName, MacroExScopeMark myScope)
	{
	}

	@Override
	public void informBeingUsedAsAppVariableBeforeBuildPass()
	{
	}

	@Override
	public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope)
	{
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace)
	{
	}
}
