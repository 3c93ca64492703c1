package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.AbstractAppVariable;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Base of built-in objects such as "net": a name in app space that has no value of its own and is
 * only used through its members. The members read are given as InstanceVariableI; methods are
 * left to the subclass.
 */
public abstract class AbstractSystemAccessVariable extends AbstractAppVariable implements AppExpressionI
{
	private final InstanceVariableI[] instanceVariables_;
	private final GTypeI type_;

	protected AbstractSystemAccessVariable(InstanceVariableI[] instanceVariables, GTypeI type)
	{
		super(type);
		instanceVariables_ = instanceVariables;
		type_ = type;
	}

	/**
	 * The members are given as InstanceVariableI, not as variables of a space of their own.
	 */
	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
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
	 * A member of a fixed name and type, read through the given expression.
	 */
	protected static final class Member implements InstanceVariableI
	{
		private final String name_;
		private final GTypeI type_;
		private final AppExpressionI value_;

		protected Member(String name, GTypeI type, AppExpressionI value)
		{
			name_ = name;
			type_ = type;
			value_ = value;
		}

		@Override
		public GTypeI getType()
		{
			return type_;
		}

		@Override
		public boolean isMatchingName(String name)
		{
			return name_.equals(name);
		}

		@Override
		public AppExpressionI formExpression()
		{
			return value_;
		}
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
