/*
 * Compiles blueprint items into closures over a running process. compile hands each item a fresh
 * compiler; the item calls back one setIs or setAs method, and that method compiles any sub-items,
 * reads indexes and types once, and stores the closure in result_. At run time each closure reads
 * the process's object, runner, locals or parameters. App items arrive through setIsAppItem, which
 * records the parse mark and returns the same compiler as the target. Lookups by sprite name
 * report a failure through the process's error count and give a void value.
 */
package org.syrabex.glitter.internalrunner.blueprint;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.ToDoubleFunction;

import org.syrabex.glitter.blueprint.BPComputeFunction;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPAppItemTargetI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalParameterIndex;
import org.syrabex.glitter.general.index.VariableIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Turns a blueprint value into the runner's value: each item names its kind through queryItem,
 * and the kind becomes one small function of the running process. Results are computed as the
 * compile-time versions compute them.
 */
final class IRValueCompiler implements BPItemI.ItemUserI, BPAppItemTargetI {
  /**
   * The closure stored by the last set call; compile returns it.
   */
  private IRValue result_;
  /**
   * The place of the item being compiled; ofNamedSprite copies it into its closure for the
   * missing-sprite error.
   */
  private CompileObjectMark mark_ = CompileObjectMark.NULL_MARK;

  /**
   * A new compiler per item keeps nested compiles of operands from overwriting this compiler's
   * result_ and mark_; no field of this compiler is read.
   */
  IRValue compile(BPItemI item) {
    IRValueCompiler compiler = new IRValueCompiler();
    item.queryItem(compiler);
    return compiler.result_;
  }

  static GRuntimeValue number(double value) {
    return new GRuntimeValue().setAsDouble(value, null);
  }

  static GRuntimeValue whole(long value) {
    return new GRuntimeValue().setAsInt(value, null);
  }

  static GRuntimeValue text(String value) {
    return new GRuntimeValue().setAsString(value, null);
  }

  static GRuntimeValue truth(boolean value) {
    return GRuntimeValue.fromBoolean(value);
  }

  private void set(IRValue value) {
    result_ = value;
  }

  /**
   * The double is wrapped in a new number value on every evaluation.
   */
  private void setNumber(ToDoubleFunction<IRProcess> value) {
    result_ = p -> number(value.applyAsDouble(p));
  }

  /** A value of the running object. */
  private void mine(Function<IRObject, GRuntimeValue> value) {
    // The object is read from the process at each evaluation, so a clone sees its own values.
    result_ = p -> value.apply(p.getObject());
  }

  /** A value of another sprite, by its index. */
  private void ofSprite(BaseSpriteIndexType sprite, Function<IRObject, GRuntimeValue> value) {
    // The index is read once; the base sprite is looked up on every evaluation.
    int index = sprite.getValue();
    result_ = p -> value.apply(p.getRunner().getSprite(index));
  }

  /** A value of another sprite, by its name; a missing name is a runtime error and gives void. */
  private void ofNamedSprite(BPItemI spriteName, Function<IRObject, GRuntimeValue> value) {
    ofNamedSprite(spriteName, (p, o) -> value.apply(o));
  }

  private void ofNamedSprite(BPItemI spriteName, BiFunction<IRProcess, IRObject, GRuntimeValue> value) {
    // The name is compiled once, and the mark is copied into a local so later changes to mark_ do
    // not affect this closure.
    IRValue name = compile(spriteName);
    CompileObjectMark mark = mark_;
    result_ = p -> {
      // The name is worked out again on each evaluation, so a changing name finds a different
      // sprite.
      String text = name.get(p).getStringValue();
      IRObject other = p.getRunner().findSpriteOrNull(text);
      if (other == null) {
        p.error("No sprite is named " + text, mark);
        return new GRuntimeValue();
      }
      return value.apply(p, other);
    };
  }

  /** Which kind of number an operation works in: 0 any, 1 whole, 2 double. */
  private static int numberKind(BPTypeI type) {
    // A one-element array lets the anonymous class write the result; if queryType calls none of
    // the four, the kind stays 0.
    int[] kind = new int[1];
    type.queryType(new BPTypeI.TypeUserI() {
      public void setIsAny() {
        kind[0] = 0;
      }

      public void setIsDouble() {
        kind[0] = 2;
      }

      public void setIsInt() {
        kind[0] = 1;
      }

      public void setIsUnsignedByte() {
        kind[0] = 1;
      }
    });
    return kind[0];
  }

