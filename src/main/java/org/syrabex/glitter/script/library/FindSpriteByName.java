/*
 * Gives a reference to a sprite looked up by name when the app runs, as a compiled app value.
 * Method and variable uses on the reference are all forwarded to one FindSpriteAppCall, which the
 * constructor builds from the same name and mark. The blueprint value is made here: the name's
 * blueprint item is computed first, then wrapped in a find-sprite-by-name item.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * find(name): the sprite of the given name, looked up when the app runs. As a value it is a
 * reference to that sprite; its methods and attributes are those of findSprite.
 */
final class FindSpriteByName extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final CompiledAppExpressionI name_;
	private final CompileObjectMark parseMark_;
	private final StandardGSFunctions.FindSpriteAppCall members_;

	FindSpriteByName(CompiledAppExpressionI name, CompileObjectMark parseMark)
	{
		name_ = name;
		parseMark_ = parseMark;
		// The delegate is built once per expression, so every member use shares it. It gets the
		// same name and mark as the fields above, so member uses and the blueprint value refer to
		// the same name.
		members_ = new StandardGSFunctions.FindSpriteAppCall(name, parseMark);
	}

	@Override
	public void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget, String functionName,
			FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable,
			GTypeI expressionResultType, GSExecutionEnvironmentI environment) throws ParsingException
	{
		// Forwarding here replaces the base behaviour, which fails every method use with an
		// instance-method-not-found error.
		members_.useAsInstanceMethodAccess(methodCallTarget, functionName, arguments, functionError,
				useMacroVersionIfAvailable, expressionResultType, environment);
	}

	@Override
	public void useAsInstanceVariableAccess(String variableName, ExpressionTargetI resultUser,
			ExpressionCompileEnvironmentI compileEnvironment, ErrorOutput usageError, GTypeI expressionResultType,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI executionEnvironment) throws ParsingException
	{
		// The variable use takes the variable name first and the result user second, unlike the
		// method use, and passes both to the delegate in that same order.
		members_.useAsInstanceVariableAccess(variableName, resultUser, compileEnvironment, usageError,
				expressionResultType, useMacroVersionIfAvailable, executionEnvironment);
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// The name is computed with the same callback. If that callback halts,
		// AlgorithmHaltedException leaves here and no find item is built.
		return StandardBPExpressions.createFindSpriteByName(name_.calculateBlueprintValue(environment, callback),
				parseMark_);
	}
}
