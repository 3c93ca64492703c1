package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Base of built-in objects such as "net": a name in app space that has no value of its own and is
 * only used through its members. The members read are given as InstanceVariableI; methods are
 * left to the subclass.
 */
public abstract class AbstractSystemAccessVariable extends AbstractGeneralExpression
		implements GeneralVariableI, AppExpressionI
{
	private final InstanceVariableI[] instanceVariables_;
	private final GTypeI type_;

	protected AbstractSystemAccessVariable(InstanceVariableI[] instanceVariables, GTypeI type)
	{
		instanceVariables_ = instanceVariables;
		type_ = type;
	}

	/**
	 * The object is fixed by the system, so the notices given before the build pass need no
	 * bookkeeping.
	 */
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
	public final void queryExSpace(GSExecutionSpaceStateUser user)
	{
		user.setIsApp();
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		target.setAppSpace(this, type_, usageError);
	}

	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return this;
	}

	/**
	 * Names are matched in the order the members were given, so the first match wins.
	 */
	@Override
	public void useAsInstanceVariableAccess(String name, ExpressionTargetI resultUser,
			ExpressionCompileEnvironmentI compileEnvironment, ErrorOutput usageError, GTypeI expressionResultType,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI executionEnvironment) throws ParsingException
	{
		for (InstanceVariableI variable : instanceVariables_)
		{
			if (variable.isMatchingName(name))
			{
				resultUser.setAppSpace(variable.formExpression(), variable.getType(), usageError);
				return;
			}
		}
		throw GlitterCompileErrors.createInstanceVariableNotFound(name);
	}

	/**
	 * The object itself is no value, for instance it cannot be assigned to a variable.
	 */
	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		throw GlitterCompileErrors.createExpressionNotDirectAccess();
	}
}
