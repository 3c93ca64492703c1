package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * App form of a function over already compiled arguments: the arguments become blueprint items,
 * left to right, and the handler makes the function's node from them. It is its own compiled
 * form.
 */
public final class ScratchFunctionExpression extends AbstractGeneralCompiledAppExpression
		implements AppExpressionI, CompiledAppExpressionI
{
	private final FunctionHandler handler_;
	/**
	 * A boolean result may always be negated; any other result only in sloppy mode.
	 */
	private final boolean isBooleanResult_;
	private final CompiledAppExpressionI[] arguments_;

	public ScratchFunctionExpression(FunctionHandler handler, boolean isBooleanResult,
			CompiledAppExpressionI... arguments)
	{
		handler_ = handler;
		isBooleanResult_ = isBooleanResult;
		arguments_ = arguments;
	}

	@Override
	public AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException
	{
		if (isBooleanResult_ || environment.isSloppy())
		{
			return new ScratchNotFunctionExpression(this);
		}
		throw ParsingException.createInvalidUsage("Cannot be notted");
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
			throws AlgorithmHaltedException
	{
		// Arguments are built in order, so commands an argument needs come before those of the
		// arguments after it.
		final BPItemI[] items = new BPItemI[arguments_.length];
		for (int i = 0; i < arguments_.length; i++)
		{
			items[i] = arguments_[i].calculateBlueprintValue(environment, callback);
		}
		return handler_.createItem(items);
	}
}
