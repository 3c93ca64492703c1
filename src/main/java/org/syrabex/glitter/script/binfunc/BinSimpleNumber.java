package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A numeric operator given by its two halves: the blueprint node maker for app space and the
 * computation for macro space. The operand types were checked when the operator was chosen, so
 * here they only decide the result type.
 */
public final class BinSimpleNumber extends AbstractBinary
{
	private final FunctionHandler blueprintHandler_;
	private final SimpleNumberBinaryHandlerI macroHandler_;
	private final String symbol_;

	public BinSimpleNumber(FunctionHandler blueprintHandler, SimpleNumberBinaryHandlerI macroHandler,
			String symbol)
	{
		blueprintHandler_ = blueprintHandler;
		macroHandler_ = macroHandler;
		symbol_ = symbol;
	}

	@Override
	public String getFunctionName()
	{
		return symbol_;
	}

	@Override
	public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser)
	{
		spaceUser.setIsGeneral();
	}

	/**
	 * Two numbers give their common type, so two ints stay an int. A mix that only sloppy mode
	 * lets through is computed as a double.
	 */
	private static GTypeI getResultType(GTypeI leftType, GTypeI rightType)
	{
		if (leftType.isStrictlyNumberType() && rightType.isStrictlyNumberType())
		{
			return leftType.getCommonAncestor(rightType);
		}
		return StandardGTypes.DOUBLE_TYPE;
	}

	@Override
	protected void buildApp(ExpressionTargetI target,
			AppExpressionI leftResult, GTypeI leftType,
			AppExpressionI rightResult, GTypeI rightType,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		// Either operand failing to compile is reported at the operator.
		target.setAppSpace(new ScratchFunctionExpression(
				blueprintHandler_,
				false,
				leftResult.createAppExpressionFinal(),
				rightResult.createAppExpressionFinal()),
			getResultType(leftType, rightType), functionError);
	}

	@Override
	protected void buildMacro(ExpressionTargetI target,
			MacroExpressionI leftResult, GTypeI leftType, ErrorTarget leftError,
			MacroExpressionI rightResult, GTypeI rightType, ErrorTarget rightError,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		final CompiledMacroExpressionI left = compileMacroOperand(leftResult, leftError);
		if (left == null)
		{
			return;
		}
		final CompiledMacroExpressionI right = compileMacroOperand(rightResult, rightError);
		if (right == null)
		{
			return;
		}
		target.setMacroSpace(new MacroNumber(macroHandler_, left, right),
				getResultType(leftType, rightType), functionError);
	}

	private static final class MacroNumber extends MacroOperation
	{
		private final SimpleNumberBinaryHandlerI handler_;

		private MacroNumber(SimpleNumberBinaryHandlerI handler, CompiledMacroExpressionI left,
				CompiledMacroExpressionI right)
		{
			super(left, right);
			handler_ = handler;
		}

		@Override
		void combineInto(GRuntimeValue leftValue, GRuntimeValue rightValue, GRuntimeValue target)
		{
			handler_.doInto(leftValue, rightValue, target);
		}
	}
}
