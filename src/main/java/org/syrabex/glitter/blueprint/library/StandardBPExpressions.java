/*
 * Builds a blueprint's expression nodes in three forms: shared constants for values with no
 * operands, factory methods that return a lambda capturing their arguments, and small named
 * classes that keep the same arguments in final fields. Every node answers queryItem by calling
 * one setIs method on the given ItemUserI with what it holds. App values call setIsAppItem first
 * and then one method on the target that call returns. Operands are nodes too, so a user reaches
 * the whole tree by querying them in turn, as the C64 reader does. The enums name the cases a user
 * switches on.
 */
package org.syrabex.glitter.blueprint.library;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalParameterIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.glitter.general.index.VariableSpaceIndex;

/**
 * The standard blueprint values: constants for values that need no operands, factories and
 * classes for the rest. Each node only carries its operands; reading the world and computing is
 * left to the runner, which gets them through queryItem.
 */
public final class StandardBPExpressions {
	// Values of the running sprite and its world; they carry no operands, so one instance serves
	// every use.
	public static final BPItemI SPRITE_X = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsSpriteX();
	/**
	 * These constants pass NULL_MARK instead of a place in the script, whereas the factories
	 * further down that take a parseMark hand it to setIsAppItem.
	 */
	public static final BPItemI SPRITE_Y = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsSpriteY();
	public static final BPItemI SPRITE_HEADING = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsSpriteHeading();
	public static final BPItemI SPRITE_SIZE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsSpriteSize();
	public static final BPItemI IS_SHOWN = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsShown();
	public static final BPItemI IS_CLONE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsClone();
	public static final BPItemI IS_TOUCHING_EDGE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsTouchingEdge();
	public static final BPItemI IS_TOUCHING_MOUSE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsTouchingMouse();
	public static final BPItemI IS_MOUSE_PRESSED = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsMousePressed();
	public static final BPItemI DISTANCE_TO_MOUSE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsDistanceToMouse();
	public static final BPItemI GET_VOLUME = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsGetVolume();
	public static final BPItemI GET_USER_NAME = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsGetUserName();
	public static final BPItemI IS_SERVER = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsServer();
	public static final BPItemI IS_CLIENT = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsIsClient();
	public static final BPItemI FOUND_HOST_COUNT = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsGetFoundHostsCount();
	public static final BPItemI CURRENT_DAY_OF_WEEK = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentDayOfWeek();
	public static final BPItemI CURRENT_DATE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentDate();
	public static final BPItemI CURRENT_MONTH = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentMonth();
	public static final BPItemI CURRENT_YEAR = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentYear();
	public static final BPItemI CURRENT_HOUR = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentHour();
	public static final BPItemI CURRENT_MINUTE = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentMinute();
	public static final BPItemI CURRENT_SECOND = user -> user.setIsAppItem(CompileObjectMark.NULL_MARK).setAsCurrentSecond();

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private StandardBPExpressions() {
	}

	/**
	 * The operators of binary nodes. AND and OR short-circuit: the right operand is read only
	 * when the left does not decide the result.
	 */
	public static enum Operator {
		/**
		 * The C64 reader maps each constant except POWER, ATAN2 and JOIN to the JCodeI.Operation
		 * of the same name, so renaming or adding one here needs a matching operation there.
		 */
		ADD, SUBTRACT, MULTIPLY, DIVIDE, MOD, POWER, ATAN2,
		SHIFT_LEFT, SHIFT_RIGHT, LESS_THAN, GREATER_THAN, JOIN,
		AND, OR,
		BIT_AND, BIT_OR, BIT_XOR,
		EQUALS
	}

	/**
	 * The C64 reader turns NOT into its NOT operation and reports STRING_LENGTH as app usage.
	 */
	public static enum UnaryOperator {
		NOT, STRING_LENGTH
	}

	/**
	 * Handed unchanged to the C64 design's joystick read; there is one factory per direction and
	 * one for the fire button.
	 */
	public static enum C64Joystick {
		UP, DOWN, LEFT, RIGHT, FIRE
	}

	/**
	 * Every binary factory goes through here. The lambda captures all five arguments, so each
	 * query of the node reports the same operands, number type and mark. The number type is
	 * ANY_TYPE for join, comparisons and AND/OR, INT_TYPE for shifts and bit operations,
	 * DOUBLE_TYPE for mod, power and atan2, and the caller's choice for add, subtract, multiply
	 * and divide.
	 */
	private static final BPItemI createBinary(Operator operator, BPItemI left, BPItemI right, BPTypeI numberType,
			CompileObjectMark parseMark) {
		return user -> user.setIsBinaryOperation(operator, left, right, numberType, parseMark);
	}

