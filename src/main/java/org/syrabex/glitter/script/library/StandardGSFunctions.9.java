/*
 * Defines the built-in script functions for app-side sprite and stage actions, plus some read-only
 * values. Each public GSFunctionI constant checks and requests its arguments through
 * FunctionArgumentValueAccessI, then hands the ExpressionTargetI one statement or expression
 * object together with its result type. Later, when that object runs against a blueprint command
 * set, it computes any argument values and appends one command to the general app target.
 * Argument-free statements are stateless and shared as single instances. Statements that take
 * arguments capture their compiled argument expressions when the usage is built, and evaluate them
 * only when the blueprint is executed. join is built differently: a builder folds its arguments
 * into one string expression, in macro space or in app space.
 */
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.binfunc.BinAddition;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.glitter.script.util.PrecompiledAppExpression;
import org.syrabex.glitter.script.util.PrecompiledMacroExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

/**
 * Acts only as a namespace: every function, statement and expression it provides is a static
 * member or a nested class.
 */
public class StandardGSFunctions {
  /**
   * Holds no state, so the private constructor and the single INSTANCE let every pointMouse call
   * share one object.
   */
  public static final class PointToMouseExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    public static final PointToMouseExpression INSTANCE = new PointToMouseExpression();
    
    private PointToMouseExpression() {
      super("pointMouse");
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
      // The command is added with NULL_MARK, so no source position from the script goes with it.
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addPointToMouse();
    }
  }
  /**
   * Like PointToMouseExpression, this is a stateless singleton, and every goRandom usage reuses
   * INSTANCE.
   */
  public static final class GoToRandomExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    public static final GoToRandomExpression INSTANCE = new GoToRandomExpression();
    
    private GoToRandomExpression() {
      super("goRandom");
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToRandom();
    }
  }
  /**
   * Holds the compiled name argument from build time, and turns it into a blueprint value only
   * when executeToBlueprint runs.
   */
  private static final class SetCostumeCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    private final CompiledAppExpressionI name_;
    /**
     * The parse mark taken from the function's error target when the usage was built; it travels
     * with the setCostume command, unlike the NULL_MARK given to the target.
     */
    private final CompileObjectMark valueMark_;
    
    private SetCostumeCall(CompiledAppExpressionI name, CompileObjectMark valueMark) {
      super("setCostume");
      name_ = name;
      valueMark_ = valueMark;
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {    
      // Evaluation happens here, once per blueprint execution, and it can throw
      // AlgorithmHaltedException before any command is added.
      BPItemI nameValue = name_.calculateBlueprintValue(environment, callback);
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetCostumeByName(nameValue, valueMark_);
    }
  }
  /**
   * Has the same shape as SetCostumeCall, but the evaluated name is sent to addSetBackdropByName.
   */
  private static final class SetBackdropCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    private final CompiledAppExpressionI name_;
    private final CompileObjectMark valueMark_;
    
    private SetBackdropCall(CompiledAppExpressionI name, CompileObjectMark valueMark) {
      super("setBackdrop");
      name_ = name;
      valueMark_ = valueMark;
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {    
      BPItemI nameValue = name_.calculateBlueprintValue(environment, callback);
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetBackdropByName(nameValue, valueMark_);
    }
  }
  /**
   * Takes no parse mark, so only the evaluated size value goes to the command.
   */
  private static final class SetSizeCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    private final CompiledAppExpressionI size_;
    
    private SetSizeCall(CompiledAppExpressionI size) {
      super("setSize");
      size_ = size;
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {    
      BPItemI sizeValue = size_.calculateBlueprintValue(environment, callback);
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetSize(sizeValue);
    }
  }
  /**
   * Each shared SimpleCall pairs a script-level name with a fixed blueprint expression. The
   * matching GSFunctionI constants below hand that same instance to every target instead of
   * building a new one.
   */
  private static final SimpleCall GET_SIZE_CALL = new SimpleCall("getSize", StandardBPExpressions.SPRITE_SIZE);
  private static final SimpleCall GET_CURRENT_DAY_OF_WEEK_CALL = new SimpleCall("currentDay", StandardBPExpressions.CURRENT_DAY_OF_WEEK);
  private static final SimpleCall GET_CURRENT_DATE_CALL = new SimpleCall("currentDate", StandardBPExpressions.CURRENT_DATE);
  private static final SimpleCall GET_CURRENT_YEAR_CALL = new SimpleCall("currentYear", StandardBPExpressions.CURRENT_YEAR);
  private static final SimpleCall GET_CURRENT_MONTH_CALL = new SimpleCall("currentMonth", StandardBPExpressions.CURRENT_MONTH);
  private static final SimpleCall GET_CURRENT_SECOND_CALL = new SimpleCall("currentSecond", StandardBPExpressions.CURRENT_SECOND);
  /**
   * Because queryExecutionSpace is final and always calls setIsApp, every function built on this
   * base is limited to app space; subclasses cannot opt out.
   */
  abstract static class AbstractAppGSFunction implements GSFunctionI {
    @Override
    public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
      spaceUser.setIsApp();
    }
  }
  public static final GSFunctionI POINT_TO_MOUSE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "pointMouse";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // Any arguments that are passed are reported through functionError, but the statement is
      // still set on the target afterwards.
      arguments.checkNoArguments(functionError);
      target.setAppSpace(PointToMouseExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);
    }
  };
  public static final GSFunctionI GO_TO_RANDOM = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "goRandom";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      arguments.checkNoArguments(functionError);
      target.setAppSpace(GoToRandomExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);
    }
  };
  /**
   * Folds join arguments left to right into one compiled string expression. lastCompiledMacro_ is
   * used while every argument so far has been macro space. From the first app-space argument
   * onward, only lastCompiledApp_ is used, and lastCompiledMacro_ is cleared. At most one of the
   * two fields is ever non-null after a call.
   */
  private static final class JoinBuilder extends AbstractGeneralExpressionTarget {
    private CompiledMacroExpressionI lastCompiledMacro_ = null;
    private CompiledAppExpressionI lastCompiledApp_ = null;

    public JoinBuilder() {
    }
    
    /**
     * Sets the target only if some argument compiled. If every argument failed with a
     * ParsingException, both fields are null, nothing is set, and only the argument errors remain.
     * The result type is always STRING_TYPE, whichever space the arguments ended in.
     */
    public void transfer(ExpressionTargetI target, ErrorOutput functionError) {
      if (lastCompiledApp_ != null) {
        target.setAppSpace(new PrecompiledAppExpression(lastCompiledApp_), StandardGTypes.STRING_TYPE, functionError);
      } else if (lastCompiledMacro_ != null) {
        target.setMacroSpace(new PrecompiledMacroExpression(lastCompiledMacro_), StandardGTypes.STRING_TYPE, functionError);
      }
    }

    @Override
    public void setMacroSpace(MacroExpressionI result, GTypeI argType, ErrorTarget argError) {
      try {
        // This check is needed because once the join has entered app space it cannot go back to
        // macro space. Any later macro argument has to be converted and appended on the app side.
        if (lastCompiledApp_ == null) {
          CompiledMacroExpressionI compiled = result.createMacroExpressionFinal();
          
          if (lastCompiledMacro_ != null) {
            // buildJoinMacro can report problems to argError, but the result is still stored as
            // the new accumulated value.
            lastCompiledMacro_ = BinAddition.buildJoinMacro(lastCompiledMacro_, compiled, argError);
          } else {
            lastCompiledMacro_ = compiled;
          }
        } else {
          // Example: join(x, "b") with x in app space. Here lastCompiledApp_ already holds x, so
          // "b" is converted to app space at a fresh parse mark and then appended, giving x + "b".
          CompiledAppExpressionI compiled = result.convertToAppExpression(argError.createParseMark()).createAppExpressionFinal();
          lastCompiledApp_ = BinAddition.buildJoinApp(lastCompiledApp_, compiled);
        }
      } catch (ParsingException e) {
        e.updateError(argError);
      }
    }

    @Override
    public void setAppSpace(AppExpressionI result, GTypeI argType, ErrorTarget argError) {
      try {
        if (lastCompiledApp_ == null) {
          CompiledAppExpressionI compiled = result.createAppExpressionFinal();
          
          // Example: join("a", x) with "a" in macro space. The held macro "a" is wrapped as an app
          // expression and joined with x, and the macro field is cleared to keep the one-field
          // rule.
          if (lastCompiledMacro_ != null) {
            lastCompiledApp_ = BinAddition.buildJoinApp(new CompiledMacroToAppExpression(lastCompiledMacro_, argError.createParseMark()), compiled);
            lastCompiledMacro_ = null;
          } else {
            lastCompiledApp_ = compiled;
          }
        } else {
          // In app space, each new app argument is simply appended to the right of the running
          // result.
          CompiledAppExpressionI compiled = result.createAppExpressionFinal();
          lastCompiledApp_ = BinAddition.buildJoinApp(lastCompiledApp_, compiled);
        }
      } catch (ParsingException e) {
        e.updateError(argError);
      }
    }
  }
  public static final GSFunctionI JOIN_FUNCTION = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "join";
    }
    
    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // Only unnamed arguments are counted. For example, join("a") gives a count of 1, which
      // reports that at least 2 are expected and leaves the target unset.
      int variableCount = arguments.getUnnamedArgumentCount();
      
      if (variableCount < 2) {
        GlitterCompileErrors.setExpectingAtLeastArguments(2, functionError);
      } else {
        JoinBuilder builder = new JoinBuilder();
        
        // The builder receives each unnamed argument through its setMacroSpace or setAppSpace
        // overrides, so all folding happens during this call. transfer must come after it.
        arguments.requestAllUnnamed(builder, true, environment);
        
        builder.transfer(target, functionError);
      }
    }
  };
  public static final GSFunctionI SET_BACKDROP = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "setBackdrop";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      try {
        // Argument 0, named "name", is requested for scratch use. If the request fails, the outer
        // catch reports the error against the function as a whole.
        FunctionArgumentValueAccessI.AppAccess size = arguments.requestScratchArgument("name", 0, environment);
        
        try {
          // The inner catch sends a failure to compile the requested argument to that argument's
          // own error target, so the report points at the argument and not at the call. The parse
          // mark is taken at build time and kept for the blueprint command.
          target.setAppSpace(new SetBackdropCall(size.getResult().createAppExpressionFinal(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(size.getError());
        }
      } catch (ParsingException e) {
        e.updateError(functionError);
      }
    }
  };
  /**
   * Its executeToBlueprint adds nothing, so any function name can be accepted as a statement that
   * compiles but produces no blueprint command.
   */
  private static final class DummyStatementCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
    @SuppressWarnings("unused")
    private final String functionName_;

    private DummyStatementCall(String functionName) {
      super(functionName);
      functionName_ = functionName;
    }

    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {    
      // Placeholder statement: emits nothing
    }
  }
  /**
   * Unlike the functions built on AbstractAppGSFunction, this one reports general execution space.
   * It also ignores its arguments entirely and never reports an argument error.
   */
  private static final class DummyFunction implements GSFunctionI {
    private final String functionName_;
    
    public DummyFunction(String functionName) {
      functionName_ = functionName;
    }

    @Override
    public String getFunctionName() {
      return functionName_;
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // A new DummyStatementCall is built for each usage, carrying the name given to the
      // constructor.
      target.setAppSpace(new DummyStatementCall(functionName_), StandardGTypes.VOID_TYPE, functionError);
    }

    @Override
    public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
      spaceUser.setIsGeneral();
    } 
  }
  public static final GSFunctionI SET_COSTUME = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "setCostume";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      try {
        // Follows the same two-level error routing as setBackdrop. Only the resulting
        // SetCostumeCall differs.
        FunctionArgumentValueAccessI.AppAccess size = arguments.requestScratchArgument("name", 0, environment);
        
        try {
          target.setAppSpace(new SetCostumeCall(size.getResult().createAppExpressionFinal(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(size.getError());
        }
      } catch (ParsingException e) {
        e.updateError(functionError);
      }
    }
  };
  public static final GSFunctionI SET_SIZE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "setSize";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      try {
        // The single argument is named "value" here. Because no parse mark is passed to
        // SetSizeCall, the blueprint command gets only the evaluated size.
        FunctionArgumentValueAccessI.AppAccess size = arguments.requestScratchArgument("value", 0, environment);
        
        try {
          target.setAppSpace(new SetSizeCall(size.getResult().createAppExpressionFinal()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(size.getError());
        }
      } catch (ParsingException e) {
        e.updateError(functionError);
      }
    }
  };
  public static final GSFunctionI GET_SIZE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "getSize";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // Takes no arguments and checks none; the shared GET_SIZE_CALL is set as a DOUBLE_TYPE
      // expression.
      target.setAppSpace(GET_SIZE_CALL, StandardGTypes.DOUBLE_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_DAY = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentDay";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // The day-of-week, date, month, year and second functions all follow this pattern: a shared
      // SimpleCall typed as INT_TYPE, with no argument checking.
      target.setAppSpace(GET_CURRENT_DAY_OF_WEEK_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_DATE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentDate";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      target.setAppSpace(GET_CURRENT_DATE_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_MONTH = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentMonth";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      target.setAppSpace(GET_CURRENT_MONTH_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_YEAR = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentYear";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      target.setAppSpace(GET_CURRENT_YEAR_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_SECOND = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentSecond";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      target.setAppSpace(GET_CURRENT_SECOND_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_MINUTE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentMinute";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // Follows the same shared-call pattern as the other current-time functions, with INT_TYPE.
      target.setAppSpace(GET_CURRENT_MINUTE_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_CURRENT_HOUR = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "currentHour";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      target.setAppSpace(GET_CURRENT_HOUR_CALL, StandardGTypes.INT_TYPE, functionError);
    }
  };
  public static final GSFunctionI GET_VOLUME = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "getVolume";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // Unlike the time functions, the volume value is typed as DOUBLE_TYPE, matching getSize.
      target.setAppSpace(GET_VOLUME_CALL, StandardGTypes.DOUBLE_TYPE, functionError);
    }
  };
  public static final GSFunctionI CLONE_SELF = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "clone";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      // The self-clone is registered with the environment at build time, before the statement is
      // set, so the environment knows about it even if the target rejects the statement. Each
      // usage registers again with its own parse mark.
      environment.registerSelfClone(functionError.createParseMark());
      // CLONE_CALL is declared further down, but it is read only when buildUsage runs, and by then
      // class initialisation has assigned it.
      target.setAppSpace(CLONE_CALL, StandardGTypes.VOID_TYPE, functionError);
    }
  };
  private static final AbstractSimpleStatement CLONE_CALL = new AbstractSimpleStatement("clone") {
    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
      // Adds the self-clone command to the general app target with NULL_MARK. The source position
      // was already given to registerSelfClone at build time.
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSelfClone();
    }
  };
  public static final GSFunctionI CHANGE_SIZE = new AbstractAppGSFunction() {
    @Override
    public String getFunctionName() {
      return "changeSize";
    }

    @Override
    public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
      try {
        // Follows the same argument routing as setSize: the "value" argument is at position 0,
        // with outer and inner catches for request and compile failures.
        FunctionArgumentValueAccessI.AppAccess size = arguments.requestScratchArgument("value", 0, environment);
        
        try {
          target.setAppSpace(new ChangeSizeCall(size.getResult().createAppExpressionFinal()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(size.getError());
        }
      } catch (ParsingException e) {
        e.updateError(functionError);
      }
    }
  };
  /**
   * Exposed directly as an AppExpressionI rather than through a GSFunctionI, so any code that sets
   * this constant on a target gets a stateless statement that adds the to-front command.
   */
  public static final AppExpressionI TO_FRONT_EXPRESSION = new AbstractSimpleStatement("toFront") {
    @Override
    public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
      commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addToFront();
    }
  };
}
