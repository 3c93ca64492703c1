/*
 * Wraps an app expression so that it yields its logical negation. getNotted undoes the wrap by
 * handing back the wrapped expression. createAppExpressionFinal compiles the wrapped expression
 * into a private compiled node, and that node's calculateBlueprintValue computes the inner
 * blueprint value and passes it to StandardBPExpressions.createNot.
 */
package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;

/**
 * The logical negation of an app expression. The expression is compiled only when this one is.
 */
public final class ScratchNotFunctionExpression extends AbstractAppExpression implements AppExpressionI
{
	private final AppExpressionI base_;

	public ScratchNotFunctionExpression(AppExpressionI base)
	{
		base_ = base;
	}

	/**
	 * Negating twice gives back the original expression, so no second node is built.
	 */
	@Override
	public AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException
	{
		return base_;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		// Each call compiles the base afresh, and the compiled node keeps only that compiled form,
		// not this source node.
		return new Compiled(base_.createAppExpressionFinal());
	}

	private static final class Compiled implements CompiledAppExpressionI
	{
		private final CompiledAppExpressionI base_;

		private Compiled(CompiledAppExpressionI base)
		{
			base_ = base;
		}

		@Override
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException
		{
			// The inner value is computed first with the same environment and callback, so an
			// AlgorithmHaltedException from it leaves before createNot is reached.
			return StandardBPExpressions.createNot(base_.calculateBlueprintValue(environment, callback));
		}
	}
}