  // ---- BPItemI.ItemUserI

  @Override
  public BPAppItemTargetI setIsAppItem(CompileObjectMark parseMark) {
    // The mark is kept for the setAs call that the item makes next on this same compiler.
    mark_ = parseMark;
    return this;
  }

  @Override
  public void setIsConstant(GRuntimeValue value, CompileObjectMark parseMark) {
    set(p -> value);
  }

  @Override
  public void setIsUnaryOperation(StandardBPExpressions.UnaryOperator operator, BPItemI value,
      CompileObjectMark parseMark) {
    // Any operator other than NOT gives the length of the value's text form: "abc" gives 3.
    IRValue v = compile(value);
    if (operator == StandardBPExpressions.UnaryOperator.NOT) {
      set(p -> truth(!v.get(p).getBooleanValue()));
    } else {
      set(p -> whole(v.get(p).getStringValue().length()));
    }
  }

  /** An index outside the text gives an empty text. */
  @Override
  public void setIsStringCharAt(BPItemI text, BPItemI index, int firstCharIndex) {
    IRValue t = compile(text), i = compile(index);
    set(p -> {
      String s = t.get(p).getStringValue();
      // With a firstCharIndex of 1, index 1 on "cat" gives at 0 and "c", while index 4 gives at 3
      // and an empty text.
      long at = i.get(p).getIntValue() - firstCharIndex;
      return text((at >= 0 && at < s.length()) ? String.valueOf(s.charAt((int)at)) : "");
    });
  }

  @Override
  public void setIsFindSpriteByName(BPItemI name, CompileObjectMark parseMark) {
    // Set before ofNamedSprite so the error names this block's place.
    mark_ = parseMark;
    ofNamedSprite(name, o -> new GRuntimeValue().setAsObject(o));
  }

  @Override
  public void setIsFileVariable(int index, CompileObjectMark parseMark) {
    // Returns the variable's own holder, not a copy.
    mine(o -> o.getVariable(index));
  }

  @Override
  public void setIsLocalVariable(VariableSpaceIndex space, int index, CompileObjectMark parseMark) {
    // The local is looked up in the current scope at each evaluation and is created there on first
    // read.
    int spaceValue = space.getValue();
    set(p -> p.getLocal(spaceValue, index));
  }

  @Override
  public void setIsComputeFunction(BPComputeFunction.Type type, BPItemI value, CompileObjectMark parseMark) {
    IRValue v = compile(value);
    set(p -> compute(type, v.get(p).getDoubleValue()));
  }

  /**
   * Angles are in degrees. FLOOR, CEILING and ROUND give whole numbers; any type not listed falls
   * to exp. ROUND uses Math.round, so 2.5 gives 3 and -2.5 gives -2, and SIN of 90 gives 1.0.
   */
  private static GRuntimeValue compute(BPComputeFunction.Type type, double x) {
    switch (type) {
      case FLOOR:
        return whole((long)Math.floor(x));
      case CEILING:
        return whole((long)Math.ceil(x));
      case ROUND:
        return whole(Math.round(x));
      case ABS:
        return number(Math.abs(x));
      case SQUARE_ROOT:
        return number(Math.sqrt(x));
      case SIN:
        return number(Math.sin(Math.toRadians(x)));
      case ASIN:
        return number(Math.toDegrees(Math.asin(x)));
      case COS:
        return number(Math.cos(Math.toRadians(x)));
      case ACOS:
        return number(Math.toDegrees(Math.acos(x)));
      case TAN:
        return number(Math.tan(Math.toRadians(x)));
      case ATAN:
        return number(Math.toDegrees(Math.atan(x)));
      case NATURAL_LOG:
        return number(Math.log(x));
      case LOG_10:
        return number(Math.log10(x));
      case TEN_POWER:
        return number(Math.pow(10.0, x));
      default:
        return number(Math.exp(x));
    }
  }

  @Override
  public void setIsBinaryOperation(StandardBPExpressions.Operator operator, BPItemI left, BPItemI right,
      BPTypeI numberType, CompileObjectMark parseMark) {
    // Both operands and the number kind are fixed here, once, not on each evaluation.
    IRValue l = compile(left), r = compile(right);
    int kind = numberKind(numberType);
    switch (operator) {
      // The && and || short-circuit, so the right side is not evaluated when the left decides the
      // result.
      case AND:
        set(p -> truth(l.get(p).getBooleanValue() && r.get(p).getBooleanValue()));
        return;
      case OR:
        set(p -> truth(l.get(p).getBooleanValue() || r.get(p).getBooleanValue()));
        return;
      default:
        set(p -> operate(operator, l.get(p), r.get(p), kind));
    }
  }

