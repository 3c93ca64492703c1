/*
 * Describes expressions that can be compiled for app space. Most optional uses default to
 * rejecting the expression with a ParsingException. The static helpers turn compile failures into
 * reported errors plus ERROR placeholders, so compilation can carry on past a bad expression. In
 * sloppy environments, negation is allowed by wrapping the expression.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.OpAssignmentHandler;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorTarget;

public interface AppExpressionI extends GeneralExpressionI {

	default CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
		throw GlitterCompileErrors.createExpressionCannotBeAStatement();
	}

	CompiledAppExpressionI createAppExpressionFinal() throws ParsingException;

	/**
	 * Converts a ParsingException into an error reported on errorHandler and returns the ERROR
	 * placeholder, so the caller gets a result instead of an exception.
	 */
	static CompiledAppExpressionI createAppExpressionFinal(AppExpressionI base, ErrorTarget errorHandler) {
		try {
			return base.createAppExpressionFinal();
		} catch (ParsingException e) {
			e.updateError(errorHandler);
			return CompiledAppExpressionI.ERROR;
		}
	}

	static AppExpressionI createError() {
		return new ErrorExpression();
	}

	/**
	 * Placeholder returned by createError. As a statement it compiles to EMPTY and as an
	 * expression to ERROR, so neither conversion throws.
	 */
	static class ErrorExpression extends AbstractGeneralExpression implements AppExpressionI{

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() {
			return CompiledAppStatementI.EMPTY;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() {
			return CompiledAppExpressionI.ERROR;
		}
	}

	/**
	 * In sloppy mode any app expression can be negated by wrapping it in
	 * ScratchNotFunctionExpression; otherwise the default refuses.
	 */
	default AppExpressionI getNotted(GSExecutionEnvironmentI environment) throws ParsingException {
		if (environment.isSloppy()) {
			return new ScratchNotFunctionExpression(this);
		}
		throw ParsingException.createInvalidUsage("Cannot be notted");
	}

	default ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean messy,
			GSExecutionEnvironmentI environment) throws ParsingException {
		throw ParsingException.createInvalidUsage("Cannot be assigned values");
	}

	default ExpressionTargetI useAsOpAssignmentTargetForScratch(OpAssignmentHandler handler,
			ExpressionTargetI resultUser,GSExecutionEnvironmentI environment,
			ErrorTarget operationError) {
		// Unlike the sibling defaults, this one reports through operationError and returns
		// NULL_TARGET instead of throwing, so the caller continues with a target that is not a
		// usable assignment target.
		operationError.generalSemanticError("Cannot be assigned values");
		return ExpressionTargetI.NULL_TARGET;
	}

	default ExpressionTargetI useArrayReferenceTargetScratch(boolean boundsChecked, ExpressionTargetI resultUser,
			GSExecutionEnvironmentI environment) throws ParsingException {
		throw ParsingException.createInvalidUsage("Cannot be used as an array");
	}

}
