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
 * "backdropIndex": the number of the stage's current backdrop, the first being 1, as for
 * costumeIndex. Read only; the backdrop is switched through "backdrop".
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BackdropIndexVariable extends AbstractAppVariable implements AppExpressionI, CompiledAppExpressionI
{
	public static final BackdropIndexVariable INSTANCE = new BackdropIndexVariable();

	private static final int FIRST_BACKDROP_INDEX = 1;

	private static final BPItemI BACKDROP_INDEX = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK)
			.setAsBackdropIndex(FIRST_BACKDROP_INDEX);

	private BackdropIndexVariable()
	{
		super(StandardGTypes.INT_TYPE);
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		target.setAppSpace(this, StandardGTypes.INT_TYPE, usageError);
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
		return BACKDROP_INDEX;
	}
}