  /** Whole numbers stay whole where the type says so, or where both sides are whole and the type is any. */
  private static GRuntimeValue operate(StandardBPExpressions.Operator operator, GRuntimeValue a, GRuntimeValue b,
      int kind) {
    // With kind 0, INT 7 plus INT 2 gives a whole 9, but 7 plus 2.0 gives 9.0. With kind 1 both
    // sides are read as whole numbers whatever they hold.
    boolean isWhole = (kind == 1)
        || ((kind == 0) && (a.getKind() == GRuntimeValue.Kind.INT) && (b.getKind() == GRuntimeValue.Kind.INT));
    switch (operator) {
      case ADD:
        return isWhole ? whole(a.getIntValue() + b.getIntValue()) : number(a.getDoubleValue() + b.getDoubleValue());
      case SUBTRACT:
        return isWhole ? whole(a.getIntValue() - b.getIntValue()) : number(a.getDoubleValue() - b.getDoubleValue());
      case MULTIPLY:
        return isWhole ? whole(a.getIntValue() * b.getIntValue()) : number(a.getDoubleValue() * b.getDoubleValue());
      case DIVIDE:
        // Always a double, even for whole kinds: 7 / 2 gives 3.5.
        return number(a.getDoubleValue() / b.getDoubleValue());
      case MOD: {
        // The left value is copied first so the mod works on a new holder and not on a variable's
        // own holder, which a may be.
        GRuntimeValue result = new GRuntimeValue();
        a.copyTo(result, null);
        GlitterUtils.scratchModGRuntime(result, b, true);
        return result;
      }
      case POWER:
        return number(Math.pow(a.getDoubleValue(), b.getDoubleValue()));
      case ATAN2:
        return number(Math.toDegrees(Math.atan2(a.getDoubleValue(), b.getDoubleValue())));
      case SHIFT_LEFT:
        // The shifts and bit operations always give whole numbers, whatever the kind.
        return whole(a.getIntValue() << b.getIntValue());
      case SHIFT_RIGHT:
        return whole(a.getIntValue() >> b.getIntValue());
      case LESS_THAN:
        return truth(a.isLessThan(b));
      case GREATER_THAN:
        return truth(a.isGreaterThan(b));
      case JOIN:
        return text(a.getStringValue() + b.getStringValue());
      case BIT_AND:
        return whole(a.getIntValue() & b.getIntValue());
      case BIT_OR:
        return whole(a.getIntValue() | b.getIntValue());
      case BIT_XOR:
        return whole(a.getIntValue() ^ b.getIntValue());
      // Any operator not named above is treated as an equality test.
      default:
        return truth(a.isEquals(b));
    }
  }

  @Override
  public void setIsParameter(VariableSetIndex variableSetIndex, LocalParameterIndex parameterIndex, BPTypeI valueType,
      CompileObjectMark parseMark) {
    // The set and index are fixed now; at each evaluation the parameter comes from the innermost
    // frame whose scope belongs to that set.
    int set = variableSetIndex.getValue(), index = parameterIndex.getLookupIndex();
    set(p -> p.getParameter(set, index));
  }

  /** Both ends can come; a whole-number range gives whole numbers. */
  @Override
  public void setIsRandomInRange(BPItemI from, BPItemI to, boolean isWholeNumber) {
    IRValue f = compile(from), t = compile(to);
    set(p -> {
      // The ends are sorted, so their order does not matter; each operand is evaluated twice.
      double low = Math.min(f.get(p).getDoubleValue(), t.get(p).getDoubleValue());
      double high = Math.max(f.get(p).getDoubleValue(), t.get(p).getDoubleValue());
      if (isWholeNumber) {
        // From 1.5 to 4.2 as whole numbers, lowWhole is 2 and floor(high) is 4, so the span is 3
        // and the result is 2, 3 or 4.
        long lowWhole = (long)Math.ceil(low);
        return whole(lowWhole + (long)Math.floor(Math.random() * ((long)Math.floor(high) - lowWhole + 1)));
      }
      return number(low + Math.random() * (high - low));
    });
  }

