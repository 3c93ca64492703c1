package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Carries a value whose type is only known when the program runs into the app space. The
 * dynamic expression compiles as whichever space it is an expression of; a macro one becomes a
 * value of the app at the place it was written.
 */
public final class DynamicToScratchExpression extends AbstractAppExpression {
	private final DynamicExpressionI base_;
	private final CompileObjectMark parseMark_;

	public DynamicToScratchExpression(DynamicExpressionI base, CompileObjectMark parseMark) {
		base_ = base;
		parseMark_ = parseMark;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
		if (base_ instanceof AppExpressionI) {
			return ((AppExpressionI) base_).createAppExpressionFinal();
		}
		if (base_ instanceof MacroExpressionI) {
			return new CompiledMacroToAppExpression(((MacroExpressionI) base_).createMacroExpressionFinal(), parseMark_);
		}
		throw GlitterCompileErrors.createExpressionNotDirectAccess();
	}
}
