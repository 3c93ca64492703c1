package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * "effect": the graphic effects of the object at objectIndex_, set by assigning to a member, as in
 * "effect.ghost = 50". Only that object's own code may set them.
 */
public final class EffectVariable extends AbstractSystemAccessVariable
{
	public EffectVariable(ObjectIndex objectIndex)
	{
		super(new InstanceVariableI[]
		{
			new Effect("ghost", new GhostEffect(objectIndex))
		}, StandardGTypes.OBJECT_TYPE);
	}

	/**
	 * The effects are members, not variables of a space of their own.
	 */
	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace)
	{
	}

	private static final class Effect implements InstanceVariableI
	{
		private final String name_;
		private final AppExpressionI access_;

		private Effect(String name, AppExpressionI access)
		{
			name_ = name;
			access_ = access;
		}

		@Override
		public GTypeI getType()
		{
			return StandardGTypes.DOUBLE_TYPE;
		}

		@Override
		public boolean isMatchingName(String name)
		{
			return name_.equals(name);
		}

		@Override
		public AppExpressionI formExpression()
		{
			return access_;
		}
	}

	/**
	 * The ghost effect, from 0 (none) to 100 (invisible). The runner has no read of it, so it can
	 * only be set.
	 */
	private static final class GhostEffect extends AbstractAppExpression implements AppExpressionI
	{
		private final ObjectIndex objectIndex_;

		private GhostEffect(ObjectIndex objectIndex)
		{
			objectIndex_ = objectIndex;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
		{
			throw GlitterCompileErrors.createExpressionNotDirectAccess();
		}

		@Override
		public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean isMessy,
				GSExecutionEnvironmentI environment) throws ParsingException
		{
			// Object indexes are compared by reference.
			if (environment.getExecutionObjectIndex() != objectIndex_)
			{
				throw GlitterCompileErrors.createObjectVariablesNotAssignableInContext("effect");
			}
			return new AttributeSetTarget(resultUser, StandardGTypes.DOUBLE_TYPE, isMessy, environment,
					(commands, value, valueMark) -> commands.addSetGhostEffect(value));
		}
	}
}
