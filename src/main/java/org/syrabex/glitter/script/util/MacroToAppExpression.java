package org.syrabex.glitter.script.util;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * A macro expression standing where an app expression is needed, with the place it was written.
 */
public final class MacroToAppExpression extends AbstractAppExpression {
	private final MacroExpressionI base_;
	private final CompileObjectMark parseMark_;

	public MacroToAppExpression(MacroExpressionI base, CompileObjectMark parseMark) {
		base_ = base;
		parseMark_ = parseMark;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
		return new CompiledMacroToAppExpression(base_.createMacroExpressionFinal(), parseMark_);
	}

	/**
	 * Only a macro statement may stand as a statement in app code. It still runs at compile time:
	 * each time the blueprint of its script is made, in that blueprint's runtime environment.
	 */
	@Override
	public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
		base_.convertToMacroStatement();
		final CompiledMacroExpressionI compiled = base_.createMacroExpressionFinal();
		return new CompiledAppStatementI() {
			@Override
			public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) {
				compiled.calculateMacroValue(data.getEnvironment());
			}
		};
	}
}
