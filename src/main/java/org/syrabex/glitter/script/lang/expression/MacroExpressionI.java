/*
 * Describes expressions compiled in macro space and how they cross into app space. The static
 * helpers compile an expression, report any ParsingException to the given error output and return
 * a placeholder (NOP or ERROR) in its place. By default a macro expression becomes an app
 * expression through a MacroToAppExpression wrapper. Sprite, sound, statement, assignment and
 * array uses are refused unless an implementation overrides them.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.OpAssignmentHandler;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.RootExpressionI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.glitter.script.util.MacroToAppExpression;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

public interface MacroExpressionI extends GeneralExpressionI {

	CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException;

	/**
	 * On failure the error is recorded on errorHandler and NOP is returned, so the caller keeps a
	 * result instead of an exception.
	 */
	static CompiledMacroExpressionI createMacroExpressionFinal(MacroExpressionI base, ErrorOutput errorHandler) {
		try {
			return base.createMacroExpressionFinal();
		} catch (ParsingException e) {
			e.updateError(errorHandler);
			return CompiledMacroExpressionI.NOP;
		}
	}

	/**
	 * Compiles the macro form first and then wraps it with a parse mark from errorHandler. Because
	 * arguments evaluate left to right, the mark is only created after a successful compile. A
	 * failure yields the app ERROR placeholder, not NOP.
	 */
	static CompiledAppExpressionI createAppExpressionFinal(MacroExpressionI base, ErrorTarget errorHandler) {
		try {
			return new CompiledMacroToAppExpression(base.createMacroExpressionFinal(), errorHandler.createParseMark());
		} catch (ParsingException e) {
			e.updateError(errorHandler);
			return CompiledAppExpressionI.ERROR;
		}
	}

	/**
	 * Any macro expression can be used in app space through this wrapper unless an implementation
	 * overrides it.
	 */
	default AppExpressionI convertToAppExpression(CompileObjectMark parseMark) throws ParsingException {
		return new MacroToAppExpression(this, parseMark);
	}

	default SpriteAccessExpressionI convertToSpriteAccessExpression(CompileObjectMark parseMark) throws ParsingException {
		throw GlitterCompileErrors.createExpressionCannotProvideSprite();
	}

	default SoundAccessExpressionI convertToSoundAccessExpression(CompileObjectMark parseMark) throws ParsingException {
		throw GlitterCompileErrors.createExpressionCannotProvideSound();
	}

	default CompiledMacroStatementI convertToMacroStatement() throws ParsingException {
		throw GlitterCompileErrors.createExpressionCannotBeAStatement();
	}

	default ExpressionTargetI useAsAssignmentTargetForMacro(ExpressionTargetI resultUser,
			boolean messy, GSExecutionEnvironmentI environment) throws ParsingException {
		throw ParsingException.createInvalidUsage("Cannot be assigned values");
	}

	default ExpressionTargetI useAsOpAssignmentTargetForMacro(OpAssignmentHandler handler,
			ExpressionTargetI resultUser,GSExecutionEnvironmentI environment)
			throws ParsingException {
		throw ParsingException.createInvalidUsage("Cannot be assigned values");
	}

	default ExpressionTargetI useArrayReferenceTargetMacro(
			ExpressionTargetI resultUser,GSExecutionEnvironmentI environment) throws ParsingException {
		throw ParsingException.createInvalidUsage("Cannot be used as an array");
	}

	/**
	 * A null conversion result prints the current stack trace and is still returned as is. A
	 * ParsingException is reported on error, also dumps the stack, and is replaced by an
	 * ErrorExpression.
	 */
	static AppExpressionI doSafeConvertToScratchExpressionI(MacroExpressionI base, ErrorTarget error) {
		try {
			AppExpressionI result = base.convertToAppExpression(error.createParseMark());
			if (result==null) {
				Thread.dumpStack();
			}
			return result;
		} catch (ParsingException e) {
			e.updateError(error);
			Thread.dumpStack();
			return AppExpressionI.createError();
		}
	}

	/**
	 * Exposes a fixed type and error output as a root-level expression. getType and getError
	 * simply return the values given to the constructor.
	 */
	public static final class DefaultRootLevelConverter implements RootExpressionI {
		private final MacroExpressionI base_;
		private final GTypeI type_;
		private final ErrorOutput error_;
		public DefaultRootLevelConverter(MacroExpressionI base,GTypeI type,ErrorOutput error) {
			base_ = base;
			type_ = type;
			error_  = error;
		}
		
		@Override
		public GTypeI getType() {
			return type_;
		}

		public ErrorTarget getError() {
			return error_;
		}
	}
}
