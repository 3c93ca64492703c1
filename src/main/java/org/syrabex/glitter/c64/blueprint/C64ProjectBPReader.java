/*
 * Turns a C64 stage blueprint into a program design by being visited. The nested Reader implements
 * the command, immediate, C64 and value callbacks, and each blueprint node calls back into it, so
 * pieces reach the current routine in stack order: operands first, then the operation that takes
 * them. buildJumpledDesign creates one routine per custom block before reading any, then reads the
 * blocks and one routine per flag or message trigger. Commands and values the C64 cannot run
 * become design problems, either by name or through a proxy that reports whatever is called on it.
 * build passes the design to JProjectBuild, while check keeps only the problems.
 */
package org.syrabex.glitter.c64.blueprint;

import java.lang.reflect.Proxy;
import java.util.function.Consumer;

import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPC64Project;
import org.syrabex.glitter.blueprint.BPComputeFunction;
import org.syrabex.glitter.blueprint.BPContinuousBlockSet;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.general.blueprint.BPAppItemTargetI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.blueprint.BPTrack;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.LocalParameterIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.general.index.VariableSpaceIndex;
import org.syrabex.glitter.jumpled.normal.C64GDesignBuilder;
import org.syrabex.glitter.jumpled.normal.MLGDesignBuilder;
import org.syrabex.jumpled.appbuild.JCodeI;
import org.syrabex.jumpled.appbuild.JDataTargetI;
import org.syrabex.jumpled.appbuild.JExecutionFailedException;
import org.syrabex.jumpled.appbuild.JProjectBuild;
import org.syrabex.jumpled.targetruntime.JTargetRuntimeOperationI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.language.GRuntimeValue;
import org.syrabex.solar.language.Message;

/**
 * Reads the blueprint of a C64 build into a design for the program builder: every flag script,
 * message script and custom block of the stage, with the C64 commands and values and the control
 * flow and variables they sit in. What only an app can run is a problem of the design.
 */
public final class C64ProjectBPReader {

  /** Where the runner pokes a program and starts it with SYS. */
  public static final int LOAD_ADDRESS = 49152;

  /** How a problem starts, in the words of the C64 stage's other misuse messages. */
  public static final String MISUSE_TEXT = "Unexpected app usage in c64 stage: ";

  private C64ProjectBPReader() {
  }

  /**
   * The program loads at loadAddress. With isCheckOnly the blueprint is only read for problems,
   * and the design holds those alone.
   */
  public static void buildJumpledDesign(BPC64Project project, MLGDesignBuilder builder, C64GDesignBuilder c64Specs,
      int loadAddress, boolean isCheckOnly) {
    // Set first, so addDesignData later finds it on c64Specs.
    c64Specs.setLoadAddress(loadAddress);
    final BCommandSet[] functions = project.getStage().getFunctions();
    // Every block's routine exists before any body is read, so a call met while reading one
    // routine can name a block that is read later, or the routine itself.
    final MLGDesignBuilder.Routine[] blocks = new MLGDesignBuilder.Routine[functions.length];
    for (int i = 0; i < functions.length; i++) {
      blocks[i] = builder.addRoutine("block " + i);
    }
    // One Reader serves all routines; readRoutine switches which routine its pieces go to.
    final Reader reader = new Reader(project, builder, c64Specs, blocks, isCheckOnly);
    // File variables are registered before any routine is read. A VOID value starts at 0 and the
    // others go through toNumber, so true starts as 1, and a kind the C64 cannot hold is reported
    // and starts as 0.
    for (int i = 0; i < project.getStage().getVariables().getNumberOfVariables(); i++) {
      final GRuntimeValue value = project.getFileVariableValue(i);
      builder.setInitialValue(reader.fileVariable(i), value.getKind() == GRuntimeValue.Kind.VOID ? 0
          : reader.toNumber(value, value.getMark()));
    }
    for (int i = 0; i < functions.length; i++) {
      reader.readRoutine(blocks[i], functions[i]);
    }
    for (BPStructureSet.EventBlock trigger : project.getEventTriggers()) {
      // A slot stays empty where the event could not be made; its error was given then.
      if (trigger == null) {
        continue;
      }
      final MLGDesignBuilder.Routine routine;
      switch (trigger.getKind()) {
        case FLAG:
          routine = builder.addRoutine("flag script");
          builder.addFlagRoutine(routine);
          break;
        case MESSAGE:
          // A MESSAGE trigger is taken to carry its message; the same lookup index names both the
          // routine and its registration.
          final int message = trigger.getMessageOrNull().getLookupIndex();
          routine = builder.addRoutine("script of " + project.getMessageName(message));
          builder.addMessageRoutine(message, project.getMessageName(message), routine);
          break;
        default:
          // Other trigger kinds are reported with no mark, so at the start of the script file; a
          // kind named X gives the problem "when x". continue skips readRoutine, so no routine is
          // made for it.
          reader.reportMisuse("when " + trigger.getKind().name().toLowerCase(), null);
          continue;
      }
      reader.readRoutine(routine, trigger.getCommands());
    }
  }

