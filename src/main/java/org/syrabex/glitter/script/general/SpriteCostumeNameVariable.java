package org.syrabex.glitter.script.general;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.AbstractAppVariable;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * "costume": the name of the current costume of the sprite at containingObjectIndex_. Code
 * running in that sprite reads it directly and switches the costume by assigning a name to it;
 * code running in any other object can only read it.
 */
public final class SpriteCostumeNameVariable extends AbstractAppVariable
		implements AppExpressionI, CompiledAppExpressionI
{
	private static final BPItemI MY_COSTUME_NAME = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
			.setAsMyCostumeName();

	private final BaseSpriteIndexType containingObjectIndex_;

	public SpriteCostumeNameVariable(BaseSpriteIndexType containingObjectIndex)
	{
		super(StandardGTypes.STRING_TYPE);
		containingObjectIndex_ = containingObjectIndex;
	}

	/**
	 * Object indexes are compared by reference.
	 */
	private boolean isOwner(GSExecutionEnvironmentI environment)
	{
		return environment.getExecutionObjectIndex() == containingObjectIndex_.getRelatedObjectIndex();
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		if (isOwner(environment))
		{
			target.setAppSpace(this, StandardGTypes.STRING_TYPE, usageError);
		}
		else
		{
			target.setAppSpace(new ExternalAccessExpression(containingObjectIndex_), StandardGTypes.STRING_TYPE,
					usageError);
		}
	}

	/**
	 * Another object gets the read of the owner's costume, as createAccessExpression gives it.
	 */
	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return isOwner(environment) ? this : new ExternalAccessExpression(containingObjectIndex_);
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	/**
	 * Only reached from the owning sprite's code, which reads its own costume.
	 */
	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
	{
		return MY_COSTUME_NAME;
	}

	@Override
	public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean isMessy,
			GSExecutionEnvironmentI environment) throws ParsingException
	{
		if (!isOwner(environment))
		{
			throw GlitterCompileErrors.createObjectVariablesNotAssignableInContext("costume");
		}
		return new AttributeSetTarget(resultUser, StandardGTypes.STRING_TYPE, isMessy, environment,
				(commands, value, valueMark) -> commands.addSetCostumeByName(value, valueMark));
	}

	/**
	 * Read of the costume name from an object other than the owner.
	 */
	private static final class ExternalAccessExpression extends AbstractGeneralCompiledAppExpression
			implements AppExpressionI, CompiledAppExpressionI
	{
		private final BaseSpriteIndexType containingObjectIndex_;

		private ExternalAccessExpression(BaseSpriteIndexType containingObjectIndex)
		{
			containingObjectIndex_ = containingObjectIndex;
		}

		@Override
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
		{
			return user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
					.setAsGetCostumeAttributeOfSprite(containingObjectIndex_);
		}
	}
}
