/*
 * Turns boolean and integer literals into macro-space results, typed as the standard boolean and
 * int types, and wraps dynamic expressions for app space. All three cases go through setMacroSpace
 * or setAppSpace.
 */
package org.syrabex.glitter.script.lang.expression;

import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.primitive.CompiledBooleanPrimitive;
import org.syrabex.glitter.script.primitive.CompiledIntPrimitive;
import org.syrabex.solar.language.ErrorTarget;

public abstract class AbstractGeneralExpressionTarget implements ExpressionTargetI{
	/**
	 * Final, so subclasses cannot change how literals are typed. Only setDynamicSpace may be
	 * overridden.
	 */
	@Override
	public final void setBooleanPrimitive(boolean value, ErrorTarget expressionError){
		// Boolean values get no parse mark, while integer primitives record one from
		// expressionError.
		setMacroSpace(CompiledBooleanPrimitive.getPrimitive(value),StandardGTypes.BOOLEAN_TYPE,expressionError);
	}

	@Override
	public final void setIntegerPrimitive(long value, ErrorTarget expressionError) {
		setMacroSpace(new CompiledIntPrimitive(value,expressionError.createParseMark()), StandardGTypes.INT_TYPE,expressionError);
	}
	
	@Override
	public void setDynamicSpace(DynamicExpressionI result, GTypeI type, ErrorTarget expressionError) {
		setAppSpace(new DynamicToScratchExpression(result,expressionError.createParseMark()), type, expressionError);
	}

}