  /** Reads the blueprint and lays it out with the program builder, quietly, as the runner does. */
  public static JProjectBuild.ExecuteResult build(JProjectBuild compiler, BPC64Project project, AlgorithmCallback callback)
      throws JExecutionFailedException, AlgorithmHaltedException {
    final MLGDesignBuilder builder = new MLGDesignBuilder();
    final C64GDesignBuilder c64Specs = new C64GDesignBuilder();
    buildJumpledDesign(project, builder, c64Specs, LOAD_ADDRESS, false);
    // The builders are fresh for each build, and the lambda hands the finished design to whatever
    // target execute passes it.
    return compiler.execute(false, callback, target -> addDesignData(target, builder, c64Specs));
  }

  /**
   * Only reads the blueprint, for what the C64 cannot run; each problem goes to errors, and
   * true means there was none.
   */
  public static boolean check(BPC64Project project, ErrorTracker errors) {
    final MLGDesignBuilder design = new MLGDesignBuilder();
    // A throwaway design in check mode: pieces are dropped, but variables and problems are still
    // recorded.
    buildJumpledDesign(project, design, new C64GDesignBuilder(), LOAD_ADDRESS, true);
    final Message[] problems = design.getProblems();
    for (Message problem : problems) {
      errors.addMessage(problem);
    }
    return problems.length == 0;
  }

  /** Hands the design over to the program builder. */
  public static void addDesignData(JDataTargetI projectEnvironment, MLGDesignBuilder builder,
      C64GDesignBuilder c64Specs) {
    // The load address goes to the target before the routines are described into it.
    projectEnvironment.setLoadAddress(c64Specs.getLoadAddress());
    builder.describeInto(projectEnvironment);
  }

