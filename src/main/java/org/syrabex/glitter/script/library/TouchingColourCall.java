package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * touchingColor: whether the running sprite touches a colour. A colour known while compiling may
 * be a number or a text; one only known when the app runs is a text.
 */
final class TouchingColourCall extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final CompiledMacroExpressionI macroColour_;
	private final CompiledAppExpressionI appColour_;
	/**
	 * Which of the two colours this call holds.
	 */
	private final boolean isMacroColour_;
	private final CompileObjectMark parseMark_;

	/**
	 * A colour that failed to compile (null) reads as void; its error is reported already.
	 */
	TouchingColourCall(CompiledMacroExpressionI colour, boolean isMacroColour, CompileObjectMark parseMark)
	{
		macroColour_ = (colour == null) ? CompiledMacroExpressionI.NOP : colour;
		appColour_ = CompiledAppExpressionI.ERROR;
		isMacroColour_ = isMacroColour;
		parseMark_ = parseMark;
	}

	TouchingColourCall(CompiledAppExpressionI colour, boolean isMacroColour, CompileObjectMark parseMark)
	{
		macroColour_ = CompiledMacroExpressionI.NOP;
		appColour_ = colour;
		isMacroColour_ = isMacroColour;
		parseMark_ = parseMark;
	}

	@Override
	public AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException
	{
		return new ScratchNotFunctionExpression(this);
	}

	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
	{
		throw GlitterCompileErrors.createFunctionCannotBeAStatement("touchingColor");
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		if (!isMacroColour_)
		{
			return new StandardBPExpressions.TouchingColourStringValue(
					appColour_.calculateBlueprintValue(environment, callback), parseMark_);
		}
		// The colour is computed once: its kind picks the node, and the same value becomes the
		// node's operand.
		final GRuntimeValue colour = macroColour_.calculateMacroValue(environment.getEnvironment());
		final BPItemI colourValue = StandardBPExpressions.createConstant(colour, parseMark_);
		if (colour.getKind() == GRuntimeValue.Kind.STRING)
		{
			return new StandardBPExpressions.TouchingColourStringValue(colourValue, parseMark_);
		}
		return new StandardBPExpressions.TouchingColourIntValue(colourValue, parseMark_);
	}
}
