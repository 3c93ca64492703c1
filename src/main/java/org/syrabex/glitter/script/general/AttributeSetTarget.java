/*
 * Sits between an attribute assignment and the code that uses its result. The value arrives as a
 * macro or app expression. Its type is checked against the attribute's type, and it is compiled to
 * a final app expression. That expression is wrapped in a statement, which the result user
 * receives as a void app-space value. When the blueprint is built, the statement works out the
 * value's item and has the SetterI write the matching set command into the current immediate
 * command set.
 */
package org.syrabex.glitter.script.general;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Takes the value assigned to a built-in attribute ("costume = ...") and hands the statement that
 * sets it to the result user. The value is always set in app space.
 */
final class AttributeSetTarget extends AbstractGeneralExpressionTarget
{
	/**
	 * Writes the set command of one attribute.
	 */
	static interface SetterI
	{
		/**
		 * Called from SetStatement.executeToBlueprint after the value's item is built, with the
		 * command set already opened at the value's mark.
		 */
		public void addSet(BPImmediateCommandSetTargetI.GeneralAppTargetI commands, BPItemI value,
				CompileObjectMark valueMark);
	}

	private final ExpressionTargetI resultUser_;
	private final GTypeI attributeType_;
	/**
	 * Passed unchanged, with the environment, to GlitterCompileErrors.checkInvalidTypes.
	 */
	private final boolean isMessy_;
	private final GSExecutionEnvironmentI environment_;
	private final SetterI setter_;

	AttributeSetTarget(ExpressionTargetI resultUser, GTypeI attributeType, boolean isMessy,
			GSExecutionEnvironmentI environment, SetterI setter)
	{
		resultUser_ = resultUser;
		attributeType_ = attributeType;
		isMessy_ = isMessy;
		environment_ = environment;
		setter_ = setter;
	}

	@Override
	public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError)
	{
		// The type is checked before the value is compiled.
		GlitterCompileErrors.checkInvalidTypes(attributeType_, type, isMessy_, expressionError, environment_);
		try
		{
			// A macro value is first turned into an app expression at the error's parse mark,
			// since the set runs in app space.
			setValue(result.convertToAppExpression(expressionError.createParseMark()).createAppExpressionFinal(),
					expressionError);
		}
		catch (ParsingException e)
		{
			// A compile failure is written to the value's error target instead of propagating, and
			// then setValue is not called, so the result user receives nothing.
			e.updateError(expressionError);
		}
	}

	@Override
	public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError)
	{
		// Same check as for a macro value, against the attribute's type.
		GlitterCompileErrors.checkInvalidTypes(attributeType_, type, isMessy_, expressionError, environment_);
		try
		{
			setValue(result.createAppExpressionFinal(), expressionError);
		}
		catch (ParsingException e)
		{
			e.updateError(expressionError);
		}
	}

	private void setValue(CompiledAppExpressionI value, ErrorTarget valueError)
	{
		// The value's parse mark is taken here, while compiling, and kept in the statement for use
		// when the blueprint is built.
		resultUser_.setAppSpace(new SetStatement(setter_, value, valueError.createParseMark()),
				StandardGTypes.VOID_TYPE, valueError);
	}

	private static final class SetStatement extends AbstractGeneralExpression
			implements AppExpressionI, CompiledAppStatementI
	{
		private final SetterI setter_;
		private final CompiledAppExpressionI value_;
		private final CompileObjectMark valueMark_;

		private SetStatement(SetterI setter, CompiledAppExpressionI value, CompileObjectMark valueMark)
		{
			setter_ = setter;
			value_ = value;
			valueMark_ = valueMark;
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
		{
			// The statement is its own compiled form, so nothing more is built here.
			return this;
		}

		/**
		 * A set is a statement only, so "a = (costume = x)" fails here instead of giving a value.
		 */
		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
		{
			throw GlitterCompileErrors.createExpressionMustBeAStatement();
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException
		{
			// The value is built first, so any commands it needs come before the set command.
			final BPItemI valueItem = value_.calculateBlueprintValue(data, algorithmCallback);
			// The command set is opened as a general app target at the value's mark, and the same
			// mark is passed on to the setter.
			setter_.addSet(data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(valueMark_), valueItem,
					valueMark_);
		}
	}
}