	/** A value fixed at compile time; the value is copied so later macro changes don't reach it. */
	public static final BPItemI createConstant(GRuntimeValue value, CompileObjectMark parseMark) {
		// fixed is made once per factory call, and the lambda hands out that same object on every
		// query, so a change a user makes to it would show in later queries; copyTo also gets the
		// parseMark.
		final GRuntimeValue fixed = new GRuntimeValue();
		value.copyTo(fixed, parseMark);
		return user -> user.setIsConstant(fixed, parseMark);
	}

	public static final BPItemI createJoin(BPItemI left, BPItemI right) {
		// Join, like the comparisons and AND/OR, carries no parse mark; the C64 reader reports it
		// as app usage.
		return createBinary(Operator.JOIN, left, right, StandardBPTypes.ANY_TYPE, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createLessThan(BPItemI left, BPItemI right) {
		return createBinary(Operator.LESS_THAN, left, right, StandardBPTypes.ANY_TYPE, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createGreaterThan(BPItemI left, BPItemI right) {
		return createBinary(Operator.GREATER_THAN, left, right, StandardBPTypes.ANY_TYPE, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createNot(BPItemI value) {
		// Unary nodes get NULL_MARK, not a place in the script.
		return user -> user.setIsUnaryOperation(UnaryOperator.NOT, value, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createStringLength(BPItemI text) {
		return user -> user.setIsUnaryOperation(UnaryOperator.STRING_LENGTH, text, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createStringCharAt(BPItemI text, BPItemI index, int firstCharIndex) {
		// firstCharIndex is passed on unchanged; the node does no index arithmetic.
		return user -> user.setIsStringCharAt(text, index, firstCharIndex);
	}

	public static final BPItemI createFindSpriteByName(BPItemI name, CompileObjectMark parseMark) {
		// Kept with its parseMark; the C64 reader reports finding a sprite by name as app usage at
		// that mark.
		return user -> user.setIsFindSpriteByName(name, parseMark);
	}

	/** A file variable of the running object, by its slot. */
	public static final BPItemI createGetFileVariable(int index, CompileObjectMark parseMark) {
		// index is not checked here against the number of file variables; the user resolves it.
		return user -> user.setIsFileVariable(index, parseMark);
	}

	/** A local variable of a script or block, by its variable space and slot. */
	public static final BPItemI createGetLocalVariable(VariableSpaceIndex space, int index, CompileObjectMark parseMark) {
		// The C64 reader looks the variable up in its design by space and index together.
		return user -> user.setIsLocalVariable(space, index, parseMark);
	}

	/**
	 * Unlike shifts and bit operations, which are fixed to INT_TYPE, add, subtract, multiply and
	 * divide take the number type from the caller.
	 */
	public static final BPItemI createAdd(BPItemI left, BPItemI right, BPTypeI numberType) {
		return createBinary(Operator.ADD, left, right, numberType, CompileObjectMark.NULL_MARK);
	}

	/** Whole-number shifts; the right shift keeps the sign. */
	public static final BPItemI createShiftLeft(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		// Shifts fix INT_TYPE and keep their parseMark.
		return createBinary(Operator.SHIFT_LEFT, left, right, StandardBPTypes.INT_TYPE, parseMark);
	}

	public static final BPItemI createShiftRight(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		return createBinary(Operator.SHIFT_RIGHT, left, right, StandardBPTypes.INT_TYPE, parseMark);
	}

	public static final BPItemI createSubtract(BPItemI left, BPItemI right, BPTypeI numberType) {
		return createBinary(Operator.SUBTRACT, left, right, numberType, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createMultiply(BPItemI left, BPItemI right, BPTypeI numberType) {
		return createBinary(Operator.MULTIPLY, left, right, numberType, CompileObjectMark.NULL_MARK);
	}

	/**
	 * Divide keeps its parseMark, while add, subtract and multiply use NULL_MARK.
	 */
	public static final BPItemI createDivide(BPItemI left, BPItemI right, BPTypeI numberType,
			CompileObjectMark parseMark) {
		return createBinary(Operator.DIVIDE, left, right, numberType, parseMark);
	}

	/**
	 * Mod exists only as a DOUBLE_TYPE node here; there is no whole-number factory for it.
	 */
	public static final BPItemI createModDouble(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		return createBinary(Operator.MOD, left, right, StandardBPTypes.DOUBLE_TYPE, parseMark);
	}

	/**
	 * Power and atan2 are DOUBLE_TYPE only, and the C64 reader reports both as app usage without
	 * reading their operands.
	 */
	public static final BPItemI createPower(BPItemI base, BPItemI exponent, CompileObjectMark parseMark) {
		return createBinary(Operator.POWER, base, exponent, StandardBPTypes.DOUBLE_TYPE, parseMark);
	}

	/**
	 * The operands stay in the order given, as x then y.
	 */
	public static final BPItemI createATan2(BPItemI x, BPItemI y, CompileObjectMark parseMark) {
		return createBinary(Operator.ATAN2, x, y, StandardBPTypes.DOUBLE_TYPE, parseMark);
	}

	/**
	 * Logical AND and OR are typed ANY_TYPE, unlike BIT_AND and the other bit operations below,
	 * which are INT_TYPE and keep a parse mark.
	 */
	public static final BPItemI createAndOperation(BPItemI left, BPItemI right) {
		return createBinary(Operator.AND, left, right, StandardBPTypes.ANY_TYPE, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createOrOperation(BPItemI left, BPItemI right) {
		return createBinary(Operator.OR, left, right, StandardBPTypes.ANY_TYPE, CompileObjectMark.NULL_MARK);
	}

	public static final BPItemI createBitAndOperation(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		return createBinary(Operator.BIT_AND, left, right, StandardBPTypes.INT_TYPE, parseMark);
	}

	public static final BPItemI createBitOrOperation(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		return createBinary(Operator.BIT_OR, left, right, StandardBPTypes.INT_TYPE, parseMark);
	}

	public static final BPItemI createBitXOrOperation(BPItemI left, BPItemI right, CompileObjectMark parseMark) {
		return createBinary(Operator.BIT_XOR, left, right, StandardBPTypes.INT_TYPE, parseMark);
	}

	/**
	 * Reads a parameter of the running block, found by its variable set and its position.
	 */
	public static final BPItemI createGetParameter(VariableSetIndex variableSetIndex,
			LocalParameterIndex parameterIndex, BPTypeI valueType, CompileObjectMark parseMark) {
		// valueType travels with the node; the C64 reader loads the parameter by variable set and
		// lookup index alone.
		return user -> user.setIsParameter(variableSetIndex, parameterIndex, valueType, parseMark);
	}

	/**
	 * firstCostumeIndex is the number the first costume has in script, such as 1.
	 */
	public static final BPItemI createGetMyCostumeIndexIndex(int firstCostumeIndex, CompileObjectMark parseMark) {
		// The mark goes to setIsAppItem, and firstCostumeIndex goes to the costume call without
		// change.
		return user -> user.setIsAppItem(parseMark).setAsMyCostumeIndex(firstCostumeIndex);
	}

	public static final BPItemI createGetObjectCostumeIndexOfSprite(BaseSpriteIndexType spriteIndex,
			int firstCostumeIndex, CompileObjectMark parseMark) {
		// Sprite values come in pairs: one with a sprite index fixed at compile time, and a ByName
		// form whose sprite-name node is left to the user to evaluate.
		return user -> user.setIsAppItem(parseMark).setGetCostumeIndexOfSprite(spriteIndex, firstCostumeIndex);
	}

	public static final BPItemI createGetObjectCostumeIndexOfSpriteBySpriteName(BPItemI spriteName,
			int firstCostumeIndex, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setGetCostumeIndexOfSpriteBySpriteName(spriteName,
				firstCostumeIndex);
	}

	public static final BPItemI createGetObjectCostumeNameBySpriteName(BPItemI spriteName, CompileObjectMark parseMark) {
		// Unlike its neighbours, this one takes no firstCostumeIndex.
		return user -> user.setIsAppItem(parseMark).setAsGetCostumeAttributeOfSpriteBySpriteName(spriteName);
	}

	public static final BPItemI createGetObjectSpriteX(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setAsObjectSpriteX(spriteIndex);
	}

	public static final BPItemI createGetObjectSpriteXBySpriteName(BPItemI spriteName, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setAsObjectSpriteXBySpriteName(spriteName);
	}

	public static final BPItemI createGetObjectSpriteY(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setAsObjectSpriteY(spriteIndex);
	}

	public static final BPItemI createGetObjectSpriteYBySpriteName(BPItemI spriteName, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setAsObjectSpriteYBySpriteName(spriteName);
	}

	/**
	 * The heading of another sprite is its clock angle.
	 */
	public static final BPItemI createGetObjectHeading(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setGetObjectClockAngle(spriteIndex);
	}

	public static final BPItemI createGetObjectHeadingBySpriteName(BPItemI spriteName, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setGetObjectClockAngleBySpriteName(spriteName);
	}

	public static final BPItemI createGetObjectSize(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setGetObjectSize(spriteIndex);
	}

	public static final BPItemI createGetObjectSizeBySpriteName(BPItemI spriteName, CompileObjectMark parseMark) {
		return user -> user.setIsAppItem(parseMark).setGetObjectSizeBySpriteName(spriteName);
	}

	public static final BPItemI createC64Peek(BPItemI address, CompileObjectMark parseMark) {
		// The address operand is a node; the C64 reader reads it and then adds a peek.
		return user -> user.setIsC64Peek(address, parseMark);
	}

	public static final BPItemI createC64JoyUp(CompileObjectMark parseMark) {
		// The joystick factories differ only in the C64Joystick constant they pass.
		return user -> user.setIsC64Joystick(C64Joystick.UP, parseMark);
	}

	public static final BPItemI createC64JoyDown(CompileObjectMark parseMark) {
		return user -> user.setIsC64Joystick(C64Joystick.DOWN, parseMark);
	}

	public static final BPItemI createC64JoyLeft(CompileObjectMark parseMark) {
		return user -> user.setIsC64Joystick(C64Joystick.LEFT, parseMark);
	}

	public static final BPItemI createC64JoyRight(CompileObjectMark parseMark) {
		return user -> user.setIsC64Joystick(C64Joystick.RIGHT, parseMark);
	}

	public static final BPItemI createC64JoyFire(CompileObjectMark parseMark) {
		return user -> user.setIsC64Joystick(C64Joystick.FIRE, parseMark);
	}

	/**
	 * The named-class nodes work like the lambda factories: final fields are set once in the
	 * constructor, and queryItem makes the two-step app-item call with them.
	 */
	public static final class DistanceToSprite implements BPItemI {
		private final BaseSpriteIndexType spriteIndex_;
		private final CompileObjectMark parseMark_;

		public DistanceToSprite(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
			spriteIndex_ = spriteIndex;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsDistanceToSprite(spriteIndex_);
		}
	}

	/**
	 * The ByName form keeps a node for the sprite name in place of a sprite index.
	 */
	public static final class DistanceToSpriteViaName implements BPItemI {
		private final BPItemI spriteName_;
		private final CompileObjectMark parseMark_;

		public DistanceToSpriteViaName(BPItemI spriteName, CompileObjectMark parseMark) {
			spriteName_ = spriteName;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsDistanceToSpriteViaName(spriteName_);
		}
	}

	public static final class TouchingSprite implements BPItemI {
		private final BaseSpriteIndexType spriteIndex_;
		private final CompileObjectMark parseMark_;

		public TouchingSprite(BaseSpriteIndexType spriteIndex, CompileObjectMark parseMark) {
			spriteIndex_ = spriteIndex;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsIsTouchingSprite(spriteIndex_);
		}
	}

	/**
	 * This one passes parseMark twice: once to setIsAppItem and again to the touching call.
	 */
	public static final class TouchingSpriteByName implements BPItemI {
		private final BPItemI spriteName_;
		private final CompileObjectMark parseMark_;

		public TouchingSpriteByName(BPItemI spriteName, CompileObjectMark parseMark) {
			spriteName_ = spriteName;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsIsTouchingSpriteViaName(spriteName_, parseMark_);
		}
	}

	/**
	 * x and y are nodes, passed on in that order.
	 */
	public static final class TouchingPoint implements BPItemI {
		private final BPItemI x_;
		private final BPItemI y_;
		private final CompileObjectMark parseMark_;

		public TouchingPoint(BPItemI x, BPItemI y, CompileObjectMark parseMark) {
			x_ = x;
			y_ = y;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsTouchingPoint(x_, y_);
		}
	}

	/**
	 * Same shape as TouchingColourIntValue; only the app-target method the two call differs.
	 */
	public static final class TouchingColourStringValue implements BPItemI {
		private final BPItemI colour_;
		private final CompileObjectMark parseMark_;

		public TouchingColourStringValue(BPItemI colour, CompileObjectMark parseMark) {
			colour_ = colour;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsTouchingColourStringValue(colour_);
		}
	}

	public static final class TouchingColourIntValue implements BPItemI {
		private final BPItemI colour_;
		private final CompileObjectMark parseMark_;

		public TouchingColourIntValue(BPItemI colour, CompileObjectMark parseMark) {
			colour_ = colour;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsTouchingColourIntValue(colour_);
		}
	}

	/**
	 * Whether the part of this sprite in myColour touches otherColour.
	 */
	public static final class ColourTouchingColour implements BPItemI {
		/**
		 * The two colour nodes are passed on in the order mine, then other.
		 */
		private final BPItemI myColour_;
		private final BPItemI otherColour_;
		private final CompileObjectMark parseMark_;

		public ColourTouchingColour(BPItemI myColour, BPItemI otherColour, CompileObjectMark parseMark) {
			myColour_ = myColour;
			otherColour_ = otherColour;
			parseMark_ = parseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsAppItem(parseMark_).setAsColourTouchingColour(myColour_, otherColour_);
		}
	}

	/**
	 * Reads a variable, named at run time, of a known sprite. Errors about the name point at
	 * nameParseMark.
	 */
	public static final class GetGeneralVariableFromSprite implements BPItemI {
		private final BaseSpriteIndexType spriteIndex_;
		private final BPItemI variableName_;
		private final CompileObjectMark nameParseMark_;

		public GetGeneralVariableFromSprite(BaseSpriteIndexType spriteIndex, BPItemI variableName,
				CompileObjectMark nameParseMark) {
			spriteIndex_ = spriteIndex;
			variableName_ = variableName;
			nameParseMark_ = nameParseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			// nameParseMark serves both as the app item's mark and as the mark for the variable
			// lookup.
			user.setIsAppItem(nameParseMark_).setAsGetGeneralVariableSprite(spriteIndex_, variableName_,
					nameParseMark_);
		}
	}

	/**
	 * Like GetGeneralVariableFromSprite, with the sprite also named at run time.
	 */
	public static final class GetGeneralVariableFromSpriteViaName implements BPItemI {
		private final BPItemI spriteName_;
		private final CompileObjectMark spriteParseMark_;
		private final BPItemI variableName_;
		private final CompileObjectMark variableParseMark_;

		public GetGeneralVariableFromSpriteViaName(BPItemI spriteName, CompileObjectMark spriteParseMark,
				BPItemI variableName, CompileObjectMark variableParseMark) {
			spriteName_ = spriteName;
			spriteParseMark_ = spriteParseMark;
			variableName_ = variableName;
			variableParseMark_ = variableParseMark;
		}

		@Override
		public void queryItem(ItemUserI user) {
			// Each name has its own mark; the sprite's mark also goes to setIsAppItem.
			user.setIsAppItem(spriteParseMark_).setAsGetGeneralVariableSpriteViaName(spriteName_, spriteParseMark_,
					variableName_, variableParseMark_);
		}
	}

	/**
	 * Not an app item: key presses go through setIsKeyPressed, with no parse mark.
	 */
	public static final class KeyPressed implements BPItemI {
		private final BPItemI key_;

		public KeyPressed(BPItemI key) {
			key_ = key;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsKeyPressed(key_);
		}
	}

	/**
	 * Both random nodes call setIsRandomInRange with from, to and a flag. The flag is true here
	 * and false in RandomValueRangeFloat, and it is the only difference between the two classes.
	 */
	public static final class RandomValueRangeInt implements BPItemI {
		private final BPItemI from_;
		private final BPItemI to_;

		public RandomValueRangeInt(BPItemI from, BPItemI to) {
			from_ = from;
			to_ = to;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsRandomInRange(from_, to_, true);
		}
	}

	public static final class RandomValueRangeFloat implements BPItemI {
		private final BPItemI from_;
		private final BPItemI to_;

		public RandomValueRangeFloat(BPItemI from, BPItemI to) {
			from_ = from;
			to_ = to;
		}

		@Override
		public void queryItem(ItemUserI user) {
			user.setIsRandomInRange(from_, to_, false);
		}
	}
}
