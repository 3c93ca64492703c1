package org.syrabex.glitter.script.general;

import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;

/**
 * "Glitter": the system's own object. Its member "effect" is the same object as the "effect"
 * variable, so "Glitter.effect.ghost" and "effect.ghost" are one attribute.
 */
public final class GlitterAccessVariable extends AbstractSystemAccessVariable
{
	public GlitterAccessVariable(EffectVariable effectVariable)
	{
		super(new InstanceVariableI[]
		{
			new Member("effect", effectVariable)
		}, StandardGTypes.OBJECT_TYPE);
	}

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace)
	{
	}

	private static final class Member implements InstanceVariableI
	{
		private final String name_;
		private final AppExpressionI value_;

		private Member(String name, AppExpressionI value)
		{
			name_ = name;
			value_ = value;
		}

		@Override
		public GTypeI getType()
		{
			return StandardGTypes.OBJECT_TYPE;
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
}