  @Override
  public void setIsKeyPressed(BPItemI key) {
    IRValue k = compile(key);
    set(p -> truth(p.getRunner().getView().isKeyDown(k.get(p).getStringValue().toLowerCase())));
  }

  /** A C64 project has a runner of its own. */
  @Override
  public void setIsC64Peek(BPItemI address, CompileObjectMark parseMark) {
    notInThisRunner("peek", parseMark);
  }

  @Override
  public void setIsC64Joystick(StandardBPExpressions.C64Joystick direction, CompileObjectMark parseMark) {
    notInThisRunner("joystick", parseMark);
  }

  /**
   * Each evaluation reports the error again, raising the process's error count, and then gives a
   * void value.
   */
  private void notInThisRunner(String name, CompileObjectMark mark) {
    set(p -> {
      p.error(name + " is not available in this runner", mark);
      return new GRuntimeValue();
    });
  }

  // ---- BPAppItemTargetI: the running object and its world

  @Override
  public void setAsSpriteX() {
    mine(o -> number(o.getX()));
  }

  @Override
  public void setAsSpriteY() {
    mine(o -> number(o.getY()));
  }

  @Override
  public void setAsSpriteHeading() {
    mine(o -> number(o.getDirection()));
  }

  @Override
  public void setAsSpriteSize() {
    mine(o -> number(o.getSize()));
  }

  @Override
  public void setAsIsShown() {
    mine(o -> truth(o.isVisible()));
  }

  @Override
  public void setAsIsClone() {
    mine(o -> truth(o.isClone()));
  }

  @Override
  public void setAsIsTouchingEdge() {
    mine(o -> truth(o.isTouchingEdge()));
  }

  @Override
  public void setAsIsTouchingMouse() {
    set(p -> truth(p.getObject().isTouchingPoint(p.getRunner().getView().getMouseX(),
        p.getRunner().getView().getMouseY())));
  }

  @Override
  public void setAsIsMousePressed() {
    set(p -> truth(p.getRunner().getView().isMouseDown()));
  }

  @Override
  public void setAsMouseX() {
    setNumber(p -> p.getRunner().getView().getMouseX());
  }

  @Override
  public void setAsMouseY() {
    setNumber(p -> p.getRunner().getView().getMouseY());
  }

  @Override
  public void setAsDistanceToMouse() {
    // Straight-line distance from the running object to the mouse.
    setNumber(p -> Math.hypot(p.getObject().getX() - p.getRunner().getView().getMouseX(),
        p.getObject().getY() - p.getRunner().getView().getMouseY()));
  }

