package org.syrabex.glitter.script.general;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.AbstractAppVariable;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * "backdrop": the name of the stage's current backdrop. Every object may read it and switch the
 * backdrop by assigning a name to it.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BackdropNameVariable extends AbstractAppVariable implements AppExpressionI, CompiledAppExpressionI
{
	public static final BackdropNameVariable INSTANCE = new BackdropNameVariable();

	private static final BPItemI BACKDROP_NAME = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
			.setAsBackdropName();

	private BackdropNameVariable()
	{
		super(StandardGTypes.STRING_TYPE);
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		target.setAppSpace(this, StandardGTypes.STRING_TYPE, usageError);
	}

	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return this;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
	{
		return BACKDROP_NAME;
	}

	@Override
	public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean isMessy,
			GSExecutionEnvironmentI environment) throws ParsingException
	{
		return new AttributeSetTarget(resultUser, StandardGTypes.STRING_TYPE, isMessy, environment,
				(commands, value, valueMark) -> commands.addSetBackdropByName(value, valueMark));
	}
}
