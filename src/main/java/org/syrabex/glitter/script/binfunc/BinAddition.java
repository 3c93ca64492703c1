package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * "+": adds two numbers, and joins the two sides as text when either is text ("a" + 1 gives
 * "a1"; true + 1 gives "true1"). The join forms are also what join(...) folds its arguments with.
 * Stateless, so the single shared INSTANCE serves every use.
 */
public final class BinAddition extends AbstractBinary
{
	public static final BinAddition INSTANCE = new BinAddition();

	private BinAddition()
	{
	}

	@Override
	public String getFunctionName()
	{
		return "+";
	}

	@Override
	public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser)
	{
		spaceUser.setIsGeneral();
	}

	/**
	 * Text that cannot also be read as a number, such as a string or a boolean.
	 */
	private static boolean isText(GTypeI type)
	{
		return type.isCanSupply(StandardGTypes.STRING_TYPE) && !type.isCanSupply(StandardGTypes.DOUBLE_TYPE);
	}

	/**
	 * Null when the two sides are joined rather than added. Two numbers give their common type, so
	 * two ints stay an int. Values only typed when the app runs, and any mix in sloppy mode, are
	 * added as doubles; other mixes are refused.
	 */
	private GTypeI getAdditionTypeOrNull(GTypeI leftType, GTypeI rightType,
			GSExecutionEnvironmentI environment) throws ParsingException
	{
		if (leftType.isStrictlyNumberType() && rightType.isStrictlyNumberType())
		{
			return leftType.getCommonAncestor(rightType);
		}
		if (isText(leftType) || isText(rightType))
		{
			return null;
		}
		if (environment.isSloppy()
		|| (leftType.isCanSupply(StandardGTypes.DOUBLE_TYPE) && rightType.isCanSupply(StandardGTypes.DOUBLE_TYPE)))
		{
			return StandardGTypes.DOUBLE_TYPE;
		}
		throw GlitterCompileErrors.createInvalidBinaryOpTypes(getFunctionName());
	}

	@Override
	protected void buildApp(ExpressionTargetI target,
			AppExpressionI leftResult, GTypeI leftType,
			AppExpressionI rightResult, GTypeI rightType,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		final GTypeI additionType = getAdditionTypeOrNull(leftType, rightType, environment);
		final CompiledAppExpressionI left = leftResult.createAppExpressionFinal();
		final CompiledAppExpressionI right = rightResult.createAppExpressionFinal();
		if (additionType == null)
		{
			target.setAppSpace(new ScratchFunctionExpression(BP_JOIN, false, left, right),
					StandardGTypes.STRING_TYPE, functionError);
		}
		else
		{
			target.setAppSpace(new ScratchFunctionExpression(
					createBPAdd(additionType.toBlueprint()), false, left, right),
					additionType, functionError);
		}
	}

	@Override
	protected void buildMacro(ExpressionTargetI target,
			MacroExpressionI leftResult, GTypeI leftType, ErrorTarget leftError,
			MacroExpressionI rightResult, GTypeI rightType, ErrorTarget rightError,
			ErrorOutput functionError,
			GSExecutionEnvironmentI environment)
		throws ParsingException
	{
		final GTypeI additionType = getAdditionTypeOrNull(leftType, rightType, environment);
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
		if (additionType == null)
		{
			target.setMacroSpace(new MacroJoin(left, right, functionError.createParseMark()),
					StandardGTypes.STRING_TYPE, functionError);
		}
		else
		{
			target.setMacroSpace(new MacroAdd(left, right, functionError.createParseMark()),
					additionType, functionError);
		}
	}

	/**
	 * The text of left followed by the text of right, computed while compiling.
	 */
	public static CompiledMacroExpressionI buildJoinMacro(CompiledMacroExpressionI left,
			CompiledMacroExpressionI right, ErrorTarget error)
	{
		return new MacroJoin(left, right, error.createParseMark());
	}

	/**
	 * The text of left followed by the text of right, as a blueprint node.
	 */
	public static CompiledAppExpressionI buildJoinApp(CompiledAppExpressionI left, CompiledAppExpressionI right)
	{
		return new ScratchFunctionExpression(BP_JOIN, false, left, right);
	}

	private static final FunctionHandler BP_JOIN = new FunctionHandler()
	{
		@Override
		public BPItemI createItem(BPItemI... args)
		{
			return StandardBPExpressions.createJoin(args[0], args[1]);
		}
	};

	/**
	 * The number type says how the runner adds, so one maker is made per type.
	 */
	private static FunctionHandler createBPAdd(final BPTypeI numberType)
	{
		return new FunctionHandler()
		{
			@Override
			public BPItemI createItem(BPItemI... args)
			{
				return StandardBPExpressions.createAdd(args[0], args[1], numberType);
			}
		};
	}

	/**
	 * Two whole numbers add as a whole number; anything else adds as doubles.
	 */
	private static final class MacroAdd extends MacroOperation
	{
		private final CompileObjectMark parseMark_;

		private MacroAdd(CompiledMacroExpressionI left, CompiledMacroExpressionI right,
				CompileObjectMark parseMark)
		{
			super(left, right);
			parseMark_ = parseMark;
		}

		@Override
		void combineInto(GRuntimeValue leftValue, GRuntimeValue rightValue, GRuntimeValue target)
		{
			if (leftValue.getKind() == GRuntimeValue.Kind.INT && rightValue.getKind() == GRuntimeValue.Kind.INT)
			{
				target.setAsInt(leftValue.getIntValue() + rightValue.getIntValue(), parseMark_);
			}
			else
			{
				target.setAsDouble(leftValue.getDoubleValue() + rightValue.getDoubleValue(), parseMark_);
			}
		}
	}

	private static final class MacroJoin extends MacroOperation
	{
		private final CompileObjectMark parseMark_;

		private MacroJoin(CompiledMacroExpressionI left, CompiledMacroExpressionI right,
				CompileObjectMark parseMark)
		{
			super(left, right);
			parseMark_ = parseMark;
		}

		@Override
		void combineInto(GRuntimeValue leftValue, GRuntimeValue rightValue, GRuntimeValue target)
		{
			target.setAsString(leftValue.getStringValue() + rightValue.getStringValue(), parseMark_);
		}
	}
}