  /** A clone of the sprite counts as the sprite. */
  private static boolean isTouchingAny(IRProcess p, IRObject sprite) {
    // Walks every running object, the stage included; a match on the same blueprint makes clones
    // count.
    for (IRObject o : p.getRunner().getObjects()) {
      if ((o.getBlueprint() == sprite.getBlueprint()) && p.getObject().isTouching(o)) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setAsIsTouchingSprite(BaseSpriteIndexType spriteIndex) {
    // The index is read once; the sprite and its clones are found on each evaluation.
    int index = spriteIndex.getValue();
    set(p -> truth(isTouchingAny(p, p.getRunner().getSprite(index))));
  }

  @Override
  public void setAsIsTouchingSpriteViaName(BPItemI spriteName, CompileObjectMark parseInfo) {
    // The mark is set first so a missing name reports this block's place.
    mark_ = parseInfo;
    ofNamedSprite(spriteName, (p, other) -> truth(isTouchingAny(p, other)));
  }

  private static GRuntimeValue distance(IRObject a, IRObject b) {
    return number(Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()));
  }

  @Override
  public void setAsDistanceToSprite(BaseSpriteIndexType spriteIndex) {
    int index = spriteIndex.getValue();
    set(p -> distance(p.getObject(), p.getRunner().getSprite(index)));
  }

  @Override
  public void setAsDistanceToSpriteViaName(BPItemI spriteName) {
    // Uses whatever mark was last recorded, normally the app item's own.
    ofNamedSprite(spriteName, (p, other) -> distance(p.getObject(), other));
  }

  @Override
  public void setAsTouchingPoint(BPItemI xPosition, BPItemI yPosition) {
    IRValue x = compile(xPosition), y = compile(yPosition);
    set(p -> truth(p.getObject().isTouchingPoint(x.get(p).getDoubleValue(), y.get(p).getDoubleValue())));
  }

  /** Whether a pixel of the colour, on the stage or another sprite, lies under the sprite's bounds. */
  private void touchingColour(IRValue colour) {
    set(p -> truth(p.getRunner().isColourUnder(p.getObject(), IRCompiler.toColour(colour.get(p)))));
  }

  @Override
  public void setAsTouchingColourStringValue(BPItemI colour) {
    touchingColour(compile(colour));
  }

  @Override
  public void setAsTouchingColourIntValue(BPItemI colour) {
    touchingColour(compile(colour));
  }

  /** Whether the sprite shows the first colour, and the second lies under it. */
  @Override
  public void setAsColourTouchingColour(BPItemI myColourValue, BPItemI otherColourValue) {
    // Both colours are converted at each evaluation, and the second test is made only if the first
    // passes.
    IRValue mine = compile(myColourValue), other = compile(otherColourValue);
    set(p -> truth(p.getRunner().isColourIn(p.getObject(), IRCompiler.toColour(mine.get(p)))
        && p.getRunner().isColourUnder(p.getObject(), IRCompiler.toColour(other.get(p)))));
  }

  @Override
  public void setAsAnswer() {
    set(p -> text(p.getRunner().getAnswer()));
  }

  @Override
  public void setAsTimerValue() {
    setNumber(p -> p.getRunner().getTimerSeconds());
  }

  @Override
  public void setAsBackdropName() {
    set(p -> text(p.getRunner().getStage().getCostumeName()));
  }

  @Override
  public void setAsBackdropIndex(int firstBackdropIndex) {
    set(p -> whole(p.getRunner().getStage().getCostume() + firstBackdropIndex));
  }

  @Override
  public void setAsMyCostumeName() {
    mine(o -> text(o.getCostumeName()));
  }

  @Override
  public void setAsMyCostumeIndex(int firstBackdropIndex) {
    mine(o -> whole(o.getCostume() + firstBackdropIndex));
  }

  @Override
  public void setGetObjectSize(BaseSpriteIndexType targetObject) {
    ofSprite(targetObject, o -> number(o.getSize()));
  }

  @Override
  public void setAsGetCostumeAttributeOfSprite(BaseSpriteIndexType containingObjectIndex) {
    ofSprite(containingObjectIndex, o -> text(o.getCostumeName()));
  }

  @Override
  public void setGetCostumeIndexOfSprite(BaseSpriteIndexType targetObject, int firstCostumeIndex) {
    ofSprite(targetObject, o -> whole(o.getCostume() + firstCostumeIndex));
  }

  @Override
  public void setAsGetCostumeAttributeOfSpriteBySpriteName(BPItemI spriteName) {
    ofNamedSprite(spriteName, o -> text(o.getCostumeName()));
  }

  @Override
  public void setGetCostumeIndexOfSpriteBySpriteName(BPItemI spriteName, int firstCostumeIndex) {
    ofNamedSprite(spriteName, o -> whole(o.getCostume() + firstCostumeIndex));
  }

  @Override
  public void setGetObjectClockAngleBySpriteName(BPItemI spriteName) {
    ofNamedSprite(spriteName, o -> number(o.getDirection()));
  }

  @Override
  public void setGetObjectSizeBySpriteName(BPItemI spriteName) {
    ofNamedSprite(spriteName, o -> number(o.getSize()));
  }

  @Override
  public void setAsObjectSpriteY(BaseSpriteIndexType targetObjectIndex) {
    ofSprite(targetObjectIndex, o -> number(o.getY()));
  }

  @Override
  public void setAsObjectSpriteX(BaseSpriteIndexType targetObjectIndex) {
    ofSprite(targetObjectIndex, o -> number(o.getX()));
  }

  @Override
  public void setAsObjectSpriteYBySpriteName(BPItemI spriteName) {
    ofNamedSprite(spriteName, o -> number(o.getY()));
  }

  @Override
  public void setAsObjectSpriteXBySpriteName(BPItemI spriteName) {
    ofNamedSprite(spriteName, o -> number(o.getX()));
  }

  @Override
  public void setGetObjectClockAngle(BaseSpriteIndexType targetObject) {
    ofSprite(targetObject, o -> number(o.getDirection()));
  }

  /** Variables are read by name from the sprite's file. */
  @Override
  public void setAsGetGeneralVariableSprite(BaseSpriteIndexType spriteIndex, BPItemI variableName,
      CompileObjectMark variableParseInfo) {
    int index = spriteIndex.getValue();
    IRValue name = compile(variableName);
    set(p -> p.getRunner().getSprite(index).getVariableByName(name.get(p).getStringValue(), p, variableParseInfo));
  }

  @Override
  public void setAsGetGeneralVariableSpriteViaName(BPItemI spriteName, CompileObjectMark spriteParseMark,
      BPItemI variableName, CompileObjectMark variableParseInfo) {
    // The sprite name's mark, not the variable's, goes to a missing-sprite error.
    mark_ = spriteParseMark;
    IRValue name = compile(variableName);
    ofNamedSprite(spriteName, (p, o) -> o.getVariableByName(name.get(p).getStringValue(), p, variableParseInfo));
  }

  @Override
  public void setAsOtherSpriteVariable(BaseSpriteIndexType index, VariableIndex variable) {
    // The variable index is read from its holder on each evaluation.
    ofSprite(index, o -> o.getVariable(variable.getValue()));
  }

  @Override
  public void setAsStageVariable(VariableIndex variable) {
    set(p -> p.getRunner().getStage().getVariable(variable.getValue()));
  }

  @Override
  public void setAsSpriteRef(BaseSpriteIndexType index) {
    ofSprite(index, o -> new GRuntimeValue().setAsObject(o));
  }

  @Override
  public void setAsGetVolume() {
    setNumber(p -> p.getRunner().getAudio().getVolume());
  }

  @Override
  public void setAsDaysSince2000() {
    // Fractional days since midnight on 1 January 2000 in local time, at 86400000 ms a day, so
    // twelve hours in gives 0.5.
    setNumber(p -> ChronoUnit.MILLIS.between(LocalDateTime.of(2000, 1, 1, 0, 0), LocalDateTime.now()) / 86400000.0);
  }

  @Override
  public void setAsGetUserName() {
    set(p -> text(System.getProperty("user.name", "")));
  }

  @Override
  public void setAsGetFoundHostsCount() {
    set(p -> whole(p.getRunner().getNetControl().getFoundHostCount()));
  }

  @Override
  public void setAsIsClient() {
    set(p -> truth(p.getRunner().getNetControl().isClient()));
  }

  @Override
  public void setAsIsServer() {
    set(p -> truth(p.getRunner().getNetControl().isServer()));
  }

  @Override
  public void setAsGetSceneIndex() {
    set(p -> whole(p.getRunner().getSceneIndex()));
  }

  @Override
  public void setAsGetGlobalObjectIndex() {
    set(p -> whole(p.getRunner().getObjects().indexOf(p.getObject())));
  }

  private void now(Function<LocalDateTime, Integer> part) {
    set(p -> whole(part.apply(LocalDateTime.now())));
  }

  /** Sunday is 1, as on a calendar that starts the week on Sunday. */
  @Override
  public void setAsCurrentDayOfWeek() {
    // java.time numbers Monday 1 to Sunday 7, so Sunday becomes 7 % 7 + 1 = 1, Monday 2 and
    // Saturday 7.
    now(t -> t.getDayOfWeek().getValue() % 7 + 1);
  }

  @Override
  public void setAsCurrentDate() {
    now(LocalDateTime::getDayOfMonth);
  }

  @Override
  public void setAsCurrentMonth() {
    now(LocalDateTime::getMonthValue);
  }

  @Override
  public void setAsCurrentYear() {
    now(LocalDateTime::getYear);
  }

  @Override
  public void setAsCurrentHour() {
    now(LocalDateTime::getHour);
  }

  @Override
  public void setAsCurrentMinute() {
    now(LocalDateTime::getMinute);
  }

  @Override
  public void setAsCurrentSecond() {
    now(LocalDateTime::getSecond);
  }

  @Override
  public void setAsWindowWidth() {
    set(p -> whole(p.getRunner().getWidth()));
  }

  @Override
  public void setAsWindowHeight() {
    set(p -> whole(p.getRunner().getHeight()));
  }

  @Override
  public void setAsWindowLeft() {
    set(p -> whole(-p.getRunner().getWidth() / 2));
  }

  @Override
  public void setAsWindowRight() {
    set(p -> whole(p.getRunner().getWidth() / 2));
  }

  @Override
  public void setAsWindowBottom() {
    set(p -> whole(-p.getRunner().getHeight() / 2));
  }

  @Override
  public void setAsWindowTop() {
    set(p -> whole(p.getRunner().getHeight() / 2));
  }
}
