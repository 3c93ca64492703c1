/*
 * Shared body of the ordered comparisons and !=: each subclass passes a symbol, a
 * MacroBinaryCompare operation and a blueprint node maker. AbstractBinary.buildUsage then calls
 * buildApp or buildMacro, depending on where both operands landed. Only app space skips the type
 * check in sloppy mode. App space marks its node as boolean, so the result can always be negated.
 */
package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.general.GlitterCompileErrors;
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

/**
 * The comparisons other than ==, which follow its rules: two types compare when one can supply
 * the other (any two in sloppy app code), and the result is boolean. Each comparison brings its
 * symbol, its macro operation and its blueprint node maker.
 */
abstract class AbstractBinaryCompare extends AbstractBinary
{
	private final String symbol_;
	private final MacroBinaryCompare.Operation operation_;
	private final FunctionHandler blueprintHandler_;

	AbstractBinaryCompare(String symbol, MacroBinaryCompare.Operation operation,
			FunctionHandler blueprintHandler)
	{
		symbol_ = symbol;
		operation_ = operation;
		blueprintHandler_ = blueprintHandler;
	}

	@Override
	public final String getFunctionName()
	{
		return symbol_;
	}

	@Override
	public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser)
	{
		// The operator needs no space of its own, so its operands decide where it is built.
		spaceUser.setIsGeneral();
	}

	@Override
	protected final void buildApp(ExpressionTargetI target,
			AppExpressionI leftResult, GTypeI leftType,
			AppExpressionI rightResult, GTypeI rightType,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		// A match in one direction is enough; the check fails only when neither type can supply
		// the other.
		if (!environment.isSloppy()
		&& !leftType.isCanSupply(rightType) && !rightType.isCanSupply(leftType))
		{
			throw GlitterCompileErrors.createInvalidBinaryOpTypes(symbol_);
		}
		// The operands are compiled only here; a compile failure throws to buildUsage, which
		// reports it at the operator rather than at one side.
		target.setAppSpace(new ScratchFunctionExpression(
				blueprintHandler_,
				true,
				leftResult.createAppExpressionFinal(),
				rightResult.createAppExpressionFinal()),
			StandardGTypes.BOOLEAN_TYPE, functionError);
	}

	@Override
	protected final void buildMacro(ExpressionTargetI target,
			MacroExpressionI leftResult, GTypeI leftType, ErrorTarget leftError,
			MacroExpressionI rightResult, GTypeI rightType, ErrorTarget rightError,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		// The side whose type can take the other's does the comparing, as for ==.
		final boolean rightBias;
		// When each type can supply the other, this first test wins and rightBias is true.
		if (leftType.isCanSupply(rightType))
		{
			rightBias = true;
		}
		else if (rightType.isCanSupply(leftType))
		{
			rightBias = false;
		}
		else
		{
			// Unlike buildApp, sloppy mode does not relax this check.
			throw GlitterCompileErrors.createInvalidBinaryOpTypes(symbol_);
		}
		target.setMacroSpace(new MacroBinaryCompare(
				leftResult, leftError,
				rightResult, rightError,
				rightBias, operation_),
				StandardGTypes.BOOLEAN_TYPE, functionError);
	}
}