  /**
   * Adds the pieces of one routine as the blueprint's commands and values are handed to it, in
   * the order the code runs: operands before what uses them.
   */
  private static final class Reader implements BCommandSet.CommandTargetI, BPImmediateCommandSetTargetI,
      BPImmediateCommandSetTargetI.C64TargetI, BPItemI.ItemUserI {
    private final BPC64Project project_;
    private final MLGDesignBuilder design_;
    private final C64GDesignBuilder c64Specs_;
    private final MLGDesignBuilder.Routine[] blocks_;
    private final boolean isCheckOnly_;
    /** Where a break in the loops being read goes, innermost last. */
    private final SimpleVector<JCodeI.Label> loopEnds_ = new SimpleVector<JCodeI.Label>();
    /**
     * The routine being read; only readRoutine sets it, and it stays the same while nested
     * continuous blocks and if or loop bodies are read.
     */
    private MLGDesignBuilder.Routine routine_;

    private Reader(BPC64Project project, MLGDesignBuilder design, C64GDesignBuilder c64Specs,
        MLGDesignBuilder.Routine[] blocks, boolean isCheckOnly) {
      project_ = project;
      design_ = design;
      c64Specs_ = c64Specs;
      blocks_ = blocks;
      isCheckOnly_ = isCheckOnly;
    }

    private void readRoutine(MLGDesignBuilder.Routine routine, BCommandSet commands) {
      routine_ = routine;
      // The commands call back into this Reader; a block call met here adds a call instruction and
      // does not read that block inline.
      commands.queryCommands(this);
    }

    private void add(Consumer<MLGDesignBuilder.Describing> piece) {
      // In check mode nothing is added, but callers still register variables and problems, so
      // check sees the same problems as build.
      if (!isCheckOnly_) {
        design_.addPiece(routine_, piece);
      }
    }

    private void read(BPItemI item) {
      item.queryItem(this);
    }

    private void operate(JCodeI.Operation operation) {
      // Pieces run later against a Describing; labels and variable ids are captured now and only
      // resolved then.
      add(d -> d.getCode().operate(operation));
    }

    private void place(JCodeI.Label label) {
      add(d -> d.getCode().placeLabel(label));
    }

    private void jumpIfZero(JCodeI.Label label) {
      add(d -> d.getCode().jumpIfZero(label));
    }

    private void load(int variable) {
      // variable is an id from the design, turned into the described variable when the piece runs.
      add(d -> d.getCode().loadVariable(d.getVariable(variable)));
    }

    private void store(int variable) {
      add(d -> d.getCode().storeVariable(d.getVariable(variable)));
    }

    /** The file's variables are told apart from local ones by the stage's variable set. */
    private int fileVariable(int index) {
      return design_.getVariable(project_.getStage().getVariables(), index, "file variable " + index);
    }

    /** A place without a file is reported at the start of the stage's script. */
    private void reportMisuse(String what, CompileObjectMark parseMark) {
      // A null mark, or one with an empty file name, falls back to the script file at 0, 0.
      final boolean hasPlace = parseMark != null && !parseMark.getFileName().isEmpty();
      design_.addProblem(MISUSE_TEXT + what, hasPlace ? parseMark : new CompileObjectMark(project_.getScriptFileName(), 0, 0));
    }

    /** Every call on the target is an app command or value, reported by its name. */
    private <T> T createMisuseReporter(Class<T> type, CompileObjectMark parseMark) {
      // Each call on the proxy becomes one problem and returns null, whatever its declared type.
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
        // The alternation tries setAs before set, so setAsSpriteX becomes SpriteX and is reported
        // as spriteX, and addGlide would become glide.
        final String name = method.getName().replaceFirst("^(add|setAs|set)", "");
        reportMisuse(Character.toLowerCase(name.charAt(0)) + name.substring(1), parseMark);
        return null;
      }));
    }

    /** The test adds its jump to the loop's end; each turn ends with a yield, so others run. */
    private void loop(Consumer<JCodeI.Label> test, Runnable body) {
      final JCodeI.Label top = new JCodeI.Label();
      final JCodeI.Label end = new JCodeI.Label();
      // Layout: top, test, body, yield, jump to top, end. The test jumps to end to leave. The
      // break target is pushed only around the body and popped before the yield, so a break jumps
      // past the yield.
      place(top);
      test.accept(end);
      loopEnds_.addElement(end);
      body.run();
      loopEnds_.remove(loopEnds_.size() - 1);
      add(d -> d.getCode().yieldFrame());
      add(d -> d.getCode().jump(top));
      place(end);
    }

    private void ifElse(BPItemI condition, Runnable whenTrue, Runnable whenFalseOrNull) {
      final JCodeI.Label otherwise = new JCodeI.Label();
      final JCodeI.Label end = new JCodeI.Label();
      // Layout: condition, jump if zero to otherwise, true part, jump to end, otherwise, false
      // part, end. With no false part, the jump to end skips nothing.
      read(condition);
      jumpIfZero(otherwise);
      whenTrue.run();
      add(d -> d.getCode().jump(end));
      place(otherwise);
      if (whenFalseOrNull != null) {
        whenFalseOrNull.run();
      }
      place(end);
    }

    // Commands that may yield

    @Override public void addContinousBlock(BPContinuousBlockSet block) { block.queryCommands(this); }
    @Override public BCommandSet.GeneralAppYieldingTargetI setAsGeneralAppYieldingTarget(CompileObjectMark parseMark) {
      return createMisuseReporter(BCommandSet.GeneralAppYieldingTargetI.class, parseMark);
    }
    @Override public void addWaitUntil(BPItemI conditionalValue) {
      // NOT turns a true condition into zero, so the test leaves once the condition holds; the
      // loop yields on each turn while it waits.
      loop(end -> { read(conditionalValue); operate(JCodeI.Operation.NOT); jumpIfZero(end); }, () -> { });
    }
    @Override public void addWaitWhile(BPItemI conditionalValue) {
      // Without the NOT, the loop leaves as soon as the condition is zero.
      loop(end -> { read(conditionalValue); jumpIfZero(end); }, () -> { });
    }
    /**
     * App-only commands report with a null mark, so at the start of the script file.
     */
    @Override public void addWaitTime(BPItemI timeValue) { reportMisuse("waitTime", null); }
    @Override public void addYield() { add(d -> d.getCode().yieldFrame()); }
    @Override public void addGlideToXY(BPItemI xValue, BPItemI yValue, BPItemI timeValue) { reportMisuse("glideToXY", null); }
    @Override public void addGlideToSprite(BaseSpriteIndexType spriteIndex, BPItemI timeValue) { reportMisuse("glideToSprite", null); }
    @Override public void addGlideToRandom(BPItemI timeValue) { reportMisuse("glideToRandom", null); }
    @Override public void addGlideToMouse(BPItemI timeValue) { reportMisuse("glideToMouse", null); }
    @Override public void addBroadcastAndWait(MessageIndex messageIndex) {
      // Broadcast and wait differs from the plain broadcast below only in the last argument, which
      // is true here.
      add(design_.createBroadcast(messageIndex.getLookupIndex(), project_.getMessageName(messageIndex.getLookupIndex()), true));
    }
    @Override public void addCallLocalBlock(LocalFunctionIndex index, boolean isTurbo, BPItemI[] arguments,
        VariableSetIndex variableSetIndex, CompileObjectMark parseMark) {
      // Each argument is evaluated and stored into the parameter variable at its position in
      // variableSetIndex before the next one is read; setIsParameter in the called block loads
      // from those same variables.
      for (int i = 0; i < arguments.length; i++) {
        read(arguments[i]);
        store(design_.getVariable(variableSetIndex, i, "parameter " + i));
      }
      // buildJumpledDesign made this routine up front, indexed by the block's lookup index.
      final MLGDesignBuilder.Routine block = blocks_[index.getLookupIndex()];
      add(d -> d.getCode().call(d.getRoutineCode(block)));
    }
    @Override public void addSayNormal(BPItemI textValue, BPItemI durationValue) { reportMisuse("say", null); }
    @Override public void addThinkNormal(BPItemI textValue, BPItemI durationValue) { reportMisuse("think", null); }
    @Override public void addAskNormal(BPItemI textValue) { reportMisuse("ask", null); }
    @Override public void addSimplePause(CompileObjectMark parseMark) { reportMisuse("pause", parseMark); }
    @Override public void addSimpleBreak(CompileObjectMark parseMark) {
      // A break with no enclosing loop is a problem; inside loops it jumps to the end of the
      // innermost one.
      if (loopEnds_.isEmpty()) {
        reportMisuse("break outside a loop", parseMark);
      } else {
        final JCodeI.Label end = loopEnds_.elementAt(loopEnds_.size() - 1);
        add(d -> d.getCode().jump(end));
      }
    }
    /**
     * Stopping this script returns from its routine; both stop-all commands stop the program.
     */
    @Override public void addStopThisScript() { add(d -> d.getCode().returnFromRoutine()); }
    @Override public void addStopAllObjectScripts() { add(d -> d.getCode().stopProgram()); }
    @Override public void addStopAllScripts() { add(d -> d.getCode().stopProgram()); }
    @Override public void addDeleteClone() { reportMisuse("deleteClone", null); }
    @Override public void addIfBlock(BPItemI conditionalValue, BCommandSet trueCommands) {
      ifElse(conditionalValue, () -> trueCommands.queryCommands(this), null);
    }
    @Override public void addIfElseBlock(BPItemI conditionalValue, BCommandSet trueCommands, BCommandSet falseCommands) {
      ifElse(conditionalValue, () -> trueCommands.queryCommands(this), () -> falseCommands.queryCommands(this));
    }
    @Override public void addPromiseWithThenBlock(BPItemI expressionValue, BCommandSet thenCommands) { reportMisuse("promise", null); }
    @Override public void addPromiseWithFailBlock(BPItemI expressionValue, BCommandSet failCommands) { reportMisuse("promise", null); }
    @Override public void addPromiseWithThenAndFailBlock(BPItemI expressionValue, BCommandSet thenCommands, BCommandSet failCommands) {
      reportMisuse("promise", null);
    }
    @Override public void addForeverBlock(BCommandSet commands, boolean isStrongThread) {
      // The test is empty, so a forever loop is left only by a break or a stop.
      loop(end -> { }, () -> commands.queryCommands(this));
    }
    @Override public void addRepeatCountBlock(BPItemI loopCountValue, BCommandSet commands, boolean isStrongThread,
        CompileObjectMark parseMark) {
      // Each repeat block gets its own design variable, so nested repeats keep separate counts.
      // The count is read once, before the loop. With 3 the test sees 3 and stores 2, then the
      // body runs; next 2 becomes 1, then 1 becomes 0, each followed by the body; then 0 leaves,
      // so the body runs 3 times.
      final int counter = design_.addVariable("repeat count");
      read(loopCountValue);
      store(counter);
      loop(end -> {
        load(counter);
        jumpIfZero(end);
        load(counter);
        add(d -> d.getCode().pushNumber(1));
        operate(JCodeI.Operation.SUBTRACT);
        store(counter);
      }, () -> commands.queryCommands(this));
    }
    @Override public void addWhileLoopBlock(BPItemI conditionalValue, BCommandSet commands, boolean isStrongThread) {
      loop(end -> { read(conditionalValue); jumpIfZero(end); }, () -> commands.queryCommands(this));
    }

    // Commands that run without yielding

    @Override public void addError(String message, CompileObjectMark parseMark) {
      // The message goes to the design as given, without MISUSE_TEXT.
      design_.addProblem(message, parseMark);
    }
    /**
     * Reported at the track's own mark.
     */
    @Override public void addTrack(BPTrack track, BPItemI value) { reportMisuse("tracking mark", track.getParseMark()); }
    @Override public void addIfBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands) {
      ifElse(conditionalValue, () -> trueCommands.queryCommands(this), null);
    }
    @Override public void addIfElseBlock(BPItemI conditionalValue, BPContinuousBlockSet trueCommands,
        BPContinuousBlockSet falseCommands) {
      ifElse(conditionalValue, () -> trueCommands.queryCommands(this), () -> falseCommands.queryCommands(this));
    }
    @Override public void addPrint(BPItemI[] values) { reportMisuse("print", null); }
    @Override public void addLPrint(BPItemI[] values) { reportMisuse("lPrint", null); }
    @Override public void addBroadcast(MessageIndex messageIndex) {
      add(design_.createBroadcast(messageIndex.getLookupIndex(), project_.getMessageName(messageIndex.getLookupIndex()), false));
    }
    @Override public void addSetFileVariable(int index, BPItemI value, CompileObjectMark parseMark) {
      // The value is pushed first and the store takes it.
      read(value);
      store(fileVariable(index));
    }
    @Override public void addSetLocalVariable(VariableSpaceIndex space, int index, BPItemI value, CompileObjectMark parseMark) {
      read(value);
      store(design_.getVariable(space, index, "local variable " + index));
    }
    @Override public GeneralAppTargetI setAsGeneralAppTarget(CompileObjectMark parseMark) {
      return createMisuseReporter(GeneralAppTargetI.class, parseMark);
    }
    /**
     * C64 commands come back to this same Reader.
     */
    @Override public C64TargetI setAsC64Target(CompileObjectMark parseMark) { return this; }

    // C64 commands

    @Override public void addPokeBlock(BPItemI address, BPItemI value, CompileObjectMark parseMark) {
      // The address is pushed before the value, and the poke piece takes both.
      read(address);
      read(value);
      add(d -> d.getCode().poke());
    }
    @Override public void addDebugHaltBlock(CompileObjectMark parseMark) {
      // Every debug operation except DEBUG_TEXT carries an empty text.
      add(c64Specs_.createDebugOperation(JTargetRuntimeOperationI.Kind.HALT, ""));
    }
    @Override public void addStartLogging(CompileObjectMark parseMark) {
      add(c64Specs_.createDebugOperation(JTargetRuntimeOperationI.Kind.START_LOGGING, ""));
    }
    @Override public void addStopLogging(CompileObjectMark parseMark) {
      add(c64Specs_.createDebugOperation(JTargetRuntimeOperationI.Kind.STOP_LOGGING, ""));
    }
    @Override public void addDebug(String text, CompileObjectMark parseMark) {
      add(c64Specs_.createDebugOperation(JTargetRuntimeOperationI.Kind.DEBUG_TEXT, text));
    }

    // Values: each leaves one number for what uses it

    @Override public BPAppItemTargetI setIsAppItem(CompileObjectMark parseMark) {
      // A value such as SPRITE_X next calls setAsSpriteX on this proxy, which reports spriteX at
      // parseMark and adds no piece.
      return createMisuseReporter(BPAppItemTargetI.class, parseMark);
    }
    @Override public void setIsConstant(GRuntimeValue value, CompileObjectMark parseMark) {
      // toNumber runs now, while reading, so a bad constant is reported in check mode too.
      final int number = toNumber(value, parseMark);
      add(d -> d.getCode().pushNumber(number));
    }

    /** The C64's values are whole numbers, true being 1; any other value is a problem, read as 0. */
    private int toNumber(GRuntimeValue value, CompileObjectMark parseMark) {
      // For a kind other than BOOLEAN or INT, the problem text is the kind in lower case, then "
      // value ", then the value's string form.
      switch (value.getKind()) {
        case BOOLEAN:
          return value.getBooleanValue() ? 1 : 0;
        case INT:
          return (int) value.getIntValue();
        default:
          reportMisuse(value.getKind().name().toLowerCase() + " value " + value.getStringValue(), parseMark);
          return 0;
      }
    }
    @Override public void setIsUnaryOperation(StandardBPExpressions.UnaryOperator operator, BPItemI value,
        CompileObjectMark parseMark) {
      // The operand is read even for STRING_LENGTH, so problems inside it are reported too.
      read(value);
      if (operator == StandardBPExpressions.UnaryOperator.NOT) {
        operate(JCodeI.Operation.NOT);
      } else {
        reportMisuse("string length", parseMark);
      }
    }
    @Override public void setIsStringCharAt(BPItemI text, BPItemI index, int firstCharIndex) { reportMisuse("charAt", null); }
    @Override public void setIsFindSpriteByName(BPItemI name, CompileObjectMark parseMark) { reportMisuse("findSprite", parseMark); }
    @Override public void setIsFileVariable(int index, CompileObjectMark parseMark) { load(fileVariable(index)); }
    @Override public void setIsLocalVariable(VariableSpaceIndex space, int index, CompileObjectMark parseMark) {
      load(design_.getVariable(space, index, "local variable " + index));
    }
    @Override public void setIsComputeFunction(BPComputeFunction.Type type, BPItemI value, CompileObjectMark parseMark) {
      reportMisuse(type.name().toLowerCase(), parseMark);
    }
    @Override public void setIsBinaryOperation(StandardBPExpressions.Operator operator, BPItemI left, BPItemI right,
        BPTypeI numberType, CompileObjectMark parseMark) {
      // POWER, ATAN2 and JOIN are reported without reading their operands. Every other operator
      // reads left, then right, and looks up the JCodeI.Operation of the same name; LESS_THAN, for
      // example, becomes Operation.LESS_THAN. valueOf throws IllegalArgumentException when no such
      // name exists.
      switch (operator) {
        case POWER:
        case ATAN2:
        case JOIN:
          reportMisuse(operator.name().toLowerCase(), parseMark);
          break;
        default:
          read(left);
          read(right);
          operate(JCodeI.Operation.valueOf(operator.name()));
      }
    }
    @Override public void setIsParameter(VariableSetIndex variableSetIndex, LocalParameterIndex parameterIndex,
        BPTypeI valueType, CompileObjectMark parseMark) {
      // Parameters load from the variables that addCallLocalBlock stored into, keyed by set and
      // lookup index.
      load(design_.getVariable(variableSetIndex, parameterIndex.getLookupIndex(), "parameter " + parameterIndex.getLookupIndex()));
    }
    @Override public void setIsRandomInRange(BPItemI from, BPItemI to, boolean isWholeNumber) {
      // from and to are pushed in that order for RANDOM; isWholeNumber is not passed on.
      read(from);
      read(to);
      operate(JCodeI.Operation.RANDOM);
    }
    @Override public void setIsKeyPressed(BPItemI key) { reportMisuse("keyPressed", null); }
    @Override public void setIsC64Peek(BPItemI address, CompileObjectMark parseMark) {
      // The address is pushed first, for the peek piece.
      read(address);
      add(d -> d.getCode().peek());
    }
    @Override public void setIsC64Joystick(StandardBPExpressions.C64Joystick direction, CompileObjectMark parseMark) {
      // The joystick piece comes from c64Specs, like the debug operations.
      add(c64Specs_.createJoystickRead(direction));
    }
  }
}
