/*
 * Turns an op-assignment symbol into the work it does, both for compile-time macro values and for
 * blueprint items that run in the app. getHandlerQuiet finds one of the shared static handlers by
 * its symbol. The caller then uses calculateMacroInto to change a macro value in place, or
 * createBPValue to build an item. The createBPAdjust methods reuse createBPValue to read a sprite
 * property, combine it with the change and write it back. Subclasses override those methods when
 * the app has a direct command for the change.
 */
package org.syrabex.glitter.script;

import java.util.function.LongBinaryOperator;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * One operator of an op-assignment such as "x += 2": it combines the current value with the
 * change, on a macro value while compiling or as a blueprint item for the app. There is one shared
 * handler per operator.
 */
public abstract class OpAssignmentHandler {

	/**
	 * The costume number the first costume has in script, as for the costumeIndex variable.
	 */
	private static final int FIRST_COSTUME_INDEX = 1;

	/**
	 * ADD is the only handler that overrides both the direction and the size adjustment. The
	 * others, except SUBTRACT for direction, fall back to reading the property and setting it.
	 */
	private static final OpAssignmentHandler ADD = new OpAssignmentHandler("+=") {
		/**
		 * Text joins, as "+" does; otherwise two whole numbers stay whole.
		 */
		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			// The text check must come before the whole-number check, so "3" += 4 joins as text
			// even though one side is a number.
			if ((target.getKind() == GRuntimeValue.Kind.STRING) || (change.getKind() == GRuntimeValue.Kind.STRING)) {
				target.setAsString(target.getStringValue() + change.getStringValue(), parseMark);
			} else if (isBothInt(target, change)) {
				target.setAsInt(target.getIntValue() + change.getIntValue(), parseMark);
			} else {
				// Any other mix ends as a fraction: 3 += 0.5 gives 3.5, while 3 += 4 stays the
				// whole number 7.
				target.setAsDouble(target.getDoubleValue() + change.getDoubleValue(), parseMark);
			}
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			// numberType comes from the caller: DOUBLE_TYPE for sprite position, direction and
			// size, and INT_TYPE for the costume index.
			return StandardBPExpressions.createAdd(current, change, numberType);
		}

		// The app has commands that change direction and size by an amount.
		@Override
		public void createBPAdjustSpriteDirection(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
			// ADD passes true and SUBTRACT passes false to the same turn command, so the flag
			// carries the sign of the turn.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSpriteTurn(true, change);
		}

