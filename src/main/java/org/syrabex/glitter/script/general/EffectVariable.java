package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.library.StandardGTypes;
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
			new Member("ghost", StandardGTypes.DOUBLE_TYPE, new GhostEffect(objectIndex))
		}, StandardGTypes.OBJECT_TYPE);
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
