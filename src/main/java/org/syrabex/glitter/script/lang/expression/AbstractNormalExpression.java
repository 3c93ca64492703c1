/*
 * Base for expressions that are neither scenes nor object references. Each of its three operations
 * throws a compile error, so subclasses only override the ones they actually support.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

public abstract class AbstractNormalExpression implements GeneralExpressionI {

	/**
	 * Scene use reports the same not-a-scene error here and in createAsSceneExpression, so both
	 * entry points behave alike.
	 */
	@Override
	public void useAsGoScene(StatementTargetI target) throws ParsingException {
		throw GlitterCompileErrors.createNotASceneExpression();
	}

	/**
	 * The target, arguments, environment and callError are not used, because the call fails before
	 * any of them would matter.
	 */
	@Override
	public void useAsNewObjectExpression(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
			GSExecutionEnvironmentI environment,ErrorOutput callError) throws ParsingException {
		throw GlitterCompileErrors.createExpressionIsNotAnObjectRef();
	}

	@Override
	public SceneExpressionI createAsSceneExpression() throws ParsingException {
		throw GlitterCompileErrors.createNotASceneExpression();
	}

}
