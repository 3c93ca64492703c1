package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.primitive.CompiledBooleanPrimitive;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Receives the result of building an expression, told apart by the execution space it ended up
 * in. Most targets extend AbstractGeneralExpressionTarget.
 * <p>The space setters come in pairs, one taking an ErrorTarget and one an ErrorOutput. A target
 * implements one of each pair; the other hands its call over, so neither kind of target misses a
 * result.</p>
 */
public interface ExpressionTargetI {

	/**
	 * Takes every result and does nothing with it, for callers that have already reported why
	 * there is no real target.
	 */
	public static final ExpressionTargetI NULL_TARGET = new ExpressionTargetI() {
		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		}

		@Override
		public void setIntegerPrimitive(long value, ErrorTarget expressionError) {
		}

		@Override
		public void setBooleanPrimitive(boolean value, ErrorTarget expressionError) {
		}

		@Override
		public void setDynamicSpace(DynamicExpressionI result, GTypeI type, ErrorTarget expressionError) {
		}
	};

	default void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
		// Only targets written against ErrorOutput leave this out, and variables hand those an
		// ErrorOutput.
		setMacroSpace(result, type, (ErrorOutput)expressionError);
	}

	default void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorOutput expressionError) {
		setMacroSpace(result, type, (ErrorTarget)expressionError);
	}

	default void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
		setAppSpace(result, type, (ErrorOutput)expressionError);
	}

	default void setAppSpace(AppExpressionI result, GTypeI type, ErrorOutput expressionError) {
		setAppSpace(result, type, (ErrorTarget)expressionError);
	}

	void setIntegerPrimitive(long value, ErrorTarget expressionError);

	/**
	 * A literal is known while compiling, so it goes to the macro space.
	 */
	default void setBooleanPrimitive(boolean value, ErrorTarget expressionError) {
		setMacroSpace(CompiledBooleanPrimitive.getPrimitive(value), StandardGTypes.BOOLEAN_TYPE, expressionError);
	}

	/**
	 * A value whose type is only known when the program runs.
	 */
	default void setDynamicSpace(DynamicExpressionI result, GTypeI type, ErrorTarget expressionError) {
		setAppSpace(new DynamicToScratchExpression(result, expressionError.createParseMark()), type,
				expressionError);
	}
}
