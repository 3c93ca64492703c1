package org.syrabex.glitter.general.blueprint;

import org.syrabex.glitter.blueprint.BPComputeFunction;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.index.LocalParameterIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A value of the blueprint. The node is not evaluated here: queryItem names its kind and hands
 * over its operands, and the runner decides how to compute it.
 */
public interface BPItemI {
	public void queryItem(ItemUserI user);

	/**
	 * Each queryItem call invokes exactly one of these. Operands that are themselves items are
	 * passed unread, so the user walks the tree as deep as it needs.
	 */
	public static interface ItemUserI {
		/**
		 * Values read from the running object or its world; the item names which one on the
		 * returned target.
		 */
		public BPAppItemTargetI setIsAppItem(CompileObjectMark parseMark);
		public void setIsConstant(GRuntimeValue value, CompileObjectMark parseMark);
		public void setIsUnaryOperation(StandardBPExpressions.UnaryOperator operator, BPItemI value,
				CompileObjectMark parseMark);
		/** firstCharIndex is the number the script gives the first character. */
		public void setIsStringCharAt(BPItemI text, BPItemI index, int firstCharIndex);
		public void setIsFindSpriteByName(BPItemI name, CompileObjectMark parseMark);
		public void setIsFileVariable(int index, CompileObjectMark parseMark);
		public void setIsLocalVariable(VariableSpaceIndex space, int index, CompileObjectMark parseMark);
		public void setIsComputeFunction(BPComputeFunction.Type type, BPItemI value, CompileObjectMark parseMark);
		/**
		 * numberType is the type the operation is carried out in; operators that do not depend on
		 * it pass ANY_TYPE.
		 */
		public void setIsBinaryOperation(StandardBPExpressions.Operator operator, BPItemI left, BPItemI right,
				BPTypeI numberType, CompileObjectMark parseMark);
		public void setIsParameter(VariableSetIndex variableSetIndex, LocalParameterIndex parameterIndex,
				BPTypeI valueType, CompileObjectMark parseMark);
		public void setIsRandomInRange(BPItemI from, BPItemI to, boolean isWholeNumber);
		public void setIsKeyPressed(BPItemI key);
		public void setIsC64Peek(BPItemI address, CompileObjectMark parseMark);
		public void setIsC64Joystick(StandardBPExpressions.C64Joystick direction, CompileObjectMark parseMark);
	}
}
