package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Base of the binary operators. The left operand is argument 0 and the right argument 1. When
 * both operands end up in macro space the operator is computed while compiling (buildMacro);
 * otherwise any macro operand is carried over to app space and the operator becomes a blueprint
 * node (buildApp).
 */
public abstract class AbstractBinary implements GSFunctionI
{
	protected AbstractBinary()
	{
	}

	/**
	 * Both operands are app expressions here, not yet compiled.
	 */
	protected abstract void buildApp(ExpressionTargetI target,
			AppExpressionI leftResult, GTypeI leftType,
			AppExpressionI rightResult, GTypeI rightType,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException;

	/**
	 * Each operand comes with its own error target, so errors can point at the side at fault.
	 */
	protected abstract void buildMacro(ExpressionTargetI target,
			MacroExpressionI leftResult, GTypeI leftType, ErrorTarget leftError,
			MacroExpressionI rightResult, GTypeI rightType, ErrorTarget rightError,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException;

	@Override
	public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
			ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment)
	{
		final Operand left = new Operand();
		final Operand right = new Operand();
		if (!arguments.requestArgument("left", 0, left, useMacroVersionIfAvailable, environment))
		{
			ParsingException.createMissingArgument("left").updateError(functionError);
		}
		if (!arguments.requestArgument("right", 1, right, useMacroVersionIfAvailable, environment))
		{
			ParsingException.createMissingArgument("right").updateError(functionError);
		}
		// An operand that did not arrive, or failed (no type), has had its error reported, and
		// nothing is built.
		if (!left.isSet() || !right.isSet() || left.type_ == null || right.type_ == null)
		{
			return;
		}
		try
		{
			if (left.macro_ != null && right.macro_ != null)
			{
				buildMacro(target,
						left.macro_, left.type_, left.error_,
						right.macro_, right.type_, right.error_,
						functionError, environment);
			}
			else
			{
				buildApp(target,
						left.toApp(), left.type_,
						right.toApp(), right.type_,
						functionError, environment);
			}
		}
		catch (ParsingException e)
		{
			e.updateError(functionError);
		}
	}

	/**
	 * A macro operand compiled for buildMacro. A side that fails to compile is reported at that
	 * side and gives null, and then nothing is built.
	 */
	protected static CompiledMacroExpressionI compileMacroOperand(MacroExpressionI result, ErrorTarget error)
	{
		try
		{
			return result.createMacroExpressionFinal();
		}
		catch (ParsingException e)
		{
			e.updateError(error);
			return null;
		}
	}

	/**
	 * An operator computed while compiling. Both operands are computed on every call, left first,
	 * and then combined.
	 */
	abstract static class MacroOperation extends AbstractGeneralCompiledMacroExpression
	{
		private final CompiledMacroExpressionI left_;
		private final CompiledMacroExpressionI right_;

		MacroOperation(CompiledMacroExpressionI left, CompiledMacroExpressionI right)
		{
			left_ = left;
			right_ = right;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target)
		{
			final GRuntimeValue leftValue = left_.calculateMacroValue(environment);
			final GRuntimeValue rightValue = right_.calculateMacroValue(environment);
			combineInto(leftValue, rightValue, target);
		}

		abstract void combineInto(GRuntimeValue leftValue, GRuntimeValue rightValue, GRuntimeValue target);
	}

	/**
	 * Keeps one operand as it arrives, in whichever space it was built.
	 */
	private static final class Operand extends AbstractGeneralExpressionTarget
	{
		private MacroExpressionI macro_;
		private AppExpressionI app_;
		private GTypeI type_;
		private ErrorTarget error_;

		private boolean isSet()
		{
			return macro_ != null || app_ != null;
		}

		/**
		 * Never fails: a macro operand that cannot be carried over reports to its own error target
		 * and stands as an error expression.
		 */
		private AppExpressionI toApp()
		{
			if (app_ != null)
			{
				return app_;
			}
			return MacroExpressionI.doSafeConvertToScratchExpressionI(macro_, error_);
		}

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError)
		{
			macro_ = result;
			app_ = null;
			type_ = type;
			error_ = expressionError;
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError)
		{
			app_ = result;
			macro_ = null;
			type_ = type;
			error_ = expressionError;
		}
	}
}