		@Override
		public void createBPAdjustSpriteSize(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
			// Size gets its own add command here. For other operators such as "size *= 2", the
			// base method reads SPRITE_SIZE and sets the result instead.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addAddToSize(change);
		}
	};

	/**
	 * SUBTRACT overrides only direction, so "size -= 10" uses the base read-and-set path.
	 */
	private static final OpAssignmentHandler SUBTRACT = new OpAssignmentHandler("-=") {
		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			// GRuntimeValue does the work in place here and decides the kind of the result.
			target.minusValueFrom(change);
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			return StandardBPExpressions.createSubtract(current, change, numberType);
		}

		@Override
		public void createBPAdjustSpriteDirection(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSpriteTurn(false, change);
		}
	};

	private static final OpAssignmentHandler MULTIPLY = new OpAssignmentHandler("*=") {
		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			target.multiplyValueFrom(change);
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			return StandardBPExpressions.createMultiply(current, change, numberType);
		}
	};

	/**
	 * Always a fraction, as "/" is: 7 / 2 gives 3.5.
	 */
	private static final OpAssignmentHandler DIVIDE = new OpAssignmentHandler("/=") {
		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			target.doubleDivideValueFrom(change);
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			// numberType is ignored and DOUBLE_TYPE is forced, so the app form also gives a
			// fraction for two whole numbers.
			return StandardBPExpressions.createDivide(current, change, StandardBPTypes.DOUBLE_TYPE, parseMark);
		}
	};

	private static final OpAssignmentHandler MOD = new OpAssignmentHandler("%=") {
		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			GlitterUtils.scratchModGRuntime(target, change, true);
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			// Like divide, the app form ignores numberType and always builds the double form of
			// mod.
			return StandardBPExpressions.createModDouble(current, change, parseMark);
		}
	};

	/**
	 * In macro form both sides are read as whole numbers and the long result is stored back as an
	 * int kind: 6 &= 3 gives 2.
	 */
	private static final OpAssignmentHandler BIT_AND = new WholeNumberHandler("&=", (value, change) -> value & change,
			StandardBPExpressions::createBitAndOperation);

	private static final OpAssignmentHandler BIT_OR = new WholeNumberHandler("|=", (value, change) -> value | change,
			StandardBPExpressions::createBitOrOperation);

	private static final OpAssignmentHandler BIT_XOR = new WholeNumberHandler("^=", (value, change) -> value ^ change,
			StandardBPExpressions::createBitXOrOperation);

	/**
	 * Java masks a long shift count to its low six bits, so in macro form 1 <<= 65 gives 2, not 0.
	 */
	private static final OpAssignmentHandler SHIFT_LEFT = new WholeNumberHandler("<<=",
			(value, change) -> value << change, StandardBPExpressions::createShiftLeft);

	/**
	 * Keeps the sign, so -8 >> 1 gives -4.
	 */
	private static final OpAssignmentHandler SHIFT_RIGHT = new WholeNumberHandler(">>=",
			(value, change) -> value >> change, StandardBPExpressions::createShiftRight);

	/**
	 * Only handlers listed here can be found by getHandlerQuiet; a new operator must be added to
	 * this list.
	 */
	private static final OpAssignmentHandler[] HANDLERS = { ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD, BIT_AND, BIT_OR,
			BIT_XOR, SHIFT_LEFT, SHIFT_RIGHT };

	private final String symbol_;

	/**
	 * Being private, the constructor lets only the nested handler classes exist, so the set of
	 * operators stays fixed.
	 */
	private OpAssignmentHandler(String symbol) {
		symbol_ = symbol;
	}

	/**
	 * The node maker of a whole-number operator.
	 */
	private interface WholeNumberNodeMakerI {
		/**
		 * Has no numberType, because the bit and shift item makers choose their own type; the
		 * StandardBPExpressions method references fit this shape.
		 */
		BPItemI create(BPItemI current, BPItemI change, CompileObjectMark parseMark);
	}

	/**
	 * An operator on whole numbers: the macro form computes with operation, the app form is
	 * made by nodeMaker.
	 */
	private static final class WholeNumberHandler extends OpAssignmentHandler {
		private final LongBinaryOperator operation_;
		private final WholeNumberNodeMakerI nodeMaker_;

		private WholeNumberHandler(String symbol, LongBinaryOperator operation, WholeNumberNodeMakerI nodeMaker) {
			super(symbol);
			operation_ = operation;
			nodeMaker_ = nodeMaker;
		}

		@Override
		public void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark) {
			// A double or text value is converted by getIntValue before the operation, so 7.9 &= 3
			// uses whatever whole number that conversion yields.
			target.setAsInt(operation_.applyAsLong(target.getIntValue(), change.getIntValue()), parseMark);
		}

		@Override
		public BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType, CompileObjectMark parseMark) {
			// numberType is dropped here, as the node maker fixes its own type.
			return nodeMaker_.create(current, change, parseMark);
		}
	}

	/**
	 * The handler of an op-assign symbol as written, such as "+="; null when there is none.
	 */
	public static OpAssignmentHandler getHandlerQuiet(String symbol) {
		// This is a linear scan of ten entries. A null or unknown symbol such as "=" matches none,
		// because equals(null) is false, so the method returns null.
		for (OpAssignmentHandler handler : HANDLERS) {
			if (handler.symbol_.equals(symbol)) {
				return handler;
			}
		}
		return null;
	}

	public String getSymbol() {
		return symbol_;
	}

	/**
	 * Only ADD uses this check, to keep a sum of two whole numbers whole.
	 */
	private static boolean isBothInt(GRuntimeValue left, GRuntimeValue right) {
		return (left.getKind() == GRuntimeValue.Kind.INT) && (right.getKind() == GRuntimeValue.Kind.INT);
	}

	/**
	 * Macro form: target becomes target op change.
	 */
	public abstract void calculateMacroInto(GRuntimeValue target, GRuntimeValue change, CompileObjectMark parseMark);

	/**
	 * App form: the item for current op change. numberType is the type the sum, difference or
	 * product is carried out in; the other operators fix their own.
	 */
	public abstract BPItemI createBPValue(BPItemI current, BPItemI change, BPTypeI numberType,
			CompileObjectMark parseMark);

	/**
	 * For "x -= 5" this builds set sprite X to (SPRITE_X - 5), worked out as a double.
	 */
	public void createBPAdjustSpriteX(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
		final BPItemI newValue = createBPValue(StandardBPExpressions.SPRITE_X, change, StandardBPTypes.DOUBLE_TYPE,
				CompileObjectMark.NULL_MARK);
		commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetSpriteX(newValue);
	}

	public void createBPAdjustSpriteY(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
		final BPItemI newValue = createBPValue(StandardBPExpressions.SPRITE_Y, change, StandardBPTypes.DOUBLE_TYPE,
				CompileObjectMark.NULL_MARK);
		commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetSpriteY(newValue);
	}

	/**
	 * ADD and SUBTRACT replace this with turn commands. Other operators, such as "*=", set the
	 * heading to the computed heading value.
	 */
	public void createBPAdjustSpriteDirection(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
		final BPItemI newValue = createBPValue(StandardBPExpressions.SPRITE_HEADING, change,
				StandardBPTypes.DOUBLE_TYPE, CompileObjectMark.NULL_MARK);
		commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetHeading(newValue);
	}

	public void createBPAdjustSpriteSize(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
		final BPItemI newValue = createBPValue(StandardBPExpressions.SPRITE_SIZE, change, StandardBPTypes.DOUBLE_TYPE,
				CompileObjectMark.NULL_MARK);
		commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetSize(newValue);
	}

	/**
	 * The same FIRST_COSTUME_INDEX is used for reading and for setting. So on the first costume,
	 * "costumeIndex += 1" reads 1, computes 2 in INT_TYPE and selects the second costume.
	 */
	public void createBPAdjustCostumeIndex(BPImmediateCommandSetTargetI commandSet, BPItemI change) {
		final BPItemI current = StandardBPExpressions.createGetMyCostumeIndexIndex(FIRST_COSTUME_INDEX,
				CompileObjectMark.NULL_MARK);
		final BPItemI newValue = createBPValue(current, change, StandardBPTypes.INT_TYPE, CompileObjectMark.NULL_MARK);
		commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetCostumeByIndex(newValue,
				FIRST_COSTUME_INDEX, CompileObjectMark.NULL_MARK);
	}
}
