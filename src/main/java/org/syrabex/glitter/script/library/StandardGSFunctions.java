/*
 * The script language's standard library in one class: the built-in functions, statements and
 * operators, and the tables that index them by name. The class is laid out in sections, and the
 * comment at the head of each section says what that part holds.
 */
package org.syrabex.glitter.script.library;

import java.util.HashMap;
import org.syrabex.glitter.blueprint.BPComputeFunction;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.binfunc.AbstractBinary;
import org.syrabex.glitter.script.binfunc.BinAddition;
import org.syrabex.glitter.script.binfunc.BinEquals;
import org.syrabex.glitter.script.binfunc.BinGreaterThan;
import org.syrabex.glitter.script.binfunc.BinGreaterThanEquals;
import org.syrabex.glitter.script.binfunc.BinLessThan;
import org.syrabex.glitter.script.binfunc.BinLessThanEquals;
import org.syrabex.glitter.script.binfunc.BinNotEquals;
import org.syrabex.glitter.script.binfunc.BinSimpleNumber;
import org.syrabex.glitter.script.binfunc.FunctionHandler;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.binfunc.SimpleNumberBinaryHandlerI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.explibrary.AppStringCharAtOperation;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AbstractMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractNormalExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SoundAccessExpressionI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.util.CompiledMacroToAppExpression;
import org.syrabex.glitter.script.util.PrecompiledAppExpression;
import org.syrabex.glitter.script.util.PrecompiledMacroExpression;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.general.SimpleStringBuffer;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * This defines the standard library for the
 * 'server script' language.
 */
public class StandardGSFunctions {

    /*
     * Defines the built-in script statements and numeric functions that take no arguments or one
     * argument. Most statements are stateless singletons: their name goes to the superclass
     * constructor, and executeToBlueprint retargets the command set to the general app target and
     * appends exactly one command. The macro statements act earlier, at root level, and change a
     * sprite's or stage's initial costume or backdrop directly. The two enums pair a function name
     * with an in-process computation in doFunction and a matching BPComputeFunction node from
     * createBlueprintValue, so the two must stay in step when either is edited.
     *
     * Holds only nested types and no state of its own, so every statement and function here is reached
     * through the nested singletons or enum constants.
     */

    /**
     * Base for root-level macro statements that are valid only on a general stage. Sprite and
     * C64-stage execution are stubbed to report misuse, so a subclass only supplies
     * executeGeneralStage, as NextBackdropMacroExpression does.
     */
    private abstract static class AbstractStageDetailsOnlyRootLevelStatement extends AbstractRootLevelStatement
            implements MacroExpressionI, CompiledMacroStatementI, RootLevelMacroStatementI {
        /**
         * Final, so no stage-only subclass can quietly re-enable sprite use. It prints and dumps
         * the current stack but throws nothing, so the caller carries on as if the statement did
         * nothing.
         */
        @Override
        public final void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI surroundingEnvironment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            Debug.println("Unexpected....");
            Thread.dumpStack();
        }

        /**
         * Not final, unlike the sprite stub, so a subclass may still give the C64 stage a real
         * behaviour. By default it reports through the environment's debugMessage and then dumps
         * the stack, leaving the environment otherwise unchanged.
         */
        @Override
        public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            environment.debugMessage("Unexpected c64 usage in stage");
            Thread.dumpStack();
        }
    }
    /**
     * Singleton for "show"; it shares the shape of every simple statement here: a private
     * constructor, one INSTANCE and one appended command.
     */
    public static final class ShowSpriteExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final ShowSpriteExpression INSTANCE = new ShowSpriteExpression();

        private ShowSpriteExpression() { super("show"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Records the show command for later execution; visibility is not changed during
            // blueprint building.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addShowSprite();
        }
    }

    /**
     * Singleton for "resetTimer".
     */
    public static final class ResetTimerExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final ResetTimerExpression INSTANCE = new ResetTimerExpression();

        private ResetTimerExpression() { super("resetTimer"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Each execution appends another reset command, so a statement run twice resets twice
            // at runtime.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addResetTimer();
        }
    }

    /**
     * Singleton for "penUp"; it pairs with PenDownExpression, and each records only its own state
     * change.
     */
    public static final class PenUpExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final PenUpExpression INSTANCE = new PenUpExpression();

        private PenUpExpression() { super("penUp"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the pen-up command with no parse mark attached.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenUp();
        }
    }

    /**
     * Singleton for "penDown".
     */
    public static final class PenDownExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final PenDownExpression INSTANCE = new PenDownExpression();

        private PenDownExpression() { super("penDown"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the pen-down command; ordering against penUp comes only from the order in
            // which statements run.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenDown();
        }
    }

    /**
     * Singleton for "makeNoRotate"; compare LeftRightRotateScratchExpression, which sets the other
     * rotation mode.
     */
    public static final class NoRotateExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final NoRotateExpression INSTANCE = new NoRotateExpression();

        private NoRotateExpression() { super("makeNoRotate"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the no-rotate command to the general app target.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetNoRotate();
        }
    }

    /**
     * Root-level macro form of next-costume that works for both sprites and stages, which is why
     * it extends AbstractRootLevelStatement directly and not the stage-only base. No constructor
     * is declared, so the implicit public one exists beside INSTANCE.
     */
    public static final class NextCostumeMacroExpression extends AbstractRootLevelStatement implements MacroExpressionI, CompiledMacroStatementI, RootLevelMacroStatementI {
        public static final NextCostumeMacroExpression INSTANCE = new NextCostumeMacroExpression();

        /**
         * Moves the sprite's starting costume on by one before anything runs, instead of emitting
         * a runtime command.
         */
        public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            spriteDetails.setInitialCostumeToNext();
        }
        /**
         * On a stage, the same statement advances the initial backdrop rather than a costume.
         */
        public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            stageDetails.setInitialBackdropToNext();
        }
        /**
         * Repeats the stage-only base's C64 behaviour, because this class cannot inherit it.
         */
        public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            environment.debugMessage("Unexpected c64 usage in stage");
            Thread.dumpStack();
        }
    }

    /**
     * Singleton for "makeLeftRightRotate".
     */
    public static final class LeftRightRotateScratchExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final LeftRightRotateScratchExpression INSTANCE = new LeftRightRotateScratchExpression();

        private LeftRightRotateScratchExpression() { super("makeLeftRightRotate"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the left-right rotation command to the general app target.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetLeftRightRotate();
        }
    }

    /**
     * One-argument functions that take a double and give a whole number as a long. doFunction
     * evaluates directly, and createBlueprintValue wraps an argument node in a BPComputeFunction
     * of the same kind.
     */
    enum IntComputeFunctionType {
        FLOOR {
            public String getGlitterFunctionName() {
                return "floor";
            }

            public long doFunction(double value) {
                // The long cast saturates outside the long range and turns NaN into 0. For
                // example, floor(-2.5) gives -3.0, which becomes -3.
                return (long)Math.floor(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.FLOOR, parseMark);
            }
        },
        CEILING {
            public String getGlitterFunctionName() {
                return "ceiling";
            }

            public long doFunction(double value) {
                // Rounds toward positive infinity, so ceiling(-2.5) gives -2 and ceiling(2.1)
                // gives 3. It saturates and maps NaN to 0 the same way as floor.
                return (long)Math.ceil(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.CEILING, parseMark);
            }
        },
        ROUND {
            public String getGlitterFunctionName() {
                return "round";
            }

            public long doFunction(double value) {
                // Math.round rounds halves upward: 2.5 becomes 3 but -2.5 becomes -2. NaN becomes
                // 0, and it needs no cast because it already returns a long.
                return Math.round(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.ROUND, parseMark);
            }
        };

        /**
         * Returns the function's name as used in script, such as "floor". Each name must differ
         * from the others and from those in ComputeFunctionType.
         */
        public abstract String getGlitterFunctionName();

        /**
         * Evaluates immediately on a known value; it must give the same answer as the
         * BPComputeFunction type chosen in createBlueprintValue.
         */
        public abstract long doFunction(double value);

        /**
         * Builds the deferred form; parseMark is passed through so the node can be tied back to
         * its source.
         */
        public abstract BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark);
    }

    public static final class HideSpriteExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final HideSpriteExpression INSTANCE = new HideSpriteExpression();

        private HideSpriteExpression() { super("hide"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addHideSprite();
        }
    }

    public static final class GoToMouseExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final GoToMouseExpression INSTANCE = new GoToMouseExpression();

        private GoToMouseExpression() { super("goMouse"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToMouse();
        }
    }

    public static final class DumpStageVarsAppExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final DumpStageVarsAppExpression INSTANCE = new DumpStageVarsAppExpression();

        private DumpStageVarsAppExpression() { super("dumpStageVars"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addDumpStageVars();
        }
    }

    public static final class DumpAllVarsAppExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final DumpAllVarsAppExpression INSTANCE = new DumpAllVarsAppExpression();

        private DumpAllVarsAppExpression() { super("dumpAllVars"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addDumpAllVars();
        }
    }

    /**
     * One-argument functions from double to double, with the same pairing of direct evaluation and
     * BPComputeFunction node as IntComputeFunctionType. The trigonometric functions work in
     * degrees, not radians.
     */
    enum ComputeFunctionType {
        ABS {
            public String getGlitterFunctionName() {
                return "abs";
            }

            public double doFunction(double value) {
                // abs(-3.5) gives 3.5; NaN stays NaN.
                return Math.abs(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.ABS, parseMark);
            }
        },

        SQUARE_ROOT {
            public String getGlitterFunctionName() {
                return "sqrt";
            }

            public double doFunction(double value) {
                // Negative input gives NaN rather than an error, so sqrt(-4) yields NaN.
                return Math.sqrt(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.SQUARE_ROOT, parseMark);
            }
        },

        SIN {
            public String getGlitterFunctionName() {
                return "sin";
            }

            public double doFunction(double value) {
                // The argument is in degrees: sin(30) converts to π/6 radians and gives about 0.5,
                // with floating-point error at the last digit.
                return Math.sin(Math.toRadians(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.SIN, parseMark);
            }
        },

        ASIN {
            public String getGlitterFunctionName() {
                return "asin";
            }

            public double doFunction(double value) {
                // The result is in degrees: asin(0.5) gives about 30. Inputs outside -1 to 1 give
                // NaN.
                return Math.toDegrees(Math.asin(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.ASIN, parseMark);
            }
        },

        COS {
            public String getGlitterFunctionName() {
                return "cos";
            }

            public double doFunction(double value) {
                // cos(60) gives about 0.5 after the degree-to-radian conversion.
                return Math.cos(Math.toRadians(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.COS, parseMark);
            }
        },

        ACOS {
            public String getGlitterFunctionName() {
                return "acos";
            }

            public double doFunction(double value) {
                // acos(0) gives 90; as with asin, inputs outside -1 to 1 give NaN.
                return Math.toDegrees(Math.acos(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.ACOS, parseMark);
            }
        },

        TAN {
            public String getGlitterFunctionName() {
                return "tan";
            }

            public double doFunction(double value) {
                // Because toRadians(90) is not exactly π/2, tan(90) returns a very large finite
                // number, not infinity.
                return Math.tan(Math.toRadians(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.TAN, parseMark);
            }
        },

        ATAN {
            public String getGlitterFunctionName() {
                return "atan";
            }

            public double doFunction(double value) {
                // atan(1) gives 45, and results always fall between -90 and 90.
                return Math.toDegrees(Math.atan(value));
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.ATAN, parseMark);
            }
        },

        NATURAL_LOG {
            public String getGlitterFunctionName() {
                return "ln";
            }

            public double doFunction(double value) {
                // ln(0) gives negative infinity, and a negative argument gives NaN.
                return Math.log(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.NATURAL_LOG, parseMark);
            }
        },

        LOG_10 {
            public String getGlitterFunctionName() {
                return "log";
            }

            public double doFunction(double value) {
                // log(1000) gives 3; zero and negative arguments behave as they do for ln.
                return Math.log10(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.LOG_10, parseMark);
            }
        },

        TEN_POWER {
            public String getGlitterFunctionName() {
                return "tenpow";
            }

            public double doFunction(double value) {
                // tenpow(2) gives 100, and tenpow(-1) gives 0.1; large arguments overflow to
                // infinity.
                return Math.pow(10.0, value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.TEN_POWER, parseMark);
            }
        },

        E_POWER {
            public String getGlitterFunctionName() {
                return "epow";
            }

            public double doFunction(double value) {
                // epow(1) gives e, about 2.718, and epow(0) gives 1.
                return Math.exp(value);
            }

            @Override
            public BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark) {
                return new BPComputeFunction(functionValue, BPComputeFunction.Type.E_POWER, parseMark);
            }
        };

        /**
         * Must be unique across both enums, since each name selects exactly one function.
         */
        public abstract String getGlitterFunctionName();

        /**
         * Must match, value for value, the BPComputeFunction type chosen below.
         */
        public abstract double doFunction(double value);

        /**
         * Wraps an already-built argument node; it never evaluates the argument itself.
         */
        public abstract BPItemI createBlueprintValue(BPItemI functionValue, CompileObjectMark parseMark);
    }

    /**
     * Singleton for "checkEdgeBounce". Unlike its siblings the constructor is public, so other
     * instances besides INSTANCE can be created.
     */
    public static final class CheckEdgeExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final CheckEdgeExpression INSTANCE = new CheckEdgeExpression();

        public CheckEdgeExpression() { super("checkEdgeBounce"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the edge-bounce check; whether a bounce happens is decided only when the
            // command runs.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addCheckEdgeBounce();
        }
    }

   /*
    * Supplies the standard binary operators of the script language: short-circuit boolean and/or,
    * bitwise and/or/xor, factory methods for subtraction, modulo, multiplication and division, and a
    * shared table of ready operator instances. Each operator enum constant carries three things: its
    * source symbol, how to compute a value at once for macro expressions, and how to build a
    * blueprint item for app expressions. The function classes check operand types, finalize both
    * operand expressions, and install either a Macro node that evaluates into a GRuntimeValue or a
    * Scratch node that later produces blueprint items. Two small base types at the end model a
    * function usable only as an expression or only as a statement.
    */

   /**
    * Bitwise operators on integer operands: both sides are read as long through getIntValue,
    * combined, and written back into the caller's temporary with setAsInt. For operands 6 and 3,
    * AND gives 2, OR gives 7 and XOR gives 5.
    */
   private enum ByteBinaryOperations
   {
      AND ()
      {
         @Override
         public String getGlitterSymbol()
         {
            return "&";
         }

         @Override
         public void calculateValue( final CompiledMacroExpressionI private_left_,
               final CompiledMacroExpressionI private_right_, final GRuntimeEnvironmentI environment_, final GRuntimeValue private_temp_,
               final CompileObjectMark private_parseMark_ )
         {
            // Both operands are always computed, left before right; bitwise operators never
            // short-circuit, unlike the boolean ones below.
            final long leftValue = private_left_.calculateMacroValue( environment_ ).getIntValue( );
            final long rightValue = private_right_.calculateMacroValue( environment_ ).getIntValue( );
            // The result replaces whatever private_temp_ held, and the parse mark captured when
            // the node was built is attached to it.
            private_temp_.setAsInt( leftValue & rightValue, private_parseMark_ );
         }

         @Override
         public BPItemI createBlueprintValue( final BPItemI private_leftBlueprint_, final BPItemI private_rightBlueprint_,
               final CompileObjectMark parseMark_ )
         {
            // The blueprint builder receives the parse mark here, unlike the boolean operators'
            // blueprint builders.
            return StandardBPExpressions.createBitAndOperation( private_leftBlueprint_, private_rightBlueprint_, parseMark_ );
         }

      },
      OR ()
      {
         @Override
         public String getGlitterSymbol()
         {
            return "|";
         }

         @Override
         public void calculateValue( final CompiledMacroExpressionI private_left_,
               final CompiledMacroExpressionI private_right_, final GRuntimeEnvironmentI environment_, final GRuntimeValue private_temp_,
               final CompileObjectMark private_parseMark_ )
         {
            final long leftValue = private_left_.calculateMacroValue( environment_ ).getIntValue( );
            final long rightValue = private_right_.calculateMacroValue( environment_ ).getIntValue( );
            private_temp_.setAsInt( leftValue | rightValue, private_parseMark_ );
         }

         @Override
         public BPItemI createBlueprintValue( final BPItemI private_leftBlueprint_, final BPItemI private_rightBlueprint_,
               final CompileObjectMark parseMark_ )
         {
            return StandardBPExpressions.createBitOrOperation( private_leftBlueprint_, private_rightBlueprint_, parseMark_ );
         }

      },
      XOR ()
      {
         @Override
         public String getGlitterSymbol()
         {
            return "^";
         }

         @Override
         public void calculateValue( final CompiledMacroExpressionI private_left_,
               final CompiledMacroExpressionI private_right_, final GRuntimeEnvironmentI environment_, final GRuntimeValue private_temp_,
               final CompileObjectMark private_parseMark_ )
         {
            final long leftValue = private_left_.calculateMacroValue( environment_ ).getIntValue( );
            final long rightValue = private_right_.calculateMacroValue( environment_ ).getIntValue( );
            private_temp_.setAsInt( leftValue ^ rightValue, private_parseMark_ );
         }

         @Override
         public BPItemI createBlueprintValue( final BPItemI private_leftBlueprint_, final BPItemI private_rightBlueprint_,
               final CompileObjectMark parseMark_ )
         {
            return StandardBPExpressions.createBitXOrOperation( private_leftBlueprint_, private_rightBlueprint_, parseMark_ );
         }

      };
      /**
       * Implementations must leave the result in private_temp_; the operand macro values are
       * computed afresh on every call.
       */
      public abstract void calculateValue( CompiledMacroExpressionI private_left_, CompiledMacroExpressionI private_right_,
            GRuntimeEnvironmentI environment_, GRuntimeValue private_temp_, CompileObjectMark private_parseMark_ );
      /**
       * The symbol doubles as the function name reported by ByteBinaryFunction.getFunctionName.
       */
      public abstract String getGlitterSymbol( );
      public abstract BPItemI createBlueprintValue( BPItemI private_leftBlueprint_, BPItemI private_rightBlueprint_,
            CompileObjectMark parseMark_ );
   }

   /**
    * Short-circuit logical operators. Both use the caller's temporary as the single result slot:
    * the left side is computed into it, and the right side is computed into the same slot only
    * when the left side does not already decide the answer.
    */
   private enum BooleanOperations
   {
      AND ()
      {
         @Override
         public String getGlitterSymbol()
         {
            return "&&";
         }

         @Override
         public void calculateValue( final CompiledMacroExpressionI private_left_,
               final CompiledMacroExpressionI private_right_, final GRuntimeEnvironmentI environment_,
               final GRuntimeValue private_temp_ )
         {
            private_left_.calculateMacroValueInto( environment_, private_temp_ );
            final boolean leftValue = private_temp_.getBooleanValue( );
            // A false left already is the answer and stays in the temp, so the right side is never
            // computed; a true left lets the right overwrite the temp and become the result. For
            // example, false && x yields false without evaluating x, and true && false yields the
            // right's false.
            if ( leftValue )
            {
               // get the value of the RHS
               private_right_.calculateMacroValueInto( environment_, private_temp_ );
            }
         }

         @Override
         public BPItemI createBlueprintValue( final BPItemI private_leftBlueprint_, final BPItemI private_rightBlueprint_ )
         {
            return StandardBPExpressions.createAndOperation( private_leftBlueprint_, private_rightBlueprint_ );
         }

      },
      OR ()
      {
         @Override
         public String getGlitterSymbol()
         {
            return "||";
         }

         @Override
         public void calculateValue( final CompiledMacroExpressionI private_left_,
               final CompiledMacroExpressionI private_right_, final GRuntimeEnvironmentI environment_,
               final GRuntimeValue private_temp_ )
         {
            private_left_.calculateMacroValueInto( environment_, private_temp_ );
            final boolean leftValue = private_temp_.getBooleanValue( );
            // Mirror of AND: a true left already is the answer and stays in the temp; only a false
            // left lets the right side's value replace it. For example, true || x yields true
            // without evaluating x.
            if ( !leftValue )
            {
               // get the value of the RHS
               private_right_.calculateMacroValueInto( environment_, private_temp_ );
            }
         }

         @Override
         public BPItemI createBlueprintValue( final BPItemI private_leftBlueprint_, final BPItemI private_rightBlueprint_ )
         {
            return StandardBPExpressions.createOrOperation( private_leftBlueprint_, private_rightBlueprint_ );
         }

      };
      public abstract void calculateValue( CompiledMacroExpressionI private_left_, CompiledMacroExpressionI private_right_,
            GRuntimeEnvironmentI environment_, GRuntimeValue private_temp_ );
      public abstract String getGlitterSymbol( );
      /**
       * No parse mark is passed to the boolean blueprint builders.
       */
      public abstract BPItemI createBlueprintValue( BPItemI private_leftBlueprint_, BPItemI private_rightBlueprint_ );
   }

   /**
    * Builds a fresh subtraction operator per call, capturing the parse mark and number type; the
    * FunctionHandler makes the blueprint item and the runtime handler computes left minus right.
    */
   public static final GSFunctionI createSubtraction( final CompileObjectMark parseMark_, final BPTypeI numberType_ )
   {
      return new BinSimpleNumber( new FunctionHandler( )
      {
         @Override
         public BPItemI createItem( final BPItemI... args )
         {
            // Indexes the first two arguments as left and right, so at least two must be passed.
            return StandardBPExpressions.createSubtract( args [ 0 ], args [ 1 ], numberType_ );
         }

      }, new SimpleNumberBinaryHandlerI( )
      {

         @Override
         public void doInto( final GRuntimeValue left, final GRuntimeValue right, final GRuntimeValue target )
         {
            // Copying left into target first leaves both inputs unchanged and makes the in-place
            // subtraction yield left minus right, e.g. 7 and 2 give 5. If target were the same
            // object as right, this copy would overwrite right before it is subtracted.
            left.copyTo( target, parseMark_ );
            target.minusValueFrom( right );
         }
      }, "-" );
   }

   /**
    * Modulo takes no number type; its blueprint item comes from createModDouble with the parse
    * mark instead.
    */
   public static final GSFunctionI createMod( final CompileObjectMark parseMark_ )
   {
      return new BinSimpleNumber( new FunctionHandler( )
      {
         @Override
         public BPItemI createItem( final BPItemI... args )
         {
            return StandardBPExpressions.createModDouble( args [ 0 ], args [ 1 ], parseMark_ );
         }

      }, new SimpleNumberBinaryHandlerI( )
      {
         @Override
         public void doInto( final GRuntimeValue left, final GRuntimeValue right, final GRuntimeValue target )
         {

            left.copyTo( target, parseMark_ );
            // target already holds the left value here, so the remainder is taken in place against
            // right.
            GlitterUtils.scratchModGRuntime( target, right, true );
         }
      }, "%" );
   }

   /**
    * Same shape as subtraction: a fresh instance per call, capturing the parse mark for the
    * runtime copy and the number type for the blueprint multiply.
    */
   public static final GSFunctionI createMultiplication( final CompileObjectMark parseMark_, final BPTypeI numberType_ )
   {
      return new BinSimpleNumber( new FunctionHandler( )
      {
         @Override
         public BPItemI createItem( final BPItemI... args )
         {
            return StandardBPExpressions.createMultiply( args [ 0 ], args [ 1 ], numberType_ );
         }

      }, new SimpleNumberBinaryHandlerI( )
      {

         @Override
         public void doInto( final GRuntimeValue left, final GRuntimeValue right, final GRuntimeValue target )
         {
            // Copy-then-multiply leaves left times right in target, e.g. 4 and 3 give 12, without
            // modifying either input.
            left.copyTo( target, parseMark_ );
            target.multiplyValueFrom( right );
         }
      }, "*" );
   }

   /**
    * The blueprint divide is the only one of these builders that receives both the number type and
    * the parse mark.
    */
   public static final GSFunctionI createDivision( final CompileObjectMark parseMark_, final BPTypeI numberType_ )
   {
      return new BinSimpleNumber( new FunctionHandler( )
      {
         @Override
         public BPItemI createItem( final BPItemI... args )
         {
            return StandardBPExpressions.createDivide( args [ 0 ], args [ 1 ], numberType_, parseMark_ );
         }

      }, new SimpleNumberBinaryHandlerI( )
      {

         @Override
         public void doInto( final GRuntimeValue left, final GRuntimeValue right, final GRuntimeValue target )
         {
            // As in the other arithmetic handlers, left is copied into target so that the in-place
            // division that follows yields left divided by right.
            left.copyTo( target, parseMark_ );
            Debug.finishMeMarker( );
            target.doubleDivideValueFrom( right );
         }
      }, "/" );
   }

   /**
    * Wraps a BooleanOperations constant as a binary script function: its name is the operator
    * symbol, it declares a general execution space, and it requires both operands to have the
    * boolean type.
    */
   public static final class BooleanFunction extends AbstractBinary implements GSFunctionI
   {
      /**
       * The constant decides the symbol, the runtime computation and the blueprint builder;
       * everything else in the class is shared between && and ||.
       */
      private final BooleanOperations operation_;

      public BooleanFunction( final BooleanOperations operation )
      {
         this.operation_ = operation;
      }

      @Override
      public void queryExecutionSpace( final GSExecutionSpaceStateUser spaceUser )
      {
         // Marks the function as general when the execution space is queried; the bitwise function
         // makes the same call.
         spaceUser.setIsGeneral( );
      }

      @Override
      public String getFunctionName()
      {
         return operation_.getGlitterSymbol( );
      }

      @Override
      protected void buildApp( final ExpressionTargetI private_target_, final AppExpressionI left_, final GTypeI private_leftType_,
            final AppExpressionI private_right_, final GTypeI private_rightType_, final ErrorOutput functionError_,
            final GSExecutionEnvironmentI private_executionEnvironment_ ) throws ParsingException
      {
         // Both per-side error outputs alias the function's error output, so in the app form type
         // and parsing errors for either operand are reported at the operator's position.
         final ErrorOutput private_leftError_ = functionError_;
         final ErrorOutput private_rightError_ = functionError_;
         // Type checks run for left then right before either operand is finalized.
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.BOOLEAN_TYPE, private_leftType_, private_leftError_,
               private_executionEnvironment_ );
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.BOOLEAN_TYPE, private_rightType_, private_rightError_,
               private_executionEnvironment_ );
         // The nested tries attribute a failure to one side: an exception from finalizing the left
         // operand reaches the outer catch, while one from the right operand or from installing
         // the node reaches the inner catch. In both cases the exception goes to updateError with
         // that side's error target and is not rethrown here.
         try
         {
            final CompiledAppExpressionI private_left = left_.createAppExpressionFinal( );
            try
            {
               final CompiledAppExpressionI private_right = private_right_.createAppExpressionFinal( );

               // Installs a ScratchBoolean node as the target's app space with the boolean result
               // type.
               private_target_.setAppSpace( new ScratchBoolean( operation_, private_left, private_right ),
                     StandardGTypes.BOOLEAN_TYPE, functionError_ );
            }
            catch ( final ParsingException e )
            {
               e.updateError( private_rightError_ );
            }

         }
         catch ( final ParsingException e )
         {
            e.updateError( private_leftError_ );
         }

      }

      /**
       * Macro form: unlike buildApp, it receives a separate ErrorTarget for each operand, so type
       * and parsing errors point at the offending side.
       */
      @Override
      protected void buildMacro( final ExpressionTargetI private_target_, final MacroExpressionI left_,
            final GTypeI private_leftType_, final ErrorTarget private_leftError_, final MacroExpressionI private_right_,
            final GTypeI private_rightType_, final ErrorTarget private_rightError_, final ErrorOutput functionError_,
            final GSExecutionEnvironmentI private_executionEnvironment_ ) throws ParsingException
      {
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.BOOLEAN_TYPE, private_leftType_, private_leftError_,
               private_executionEnvironment_ );
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.BOOLEAN_TYPE, private_rightType_, private_rightError_,
               private_executionEnvironment_ );
         try
         {
            final CompiledMacroExpressionI private_left = left_.createMacroExpressionFinal( );
            try
            {
               final CompiledMacroExpressionI private_right = private_right_.createMacroExpressionFinal( );

               // The MacroBoolean node shares the same operation constant as the app node, but
               // only this macro path evaluates with short-circuiting.
               private_target_.setMacroSpace( new MacroBoolean( operation_, private_left, private_right ),
                     StandardGTypes.BOOLEAN_TYPE, functionError_ );
            }
            catch ( final ParsingException e )
            {
               e.updateError( private_rightError_ );
            }

         }
         catch ( final ParsingException e )
         {
            e.updateError( private_leftError_ );
         }
      }
   }

   /**
    * Bitwise counterpart of BooleanFunction: the same build flow and error attribution, but both
    * operands must be INT_TYPE, the result is INT_TYPE, and the installed nodes also carry a parse
    * mark.
    */
   public static final class ByteBinaryFunction extends AbstractBinary implements GSFunctionI
   {
      private final ByteBinaryOperations operation_;

      public ByteBinaryFunction( final ByteBinaryOperations operation )
      {
         this.operation_ = operation;
      }

      @Override
      public void queryExecutionSpace( final GSExecutionSpaceStateUser spaceUser )
      {
         spaceUser.setIsGeneral( );
      }

      @Override
      public String getFunctionName()
      {
         return operation_.getGlitterSymbol( );
      }

      @Override
      protected void buildApp( final ExpressionTargetI private_target_, final AppExpressionI left_, final GTypeI private_leftType_,
            final AppExpressionI private_right_, final GTypeI private_rightType_, final ErrorOutput functionError_,
            final GSExecutionEnvironmentI private_executionEnvironment_ ) throws ParsingException
      {
         final ErrorOutput private_leftError_ = functionError_;
         final ErrorOutput private_rightError_ = functionError_;
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.INT_TYPE, private_leftType_, private_leftError_,
               private_executionEnvironment_ );
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.INT_TYPE, private_rightType_, private_rightError_,
               private_executionEnvironment_ );
         try
         {
            final CompiledAppExpressionI private_left = left_.createAppExpressionFinal( );
            try
            {
               final CompiledAppExpressionI private_right = private_right_.createAppExpressionFinal( );

               // A fresh parse mark is created from the function's error output at build time and
               // stored in the node, so the blueprint item built later refers back to the
               // operator.
               private_target_.setAppSpace(
                     new ScratchBinaryByte( operation_, private_left, private_right, functionError_.createParseMark( ) ),
                     StandardGTypes.INT_TYPE, functionError_ );
            }
            catch ( final ParsingException e )
            {
               e.updateError( private_rightError_ );
            }

         }
         catch ( final ParsingException e )
         {
            e.updateError( private_leftError_ );
         }

      }

      @Override
      protected void buildMacro( final ExpressionTargetI private_target_, final MacroExpressionI left_,
            final GTypeI private_leftType_, final ErrorTarget private_leftError_, final MacroExpressionI private_right_,
            final GTypeI private_rightType_, final ErrorTarget private_rightError_, final ErrorOutput functionError_,
            final GSExecutionEnvironmentI private_executionEnvironment_ ) throws ParsingException
      {
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.INT_TYPE, private_leftType_, private_leftError_,
               private_executionEnvironment_ );
         GlitterCompileErrors.checkInvalidTypes( StandardGTypes.INT_TYPE, private_rightType_, private_rightError_,
               private_executionEnvironment_ );
         try
         {
            final CompiledMacroExpressionI private_left = left_.createMacroExpressionFinal( );
            try
            {
               final CompiledMacroExpressionI private_right = private_right_.createMacroExpressionFinal( );

               // The parse mark stored here is attached by setAsInt to every value the node
               // computes.
               private_target_.setMacroSpace(
                     new MacroBinaryByte( operation_, private_left, private_right, functionError_.createParseMark( ) ),
                     StandardGTypes.INT_TYPE, functionError_ );
            }
            catch ( final ParsingException e )
            {
               e.updateError( private_rightError_ );
            }

         }
         catch ( final ParsingException e )
         {
            e.updateError( private_leftError_ );
         }
      }
   }

   /**
    * Macro node for a boolean operator: it is its own compiled form and forwards evaluation to the
    * operation, which leaves the result in temp_.
    */
   private static final class MacroBoolean extends AbstractGeneralExpression implements MacroExpressionI, CompiledMacroExpressionI
   {
      private final CompiledMacroExpressionI left_;
      private final CompiledMacroExpressionI right_;
      private final BooleanOperations operation_;

      public MacroBoolean( final BooleanOperations operation_, final CompiledMacroExpressionI left_,
            final CompiledMacroExpressionI right_ )
      {
         this.operation_ = operation_;
         this.left_ = left_;
         this.right_ = right_;
      }

      @Override
      public void calculateMacroValueInto( final GRuntimeEnvironmentI environment_, final GRuntimeValue temp_ )
      {
         operation_.calculateValue( left_, right_, environment_, temp_ );
      }

      /**
       * Returning this means the node needs no further compile step once built.
       */
      @Override
      public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException
      {
         return this;
      }

   }

   /**
    * Macro node for a bitwise operator; like MacroBoolean, but it also keeps the parse mark the
    * operation attaches to each result.
    */
   private static final class MacroBinaryByte extends AbstractGeneralExpression implements MacroExpressionI, CompiledMacroExpressionI
   {
      private final CompiledMacroExpressionI left_;
      private final CompiledMacroExpressionI right_;
      private final ByteBinaryOperations operation_;
      /**
       * Created from the function's error output when the node is built and passed to setAsInt for
       * every result.
       */
      private final CompileObjectMark parseMark_;

      public MacroBinaryByte( final ByteBinaryOperations operation_, final CompiledMacroExpressionI left_,
            final CompiledMacroExpressionI right_, final CompileObjectMark parseMark_ )
      {
         this.operation_ = operation_;
         this.left_ = left_;
         this.right_ = right_;
         this.parseMark_ = parseMark_;
      }

      @Override
      public void calculateMacroValueInto( final GRuntimeEnvironmentI environment_, final GRuntimeValue temp_ )
      {
         operation_.calculateValue( left_, right_, environment_, temp_, parseMark_ );
      }

      @Override
      public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException
      {
         return this;
      }

   }

   /**
    * App node for a bitwise operator: instead of a runtime value it produces a blueprint item
    * combining the operands' blueprint items.
    */
   private static final class ScratchBinaryByte extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
   {
      private final CompiledAppExpressionI left_;
      private final CompiledAppExpressionI right_;
      private final ByteBinaryOperations operation_;

      /**
       * The same mark is handed to the blueprint builder, so the bitwise item refers back to the
       * operator.
       */
      private final CompileObjectMark parseMark_;

      public ScratchBinaryByte( final ByteBinaryOperations operation_, final CompiledAppExpressionI left_,
            final CompiledAppExpressionI right_, final CompileObjectMark parseMark_ )
      {
         this.operation_ = operation_;
         this.left_ = left_;
         this.right_ = right_;
         this.parseMark_ = parseMark_;
      }

      @Override
      public AppExpressionI getNotted( final GSExecutionEnvironmentI private_glitterExecutionEnvironment_ ) throws ParsingException
      {
         // Negation wraps the node in ScratchNotFunctionExpression rather than building a
         // different operation.
         return new ScratchNotFunctionExpression( this );
      }

      @Override
      public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
      {
         return this;
      }

      @Override
      public BPItemI calculateBlueprintValue( final ExecuteBlueprintGeneralData algorithmConfig_, final AlgorithmCallback callback_ )
            throws AlgorithmHaltedException
      {
         // The left blueprint is built before the right, and both are always built; the operation
         // combines them with the stored parse mark.
         final BPItemI private_leftBlueprint = left_.calculateBlueprintValue( algorithmConfig_, callback_ );
         final BPItemI private_rightBlueprint = right_.calculateBlueprintValue( algorithmConfig_, callback_ );
         return operation_.createBlueprintValue( private_leftBlueprint, private_rightBlueprint, parseMark_ );
      }

   }

   /**
    * App node for && and ||, producing blueprint items rather than runtime values.
    */
   private static final class ScratchBoolean extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
   {
      private final CompiledAppExpressionI left_;
      private final CompiledAppExpressionI right_;
      private final BooleanOperations operation_;

      public ScratchBoolean( final BooleanOperations operation_, final CompiledAppExpressionI left_,
            final CompiledAppExpressionI right_ )
      {
         this.operation_ = operation_;
         this.left_ = left_;
         this.right_ = right_;
      }

      @Override
      public AppExpressionI getNotted( final GSExecutionEnvironmentI private_glitterExecutionEnvironment_ ) throws ParsingException
      {
         return new ScratchNotFunctionExpression( this );
      }

      @Override
      public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
      {
         return this;
      }

      @Override
      public BPItemI calculateBlueprintValue( final ExecuteBlueprintGeneralData algorithmConfig_, final AlgorithmCallback callback_ )
            throws AlgorithmHaltedException
      {
         // Unlike the macro path, both operand blueprints are always built here; any short-circuit
         // behaviour must come from the And or Or item that StandardBPExpressions returns.
         final BPItemI private_leftBlueprint = left_.calculateBlueprintValue( algorithmConfig_, callback_ );
         final BPItemI private_rightBlueprint = right_.calculateBlueprintValue( algorithmConfig_, callback_ );
         return operation_.createBlueprintValue( private_leftBlueprint, private_rightBlueprint );
      }

   }

   /**
    * Shared table of ready operator instances: addition, equality, the two boolean and three
    * bitwise functions, and the comparisons. Subtraction, modulo, multiplication and division are
    * absent because the factory methods above create them with a caller's parse mark. The two AND
    * entries are distinct functions, one named "&&" and one "&", and likewise for OR.
    */
   public static final GSFunctionI [] BINARY_OPERATIONS =
   { BinAddition.INSTANCE, BinEquals.INSTANCE, new BooleanFunction( BooleanOperations.AND ),
            new BooleanFunction( BooleanOperations.OR ), new ByteBinaryFunction( ByteBinaryOperations.AND ),
            new ByteBinaryFunction( ByteBinaryOperations.OR ), new ByteBinaryFunction( ByteBinaryOperations.XOR ),
            BinNotEquals.INSTANCE, BinLessThan.INSTANCE, BinGreaterThan.INSTANCE, BinGreaterThanEquals.INSTANCE,
            BinLessThanEquals.INSTANCE, };
   private CompiledAppExpressionI value_;

   /**
    * Base for functions that may only be statements: converting to a statement returns the object
    * itself, while asking for an expression final form always fails. Subclasses implement the
    * three-argument executeToBlueprint.
    */
   private static abstract class AbstractSimpleStatement extends AbstractAppExpression
         implements AppExpressionI, CompiledAppStatementI
   {
      private final String glitterFunctionName_;

      protected AbstractSimpleStatement( final String glitterFunctionName_ )
      {
         this.glitterFunctionName_ = glitterFunctionName_;
      }

      abstract public void executeToBlueprint( final BPImmediateCommandSetTargetI commandSet_,
            final ExecuteBlueprintGeneralData algorithmConfig_, final AlgorithmCallback callback_ )
            throws AlgorithmHaltedException;

      @Override
      final public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
      {
         return this;
      }

      @Override
      public void executeToBlueprint( final ExecuteBlueprintGeneralData algorithmConfig_, final AlgorithmCallback callback_ )
            throws AlgorithmHaltedException
      {
         // The two-argument entry point fetches the current immediate command set from the config
         // at call time and forwards it, so subclasses always write into whichever set is current
         // when they run.
         executeToBlueprint( algorithmConfig_.getCurrentImmedateCommandSet( ), algorithmConfig_, callback_ );
      }

      @Override
      public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
      {
         // Final, so no subclass can make the statement usable as an expression; the error names
         // the function.
         throw GlitterCompileErrors.createFunctionCannotBeAnExpression( glitterFunctionName_ );

      }

   }

    /*
     * Provides the built-in script functions and statements that the Glitter script compiler binds to
     * calls such as say, think, ask, print, movement, waits and single-argument numeric functions.
     * Parse-stage call objects become compiled statements through convertToCompiledScratchStatement(),
     * and compiled statements later write commands into blueprint data when executeToBlueprint runs.
     * Some statements add to an immediate command set, after first marking it as a general app target.
     * Others write directly to ExecuteBlueprintGeneralData. The compute functions build either a
     * scratch node that defers to a blueprint value or a macro node that computes its result at
     * compile time.
     *
     * Groups the private node classes together with the package-visible function objects; none of them
     * keep state beyond the final fields set in their constructors.
     */

    /**
     * Callback that GetAttributeViaSpriteName uses to turn an evaluated sprite-name blueprint item
     * into the blueprint item for the attribute being read.
     */
    private interface GetViaSpriteNameHandler {
        public BPItemI foormResult(BPItemI spriteName);
    }

    /**
     * Compiled form of the one-argument say. It goes through the immediate command set instead of
     * the blueprint data used by the timed version.
     */
    private static final class CompiledSaySimple extends AbstractSimpleStatement implements CompiledAppStatementI {
        private final CompiledAppExpressionI text_;

        private CompiledSaySimple(CompiledAppExpressionI text) {
            super("say");
            text_=text;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException{
            // The text is evaluated before the command set is touched; an AlgorithmHaltedException
            // here leaves the command set unchanged.
            BPItemI textValue=text_.calculateBlueprintValue(environment,callback);
            // The command set is switched to a general app target with no source mark before the
            // say command is appended; movement and heading calls follow the same two-step
            // pattern.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSaySimple(textValue);
        }

    }

    /**
     * Compiled timed say or think. A single class serves both, with isThink_ choosing which data
     * method receives the values.
     */
    private static final class CompiledSayThinkWithDuration extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI text_;
        private final CompiledAppExpressionI duration_;
        private final boolean isThink_;

        private CompiledSayThinkWithDuration(CompiledAppExpressionI text, CompiledAppExpressionI duration, boolean isThink) {
            // The name passed up is used only in the error raised when the call is used as an
            // expression.
            super(isThink?"think":"say");
            text_=text;
            duration_=duration;
            isThink_=isThink;
        }


        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback) throws AlgorithmHaltedException{
            // Text is evaluated before duration, so any side effects or halts from the text
            // expression happen first.
            BPItemI textValue=text_.calculateBlueprintValue(data, callback);
            BPItemI durationValue=duration_.calculateBlueprintValue(data,callback);
            // Only this flag separates think from say; both receive the same pair of evaluated
            // values.
            if (isThink_)
                data.addThinkNormal(textValue,durationValue);
            else
                data.addSayNormal(textValue,durationValue);
        }

    }

    /**
     * Compiled ask statement, which adds a normal ask to the blueprint data using the evaluated
     * prompt text.
     */
    private static final class CompiledAsk extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI text_;

        private CompiledAsk(CompiledAppExpressionI text) {
            super("ask");
            text_=text;
        }

        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback callback) throws AlgorithmHaltedException  {
            BPItemI textValue=text_.calculateBlueprintValue(data, callback);
            data.addAskNormal(textValue);
        }

    }

    /**
     * Script function for one-argument numeric operations that produce a double. Its name and
     * calculation come from the wrapped ComputeFunctionType.
     */
    static final class ComputeFunction extends AbstractGeneralGSFunction implements GSFunctionI {
        final ComputeFunctionType function_;

        public ComputeFunction(ComputeFunctionType function) {
            function_=function;
        }

        @Override
        public String getFunctionName() {
            return function_.getGlitterFunctionName();
        }

        /**
         * Asks for the argument "value" at position 0. The callback that receives the argument
         * sets the target to either a scratch node or a macro node, depending on which kind of
         * compiled expression the argument turns out to be.
         */
        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            arguments.requestArgument("value", 0, new ArgumentAcceptTarget() {

                @Override
                public void acceptValue(CompiledAppExpressionI value) {
                    // The parse mark is read from functionError when the argument is accepted. It
                    // is kept on the node so later value creation can report errors against this
                    // call.
                    target.setAppSpace(new ComputeCallScratch(function_, value, functionError.getMarkForCurrentItem()), StandardGTypes.DOUBLE_TYPE, functionError);
                }

                @Override
                public void acceptValue(CompiledMacroExpressionI value) {
                    // A macro argument produces a macro node, so the function can be applied to a
                    // concrete runtime value instead of being deferred into the blueprint.
                    target.setMacroSpace(new ComputeCallMacro(function_, value, functionError.getMarkForCurrentItem()), StandardGTypes.DOUBLE_TYPE, functionError);
                }

            }, true, environment);
        }
    }

    /**
     * Shared base for the compute functions. It reports that they may be used in a general
     * execution space.
     */
    abstract static class AbstractGeneralGSFunction implements GSFunctionI {

        @Override
        public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
            spaceUser.setIsGeneral();
        }

    }

    /**
     * Integer counterpart of ComputeFunction. The argument handling is the same, but the macro
     * form stores its result as an int.
     */
    static final class IntComputeFunction extends AbstractGeneralGSFunction implements GSFunctionI {
        final IntComputeFunctionType function_;

        public IntComputeFunction(IntComputeFunctionType function) {
            function_=function;
        }

        @Override
        public String getFunctionName() {
            return function_.getGlitterFunctionName();
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            arguments.requestArgument("value", 0, new ArgumentAcceptTarget() {

                @Override
                public void acceptValue(CompiledAppExpressionI value) {
                    target.setAppSpace(new IntComputeCallScratch(function_, value, functionError.getMarkForCurrentItem()), StandardGTypes.INT_TYPE, functionError);
                }

                @Override
                public void acceptValue(CompiledMacroExpressionI value) {
                    target.setMacroSpace(new IntComputeCallMacro(function_, value, functionError.getMarkForCurrentItem()), StandardGTypes.INT_TYPE, functionError);
                }

            }, true, environment);
        }
    }

    /**
     * Scratch form of a compute call. The parse node is also its compiled expression, and
     * evaluation delegates value creation to the function type.
     */
    static final class ComputeCallScratch extends AbstractGeneralExpression implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI value_;
        private final ComputeFunctionType function_;
        private final CompileObjectMark parseMark_;

        ComputeCallScratch(ComputeFunctionType func, CompiledAppExpressionI value, CompileObjectMark parseMark) {
            function_=func;
            value_=value;
            parseMark_=parseMark;
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            BPItemI value=value_.calculateBlueprintValue(environment,callback);
            return function_.createBlueprintValue(value,parseMark_);
        }

    }

    /**
     * Macro form of a compute call. It computes the double result directly into the caller's
     * runtime value.
     */
    static final class ComputeCallMacro extends AbstractGeneralCompiledMacroExpression implements MacroExpressionI, CompiledMacroExpressionI {
        private final CompiledMacroExpressionI value_;
        private final CompileObjectMark opParseMark_;
        private final ComputeFunctionType function_;

        ComputeCallMacro(ComputeFunctionType function, CompiledMacroExpressionI value, CompileObjectMark opParseMark) {
            function_=function;
            value_ = value;
            opParseMark_ = opParseMark;
        }

        @Override
        public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
            value_.calculateMacroValueInto(environment, target);
            target.setAsDouble(function_.doFunction(target.getDoubleValue()), opParseMark_);
        }

        @Override
        public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
            return this;
        }
    }

    /**
     * Scratch form of an integer compute call, identical in flow to ComputeCallScratch except for
     * the function type it delegates to.
     */
    static final class IntComputeCallScratch extends AbstractGeneralCompiledAppExpression implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI value_;
        private final IntComputeFunctionType function_;
        private final CompileObjectMark opParseMark_;

        IntComputeCallScratch(IntComputeFunctionType func, CompiledAppExpressionI value, CompileObjectMark opParseMark) {
            function_=func;
            value_=value;
            opParseMark_ = opParseMark;
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            BPItemI value=value_.calculateBlueprintValue(environment,callback);
            return function_.createBlueprintValue(value,opParseMark_);
        }

    }

    static final class IntComputeCallMacro extends AbstractGeneralCompiledMacroExpression implements MacroExpressionI, CompiledMacroExpressionI {
        private final CompiledMacroExpressionI value_;
        private final CompileObjectMark opParseMark_;
        private final IntComputeFunctionType function_;

        IntComputeCallMacro(IntComputeFunctionType function, CompiledMacroExpressionI value, CompileObjectMark opParseMark) {
            function_=function;
            value_ = value;
            opParseMark_ = opParseMark;
        }

        @Override
        public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
            value_.calculateMacroValueInto(environment, target);
            target.setAsInt(function_.doFunction(target.getDoubleValue()), opParseMark_);
        }

        @Override
        public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
            return this;
        }
    }

    /**
     * Parse-stage node for say or think with a duration. Each conversion builds a new
     * CompiledSayThinkWithDuration from the same text, duration and flag. The duration was
     * already checked against DOUBLE_TYPE in buildUsage.
     */
    private static final class SayThinkWithDurationCall extends AbstractGeneralExpression implements AppExpressionI {
        private final CompiledAppExpressionI text_;
        private final CompiledAppExpressionI duration_;
        private final boolean isThink_;

        private SayThinkWithDurationCall(CompiledAppExpressionI text, CompiledAppExpressionI duration, boolean isThink) {
            text_=text;
            duration_=duration;
            isThink_=isThink;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return new CompiledSayThinkWithDuration(text_,duration_,isThink_);
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            // The error names think or say to match the flag, so the message refers to the call as
            // it was written.
            throw GlitterCompileErrors.createFunctionCannotBeAnExpression(isThink_?"think":"say");
        }
    }

    /**
     * Print statement with any number of arguments. The flag selects between the line-print
     * command and the ordinary print command.
     */
    private static final class PrintScratchCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI[] compiledValues_;
        private final boolean commandLinePrint_;

        public PrintScratchCall(CompiledAppExpressionI[] compiledValues, boolean commandLinePrint) {
            super("print");
            compiledValues_=compiledValues;
            commandLinePrint_=commandLinePrint;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Every argument is evaluated in order into an array of the same length before any
            // command is added. With zero arguments, an empty array is passed on.
            BPItemI[] valuesAccess=new BPItemI[compiledValues_.length];
            for (int i=0;i<compiledValues_.length;i++)
                valuesAccess[i]=compiledValues_[i].calculateBlueprintValue(environment,callback);
            // The immediate command set is used here without first calling setAsGeneralAppTarget,
            // unlike the say, forward and heading statements.
            if (commandLinePrint_)
                commandSet.addLPrint(valuesAccess);
            else
                commandSet.addPrint(valuesAccess);
        }

    }

    /**
     * Wait statement whose single argument is a condition. The evaluated item goes to
     * addWaitUntil.
     */
    private static final class WaitUntilCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI conditional_;

        private WaitUntilCall(CompiledAppExpressionI conditional) {
            super("waitUntil");
            conditional_=conditional;
        }


        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException{
            BPItemI conditionValue=conditional_.calculateBlueprintValue(data, algorithmCallback);
            data.addWaitUntil(conditionValue);
        }

    }

    /**
     * Heading statement that evaluates an angle and appends a set-heading command to the general
     * app target.
     */
    private static final class SetHeadingCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI angle_;

        private SetHeadingCall(CompiledAppExpressionI angle) {
            super("setHeading");
            angle_=angle;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException{
            BPItemI angleValue=angle_.calculateBlueprintValue(environment,callback);
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetHeading(angleValue);
        }

    }

    /**
     * Sets the angle through addSetAngle on the general app target. It otherwise follows the same
     * steps as SetHeadingCall.
     */
    private static final class SetAngleCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI angle_;

        private SetAngleCall(CompiledAppExpressionI angle) {
            super("setHeading");
            angle_=angle;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException{
            BPItemI angleValue=angle_.calculateBlueprintValue(environment,callback);
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetAngle(angleValue);
        }

    }

    /**
     * Base for value-only nodes whose parse object is already the compiled expression, so
     * finalising returns the object itself.
     */
    private abstract static class AbstractSimpleAppExpression extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {

        @Override
        public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            return this;
        }

    }

    /**
     * Reads a sprite attribute by evaluating the sprite-name expression and passing the result to
     * the supplied handler. Which attribute is read depends entirely on that handler.
     */
    private static final class GetAttributeViaSpriteName extends AbstractSimpleAppExpression implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI spriteName_;
        private final GetViaSpriteNameHandler handler_;
        private final String variableName_;

        public GetAttributeViaSpriteName(String variableName, CompiledAppExpressionI spriteName, GetViaSpriteNameHandler handler) {
            variableName_=variableName;
            handler_=handler;
            spriteName_=spriteName;
        }


        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            BPItemI nameValue=spriteName_.calculateBlueprintValue(environment, callback);
            return handler_.foormResult(nameValue);
        }

        /**
         * As a value-only node it always raises a compile error when used as a statement.
         */
        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            throw GlitterCompileErrors.createVariableCannotBeAStatement(variableName_);
        }

    }

    /**
     * Reads a named variable from a sprite chosen by name, with both names given as expressions.
     * Each has its own parse mark for error reporting.
     */
    private static final class GetGeneralVariableViaSpriteName extends AbstractSimpleAppExpression implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI spriteName_;
        private final CompileObjectMark spriteNameParseInfo_;
        private final CompiledAppExpressionI variableName_;
        private final CompileObjectMark variableNameParseInfo_;

        public GetGeneralVariableViaSpriteName(CompiledAppExpressionI spriteName,CompileObjectMark spriteNameParseInfo, CompiledAppExpressionI variableName,CompileObjectMark variableNameParseInfo) {
            variableName_=variableName;
            spriteName_=spriteName;
            variableNameParseInfo_=variableNameParseInfo;
            spriteNameParseInfo_=spriteNameParseInfo;
        }


        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            BPItemI variableNameValue=variableName_.calculateBlueprintValue(environment, callback);
            BPItemI spriteNameValue=spriteName_.calculateBlueprintValue(environment, callback);
            // The lookup is not done here. A blueprint expression is returned that carries both
            // evaluated names and their marks, so the lookup happens when that expression is
            // evaluated.
            return new StandardBPExpressions.GetGeneralVariableFromSpriteViaName(spriteNameValue,spriteNameParseInfo_,variableNameValue,variableNameParseInfo_);
        }

        /**
         * Using this lookup as a standalone statement is always a compile error.
         */
        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("getVariable");
        }

    }

    /*
     * Builds the compile-time objects behind the script language's built-in sprite functions and
     * sprite attribute lookups, and turns them into blueprint items or commands when the script is
     * executed to a blueprint. Value-producing calls extend AbstractAppExpression, reject use as a
     * statement and return themselves from createAppExpressionFinal. They build their BPItemI in
     * calculateBlueprintValue, first evaluating any argument expressions and then wrapping the results
     * in a StandardBPExpressions node. Statement calls extend AbstractSimpleStatement; in
     * executeToBlueprint each evaluates its single argument and appends one command to the command
     * set's general app target. FindSpriteAppCall is never a value by itself: it only receives member
     * accesses on a sprite looked up by a name expression.
     *
     * Holder for the function call objects; it has no instance state, and every nested call class
     * keeps only the compiled argument expressions and parse marks handed to its constructor.
     */

    /**
     * Stands for a sprite found by a name expression, and is usable only as the target of
     * `.method(...)` or `.attribute`. Each access produces a new app-space expression that carries
     * name_ forward, so the name is evaluated only when that expression is later turned into a
     * blueprint value.
     */
    static final class FindSpriteAppCall extends AbstractNormalExpression
            implements AppExpressionI {
        /**
         * Compiled expression yielding the sprite's name; it is shared unchanged with every
         * attribute or variable lookup built from this object.
         */
        private final CompiledAppExpressionI name_;
        /**
         * Source position of the name expression, passed to GetGeneralVariableViaSpriteName so
         * errors about the name can point at it.
         */
        private final CompileObjectMark nameParseMark_;

        FindSpriteAppCall(CompiledAppExpressionI name,
                CompileObjectMark nameParseMark) {
            name_ = name;
            nameParseMark_ = nameParseMark;
        }

        @Override
        public void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget,
                String functionName,
                FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
                boolean useMacroVersionIfAvailable, GTypeI expressionResultType,
                GSExecutionEnvironmentI environment) throws ParsingException {
            // getVariable takes exactly one argument, "name" at position 0. The argument is
            // requested first, then any extra argument is rejected, so `getVariable("a", 2)` fails
            // with the count error. The argument is type-checked (and corrected where possible) to
            // a string. The result gets the dynamic type rather than a fixed one, because the
            // looked-up variable's type is not known here.
            if (functionName.equals("getVariable")) {
                FunctionArgumentValueAccessI.AppAccess nameArgument = arguments.requestScratchArgument(
                        "name",
                        0, environment);
                arguments.checkArgumentsAtMostCount(1);

                methodCallTarget.setAppSpace(new GetGeneralVariableViaSpriteName(
                        name_, nameParseMark_,
                        nameArgument.getCompiledCheckTypeAndCorrect(
                                StandardGTypes.STRING_TYPE, environment),
                        nameArgument.getError().createParseMark()),
                        StandardGTypes.SCRATCH_DYNAMIC, functionError);
            } else if (functionName.equals("clone")) {
                Thread.dumpStack();
                throw GlitterCompileErrors.createInstanceMethodNotFound(
                                functionName);
            } else {
                // Any method name other than getVariable ends compilation of this access with an
                // instance-method-not-found error carrying that name.
                throw GlitterCompileErrors.createInstanceMethodNotFound(
                        functionName);
            }
        }

        @Override
        public void useAsInstanceVariableAccess(String variableName,
                ExpressionTargetI resultUser,
                ExpressionCompileEnvironmentI compileEnvironment,
                ErrorOutput usageError, GTypeI expressionResultType,
                boolean useMacroVersionIfAvailable,
                GSExecutionEnvironmentI executionEnvironment)
                throws ParsingException {
            // One parse mark taken from the usage site is captured by every lambda below, so the
            // blueprint expressions they build later report errors at the `.attribute` use rather
            // than at the sprite name.
            CompileObjectMark parseMark = usageError.createParseMark();

            // Each supported attribute follows the same pattern: a GetAttributeViaSpriteName gets
            // the attribute label, the name expression and a factory lambda that builds the
            // StandardBPExpressions lookup from the name. The value is registered with the
            // attribute's script type: double for spriteX, spriteY, direction and size, int for
            // costumeIndex, and string for costumeName.
            if (variableName.equals("spriteX")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "spriteX", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectSpriteXBySpriteName(name,
                                            parseMark);
                        }), StandardGTypes.DOUBLE_TYPE, usageError);
            } else if (variableName.equals("spriteY")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "spriteY", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectSpriteYBySpriteName(name,
                                            parseMark);
                        }), StandardGTypes.DOUBLE_TYPE, usageError);
            } else if (variableName.equals("costumeIndex")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "costumeIndex", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectCostumeIndexOfSpriteBySpriteName(
                                            name, 1, parseMark);
                        }), StandardGTypes.INT_TYPE, usageError);
            } else if (variableName.equals("costumeName")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "costumeName", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectCostumeNameBySpriteName(name,
                                            parseMark);
                        }), StandardGTypes.STRING_TYPE, usageError);
            } else if (variableName.equals("direction")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "direction", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectHeadingBySpriteName(name,
                                            parseMark);
                        }), StandardGTypes.DOUBLE_TYPE, usageError);
            } else if (variableName.equals("size")) {
                resultUser.setAppSpace(new GetAttributeViaSpriteName(
                        "size", name_, (name) -> {
                            return StandardBPExpressions
                                    .createGetObjectSizeBySpriteName(name,
                                            parseMark);
                        }), StandardGTypes.DOUBLE_TYPE, usageError);
            } else {
                // Attribute names are matched exactly and case-sensitively; anything unlisted,
                // such as "spritex", raises an instance-variable-not-found error.
                throw GlitterCompileErrors
                        .createInstanceVariableNotFound(variableName);
            }
        }

        /**
         * The found sprite has no value of its own, so using it directly as an expression, for
         * example assigning it to a variable, is a compile error.
         */
        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            throw GlitterCompileErrors.createExpressionNotDirectAccess();
        }
    }

    /**
     * Statement that switches the current sprite's costume by name. The name is evaluated when the
     * statement is executed to a blueprint, not when it is compiled.
     */
    private static final class SetCostumeCall extends AbstractSimpleStatement
            implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI name_;
        /**
         * Parse mark forwarded to the set-costume command so that failures at blueprint time point
         * at the value argument.
         */
        private final CompileObjectMark valueMark_;

        private SetCostumeCall(CompiledAppExpressionI name, CompileObjectMark valueMark) {
            super("setCostume");
            name_ = name;
            valueMark_ = valueMark;
        }

        @Override
        public void executeToBlueprint(
                BPImmediateCommandSetTargetI commandSet,
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The name must be evaluated before the command is added, because addSetCostumeByName
            // takes the finished BPItemI. The callback is passed through so a halted algorithm can
            // stop evaluation with AlgorithmHaltedException.
            BPItemI nameValue = name_.calculateBlueprintValue(environment, callback);
            // The general-target switch is given NULL_MARK because the only source position this
            // statement keeps belongs to the value argument, and that mark goes to the command
            // itself.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
                    .addSetCostumeByName(nameValue, valueMark_);
        }
    }

    /**
     * Same structure as SetCostumeCall, except the command it emits is addSetBackdropByName.
     */
    private static final class SetBackdropCall extends AbstractSimpleStatement
            implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI name_;
        private final CompileObjectMark valueMark_;

        private SetBackdropCall(CompiledAppExpressionI name,
                CompileObjectMark valueMark) {
            super("setBackdrop");
            name_ = name;
            valueMark_ = valueMark;
        }

        @Override
        public void executeToBlueprint(
                BPImmediateCommandSetTargetI commandSet,
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Evaluated first so that the backdrop command receives a finished blueprint value.
            BPItemI nameValue = name_.calculateBlueprintValue(environment, callback);
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
                    .addSetBackdropByName(nameValue, valueMark_);
        }
    }

    /**
     * Statement that sets the sprite's size to an absolute value. ChangeSizeCall emits
     * addAddToSize with the same kind of argument instead.
     */
    private static final class SetSizeCall extends AbstractSimpleStatement
            implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI size_;

        private SetSizeCall(CompiledAppExpressionI size) {
            super("setSize");
            size_ = size;
        }

        @Override
        public void executeToBlueprint(
                BPImmediateCommandSetTargetI commandSet,
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The size expression is evaluated at execution time, so expressions whose value
            // changes between runs give different blueprint values.
            BPItemI sizeValue = size_.calculateBlueprintValue(environment, callback);
            // No parse mark is kept for the size argument, so neither the target switch nor
            // addSetSize receives a source position.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetSize(
                    sizeValue);
        }
    }

    /**
     * Zero-argument function whose blueprint value is a fixed, prebuilt BPItemI. Because it holds
     * no per-call state, a single instance per function is shared by every use. The result never
     * depends on the environment or the callback.
     */
    private static final class SimpleCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        /**
         * Used only in the error message when the call is written as a statement.
         */
        private final String functionName_;
        private final BPItemI expression_;

        public SimpleCall(String functionName, BPItemI expression) {
            functionName_ = functionName;
            expression_ = expression;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(functionName_);
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Returns the same shared BPItemI object on every evaluation instead of a copy.
            return expression_;
        }
    }

    /**
     * Prebuilt shared call objects, one per zero-argument built-in. The string in each is the name
     * reported if that call is used as a statement.
     * Each shared SimpleCall pairs a script-level name with a fixed blueprint expression. The
     * matching GSFunctionI constants below hand that same instance to every target instead of
     * building a new one.
     */
    private static final SimpleCall GET_SIZE_CALL = new SimpleCall(
            "getSize",
            StandardBPExpressions.SPRITE_SIZE);

    private static final SimpleCall GET_VOLUME_CALL = new SimpleCall(
            "getVolume",
            StandardBPExpressions.GET_VOLUME);

    private static final SimpleCall GET_CURRENT_DAY_OF_WEEK_CALL = new SimpleCall(
            "currentDay",
            StandardBPExpressions.CURRENT_DAY_OF_WEEK);

    private static final SimpleCall GET_CURRENT_DATE_CALL = new SimpleCall(
            "currentDate",
            StandardBPExpressions.CURRENT_DATE);

    private static final SimpleCall GET_CURRENT_YEAR_CALL = new SimpleCall(
            "currentYear",
            StandardBPExpressions.CURRENT_YEAR);

    private static final SimpleCall GET_CURRENT_MONTH_CALL = new SimpleCall(
            "currentMonth",
            StandardBPExpressions.CURRENT_MONTH);

    private static final SimpleCall GET_CURRENT_HOUR_CALL = new SimpleCall(
            "currentHour",
            StandardBPExpressions.CURRENT_HOUR);

    private static final SimpleCall GET_CURRENT_MINUTE_CALL = new SimpleCall(
            "currentMinute",
            StandardBPExpressions.CURRENT_MINUTE);

    private static final SimpleCall GET_CURRENT_SECOND_CALL = new SimpleCall(
            "currentSecond",
            StandardBPExpressions.CURRENT_SECOND);

    /**
     * Statement that changes size relative to the current size, as opposed to SetSizeCall's
     * absolute set. The amount is evaluated first and then passed to addAddToSize.
     */
    private static final class ChangeSizeCall extends AbstractSimpleStatement
            implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI size_;

        private ChangeSizeCall(CompiledAppExpressionI size) {
            super("changeSize");
            size_ = size;
        }

        @Override
        public void executeToBlueprint(
                BPImmediateCommandSetTargetI commandSet,
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Evaluated before the command is appended so the command holds a concrete BPItemI.
            BPItemI sizeValue = size_.calculateBlueprintValue(environment, callback);
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
                    .addAddToSize(sizeValue);
        }
    }

    /**
     * Stateless query on the current sprite's visibility; the shared INSTANCE always yields
     * IS_SHOWN.
     */
    private static final class IsShownCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        public static final IsShownCall INSTANCE = new IsShownCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "isShown");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            return StandardBPExpressions.IS_SHOWN;
        }
    }

    /**
     * Form of touching used when the target sprite is given by a name expression. The name is
     * evaluated into a blueprint value, and parseInfo_ travels with it so that a bad name can be
     * reported at its source.
     */
    static final class TouchingSpriteByNameCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI targetSpriteExpression_;
        private final CompileObjectMark parseInfo_;

        /**
         * Package-private, so callers elsewhere in this package choose between this and
         * TouchingSpriteCall depending on how the target was written.
         */
        TouchingSpriteByNameCall(CompiledAppExpressionI targetSpriteExpression,
                CompileObjectMark parseInfo) {
            targetSpriteExpression_ = targetSpriteExpression;
            parseInfo_ = parseInfo;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touching");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The target name is evaluated before the TouchingSpriteByName node is built, so any
            // halt raised during evaluation stops construction of the node.
            return new StandardBPExpressions.TouchingSpriteByName(
                    targetSpriteExpression_.calculateBlueprintValue(environment,
                            callback), parseInfo_);
        }
    }

    /**
     * Form of touching used when the target is a sprite access expression. The test itself is
     * built by that expression, not by StandardBPExpressions here.
     */
    static final class TouchingSpriteCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final SpriteAccessExpressionI targetSpriteExpression_;

        TouchingSpriteCall(SpriteAccessExpressionI targetSpriteExpression) {
            targetSpriteExpression_ = targetSpriteExpression;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touching");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Only the environment is passed on. The callback is not forwarded, so
            // createIsTouching cannot receive it.
            return targetSpriteExpression_.createIsTouching(environment);
        }
    }

    /**
     * Touching test against a point. Both coordinates are arbitrary expressions evaluated at
     * blueprint time.
     */
    private static final class TouchingPointCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI xExpression_;
        private final CompiledAppExpressionI yExpression_;
        private final CompileObjectMark parseMark_;

        private TouchingPointCall(CompiledAppExpressionI xExpression,
                CompiledAppExpressionI yExpression, CompileObjectMark parseMark) {
            xExpression_ = xExpression;
            yExpression_ = yExpression;
            parseMark_ = parseMark;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            // Both touching-point and touching-colour calls produce values only, so using them as
            // statements is rejected with the function's script name.
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touchingPoint");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // x is evaluated before y. If x halts, y is never evaluated; any side effects of
            // evaluation happen in that order.
            BPItemI xValue = xExpression_.calculateBlueprintValue(environment, callback);
            BPItemI yValue = yExpression_.calculateBlueprintValue(environment, callback);

            return new StandardBPExpressions.TouchingPoint(xValue, yValue,
                    parseMark_);
        }
    }

    /**
     * touchingColor variant for a colour given as a string value. It reports the same script name
     * as TouchingColourIntValueCall, which takes an integer colour instead; which one is built is
     * decided by its package-level caller.
     */
    static final class TouchingColourStringValueCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI targetColourExpression_;
        private final CompileObjectMark parseMark_;

        TouchingColourStringValueCall(CompiledAppExpressionI targetColourExpression,
                CompileObjectMark parseMark) {
            targetColourExpression_ = targetColourExpression;
            parseMark_ = parseMark;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touchingColor");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The colour expression is evaluated each time and wrapped together with parseMark_,
            // so that errors raised later about the colour value point at the argument.
            BPItemI colourValue = targetColourExpression_.calculateBlueprintValue(
                    environment, callback);

            return new StandardBPExpressions.TouchingColourStringValue(colourValue,
                    parseMark_);
        }
    }

    /**
     * touchingColor variant for an integer colour value. Apart from the StandardBPExpressions node
     * it builds, it is identical to the string variant.
     */
    static final class TouchingColourIntValueCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI targetColourExpression_;
        private final CompileObjectMark parseMark_;

        TouchingColourIntValueCall(CompiledAppExpressionI targetColourExpression,
                CompileObjectMark parseMark) {
            targetColourExpression_ = targetColourExpression;
            parseMark_ = parseMark;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touchingColor");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The integer colour is evaluated first, then wrapped in a new TouchingColourIntValue
            // node along with the parse mark.
            BPItemI colourValue = targetColourExpression_.calculateBlueprintValue(
                    environment, callback);

            return new StandardBPExpressions.TouchingColourIntValue(colourValue,
                    parseMark_);
        }
    }

    /**
     * Tests whether one colour on the sprite touches another colour. Argument order matters: the
     * first is the sprite's own colour, the second is the colour it must touch.
     */
    private static final class ColourTouchingColourCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI myColourExpression_;
        private final CompiledAppExpressionI otherColourExpression_;
        private final CompileObjectMark parseMark_;

        private ColourTouchingColourCall(CompiledAppExpressionI myColourExpression,
                CompiledAppExpressionI otherColourExpression, CompileObjectMark parseMark) {
            myColourExpression_ = myColourExpression;
            otherColourExpression_ = otherColourExpression;
            parseMark_ = parseMark;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "colorTouchingColor");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The own colour is evaluated before the other colour, matching the order in which
            // they are passed to ColourTouchingColour.
            BPItemI myColourValue = myColourExpression_.calculateBlueprintValue(
                    environment, callback);
            BPItemI otherColourValue = otherColourExpression_.calculateBlueprintValue(
                    environment, callback);

            return new StandardBPExpressions.ColourTouchingColour(myColourValue,
                    otherColourValue, parseMark_);
        }
    }

    /**
     * Distance from the current sprite to a sprite access expression. As with TouchingSpriteCall,
     * the target expression builds the blueprint item and only the environment is passed to it.
     */
    static final class DistanceToSpriteCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final SpriteAccessExpressionI targetSpriteExpression_;

        DistanceToSpriteCall(SpriteAccessExpressionI targetSpriteExpression) {
            targetSpriteExpression_ = targetSpriteExpression;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "distanceTo");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal()
                throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(
                ExecuteBlueprintGeneralData environment,
                AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Built afresh on every evaluation by the target expression; the callback is not
            // forwarded.
            return targetSpriteExpression_.createDistanceTo(environment);
        }
    }

/*
 * Turns built-in script calls for sound, motion, randomness, maths and runtime queries into
 * blueprint items and blueprint commands. Each nested class is a node that works as its own
 * compiled form. Expression nodes return themselves from createAppExpressionFinal and throw a
 * compile error naming the function from convertToCompiledScratchStatement, and statement nodes do
 * the reverse. During blueprint execution a node first evaluates its argument expressions with
 * calculateBlueprintValue against the shared ExecuteBlueprintGeneralData, in argument order. It
 * then returns a StandardBPExpressions item, or records a command on that data or on an immediate
 * command set. Calls with no arguments are singletons that return one shared constant item.
 *
 * Holds only the nested node classes and keeps no state of its own.
 */

/**
 * Base for statements that write their command through ExecuteBlueprintGeneralData rather than
 * through a command set passed in by the caller. Each subclass is its own compiled statement and
 * cannot be used as a value. Subclasses supply executeToBlueprint.
 */
static private abstract class SimpleNonImmediateStatement extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppStatementI
{
  /**
   * Used only in the misuse error from createAppExpressionFinal and plays no part in execution.
   */
  private final String glitterFunctionName_;
  
  protected SimpleNonImmediateStatement(String glitterFunctionName)
  {
    glitterFunctionName_ = glitterFunctionName;
  }

  
  /**
   * Returns the node itself because it already implements CompiledAppStatementI, so no separate
   * compiled object is built. It is final so that no subclass can change this.
   */
  @Override
  public final CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    return this;
  }

  /**
   * Always throws, so putting a statement-only call such as playSound inside an expression fails
   * at compile time with this function's name in the error.
   */
  @Override
  public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAnExpression(glitterFunctionName_);
  }
}

/////////////////////////////////////////////////////////////////////
////////////////      CUSTOM CALLS
/////////////////////////////////////////////////////////////////////

static final class AppPlaySoundAndWaitWithStringCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  /**
   * Expression that yields the sound's name. It is evaluated on every executeToBlueprint call, not
   * once when the node is built.
   */
  private final CompiledAppExpressionI targetSoundNameExpression_;
  /**
   * Source position of the script call, handed on to the command this node records.
   */
  private final CompileObjectMark parseMark_;
  
  /**
   * The name "playSoundAndWait" only appears in the misuse error.
   */
  AppPlaySoundAndWaitWithStringCall(CompiledAppExpressionI targetSoundNameExpression, CompileObjectMark parseMark)
  {
    super("playSoundAndWait");
    targetSoundNameExpression_ = targetSoundNameExpression;
    parseMark_ = parseMark;
  }
  
  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the name before anything is recorded, so a halt raised while evaluating it leaves
    // data without a new command.
    BPItemI nameValue = targetSoundNameExpression_.calculateBlueprintValue(data, algorithmCallback);
    // Unlike the non-waiting variant, this goes straight to data and does not go through the
    // current immediate command set.
    data.addPlaySoundAndWaitString(nameValue, parseMark_);
  }
}

/**
 * Non-waiting counterpart of AppPlaySoundAndWaitWithStringCall that takes the sound as a name
 * expression.
 */
static final class AppPlaySoundWithStringCall extends SimpleNonImmediateStatement
  implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI targetSoundNameExpression_;
  private final CompileObjectMark parseMark_;
  
  AppPlaySoundWithStringCall(CompiledAppExpressionI targetSoundNameExpression, CompileObjectMark parseMark)
  {
    super("playSound");

    targetSoundNameExpression_ = targetSoundNameExpression;
    parseMark_ = parseMark;
  }
  
  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    BPItemI nameValue = targetSoundNameExpression_.calculateBlueprintValue(data, algorithmCallback);
    // Marks the current immediate command set as a general app target with this call's mark, then
    // adds the play command to the object that setAsGeneralAppTarget returns. The add must follow
    // the marking because it is called on that call's result.
    data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark_).addPlaySoundString(nameValue, parseMark_);
  }
}

/**
 * Variant that takes a sound access expression instead of a name string and leaves it to that
 * expression to emit the play-and-wait command.
 */
public static final class PlaySoundAndWaitCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  private final SoundAccessExpressionI soundExpression_;
  private final CompileObjectMark parseMark_;
  
  public PlaySoundAndWaitCall(SoundAccessExpressionI soundExpression, CompileObjectMark parseMark)
  {
    super("playSoundAndWait");
    soundExpression_ = soundExpression;
    parseMark_ = parseMark;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates nothing here; the sound expression receives data and the mark and builds the
    // command itself.
    soundExpression_.createPlayAndWaitSound(data, parseMark_);
  }
}

/**
 * Non-waiting counterpart of PlaySoundAndWaitCall, also driven entirely by its sound access
 * expression.
 */
public static final class PlaySoundCall extends SimpleNonImmediateStatement 
  implements AppExpressionI, CompiledAppStatementI
{
  private final SoundAccessExpressionI soundExpression_;
  private final CompileObjectMark parseMark_;
  
  public PlaySoundCall(SoundAccessExpressionI soundExpression, CompileObjectMark parseMark)
  {
    super("playSound");
    soundExpression_ = soundExpression;
    parseMark_ = parseMark;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Delegates fully, whereas AppPlaySoundWithStringCall routes through the current immediate
    // command set itself.
    soundExpression_.createPlaySound(data, parseMark_);
  }
}

/**
 * Expression node for the distance to a sprite given by a name expression. It accepts use only as
 * a value.
 */
static final class DistanceToSpriteCallWithString extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI targetSpriteNameExpression_;
  private final CompileObjectMark parseMark_;
  
  DistanceToSpriteCallWithString(CompiledAppExpressionI targetSpriteNameExpression, CompileObjectMark parseMark)
  {
    targetSpriteNameExpression_ = targetSpriteNameExpression;
    parseMark_ = parseMark;
  }

  /**
   * Always throws, because this call only produces a value. The error names it "distanceTo".
   */
  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("distanceTo");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Does not look up the sprite here. It evaluates the name to a blueprint item and wraps it in
    // a new DistanceToSpriteViaName on every evaluation.
    BPItemI spriteNameValue = targetSpriteNameExpression_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.DistanceToSpriteViaName(spriteNameValue, parseMark_);
  }
}

/**
 * Argumentless singleton like DistanceToMouseCall. It is valid only as a value.
 */
static private final class TouchingEdgeCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static TouchingEdgeCall INSTANCE = new TouchingEdgeCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("touchingEdge");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Returns the same shared constant item every time and evaluates nothing.
    return StandardBPExpressions.IS_TOUCHING_EDGE;
  }
  
}

/**
 * Argumentless singleton that extends AbstractGeneralExpression, unlike the sprite-related calls,
 * which extend AbstractAppExpression.
 */
static private final class GetUserNameCall extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static GetUserNameCall INSTANCE = new GetUserNameCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("getUserName");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Constant item; the environment is not consulted here.
    return StandardBPExpressions.GET_USER_NAME;
  }  
}

/**
 * Its constructor is private, so INSTANCE is the only object of this type.
 */
public static final class GetFoundHostCountCall extends AbstractGeneralExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static GetFoundHostCountCall INSTANCE = new GetFoundHostCountCall();
  
  private GetFoundHostCountCall(){}

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("foundHostCount");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Always returns the shared FOUND_HOST_COUNT item.
    return StandardBPExpressions.FOUND_HOST_COUNT;
  }  
}

/**
 * Argumentless singleton that is valid only as a value and yields the shared IS_CLONE item.
 */
static private final class IsCloneCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsCloneCall INSTANCE = new IsCloneCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isClone");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_CLONE;
  }
  
}

/**
 * Argumentless singleton that yields the shared IS_SERVER item and rejects statement use under the
 * name "isServer".
 */
static private final class IsServerCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsServerCall INSTANCE = new IsServerCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isServer");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_SERVER;
  }
  
}

/**
 * Argumentless singleton that yields the shared IS_CLIENT item and rejects statement use under the
 * name "isClient".
 */
static private final class IsClientCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  public final static IsClientCall INSTANCE = new IsClientCall();

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("isClient");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    return StandardBPExpressions.IS_CLIENT;
  }
  
}

/**
 * Two-argument expression for a random whole number. Both bounds stay as expressions until
 * evaluation.
 */
static private final class RandomIntCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI from_;
  private final CompiledAppExpressionI to_;
  
  private RandomIntCall(CompiledAppExpressionI from, CompiledAppExpressionI to)
  {
    from_ = from;
    to_ = to;
  }

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("randomInt");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  /**
   * Evaluates from, then to, and wraps both items without checking or reordering them. For
   * randomInt(1, 10) the new RandomValueRangeInt holds the items for 1 and 10, in that order.
   */
  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Argument order is kept, so any effects of evaluating from happen before those of to.
    BPItemI fromValue = from_.calculateBlueprintValue(environment, callback);
    BPItemI toValue = to_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.RandomValueRangeInt(fromValue, toValue);
  }
  
}

/**
 * Same shape as RandomIntCall, but it builds a RandomValueRangeFloat and reports the name "random"
 * in its error.
 */
static private final class RandomDoubleCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI from_;
  private final CompiledAppExpressionI to_;
  
  private RandomDoubleCall(CompiledAppExpressionI from, CompiledAppExpressionI to)
  {
    from_ = from;
    to_ = to;
  }

  @Override
  public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
  {
    throw GlitterCompileErrors.createFunctionCannotBeAStatement("random");
  }  

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // From is evaluated before to, the same as in RandomIntCall.
    BPItemI fromValue = from_.calculateBlueprintValue(environment, callback);
    BPItemI toValue = to_.calculateBlueprintValue(environment, callback);
    return new StandardBPExpressions.RandomValueRangeFloat(fromValue, toValue);
  }
  
}

/**
 * Two-argument power expression that keeps its parse mark so the built item carries the call's
 * position.
 */
static private final class PowerCall extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompileObjectMark parseMark_;
  
  private PowerCall(CompiledAppExpressionI x, CompiledAppExpressionI y, CompileObjectMark parseMark)
  {
    x_ = x;
    y_ = y;
    parseMark_ = parseMark;
  }

  /**
   * Evaluates x, then y, and leaves building the item to createPower rather than calling a
   * constructor directly, unlike the random calls.
   */
  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    BPItemI xValue = x_.calculateBlueprintValue(environment, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(environment, algorithmCallback);
    return StandardBPExpressions.createPower(xValue, yValue, parseMark_);
  }

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }
  
}

/**
 * Two-argument atan2 expression with the same shape as PowerCall.
 */
static private final class ATan2Call extends AbstractAppExpression
  implements AppExpressionI, CompiledAppExpressionI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompileObjectMark parseMark_;
  
  private ATan2Call(CompiledAppExpressionI x, CompiledAppExpressionI y, CompileObjectMark parseMark)
  {
    x_ = x;
    y_ = y;
    parseMark_ = parseMark;
  }

  @Override
  public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates x before y and passes them to createATan2 in that order. Which one acts as the
    // numerator is decided by that factory.
    BPItemI xValue = x_.calculateBlueprintValue(environment, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(environment, algorithmCallback);
    return StandardBPExpressions.createATan2(xValue, yValue, parseMark_);
  }

  @Override
  public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
  {
    return this;
  }
  
}

/**
 * Timed glide statement that is recorded through data, unlike the immediate goXY, which writes to
 * a given command set.
 */
private static final class GlideToCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI x_;
  private final CompiledAppExpressionI y_;
  private final CompiledAppExpressionI time_;

  private GlideToCall(CompiledAppExpressionI x, CompiledAppExpressionI y, CompiledAppExpressionI time)
  {
    super("glideTo");
    x_ = x;
    y_ = y;
    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates x, y and time in that order, then adds a single glide command once all three are
    // ready.
    BPItemI xValue = x_.calculateBlueprintValue(data, algorithmCallback);
    BPItemI yValue = y_.calculateBlueprintValue(data, algorithmCallback);
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToXY(xValue, yValue, timeValue);
  }
}

/**
 * Glide toward a sprite chosen by a sprite access expression, which builds the command itself.
 */
private static final class GlideToSpriteCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;
  private final SpriteAccessExpressionI targetSpriteExpression_;

  private GlideToSpriteCall(SpriteAccessExpressionI targetSpriteExpression, CompiledAppExpressionI time)
  {
    super("glideToSprite");

    targetSpriteExpression_ = targetSpriteExpression;
    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Only the time is evaluated here. The sprite expression receives the time item and data and
    // decides how to record the glide.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    targetSpriteExpression_.createGlideToCommand(timeValue, data);
  }
}

/**
 * Timed glide to a random spot, with time as its only argument.
 */
private static final class GlideToRandomCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;

  private GlideToRandomCall(CompiledAppExpressionI time)
  {
    super("glideToRandom");

    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the time, then adds one command to data.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToRandom(timeValue);
  }
}

/**
 * Timed glide to the mouse, with the same shape as GlideToRandomCall.
 */
private static final class GlideToMouseCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI
{
  private final CompiledAppExpressionI time_;

  private GlideToMouseCall(CompiledAppExpressionI time)
  {
    super("glideToMouse");

    time_ = time;
  }

  @Override
  public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
     throws AlgorithmHaltedException
  {
    // Evaluates the time, then records the glide through data.
    BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
    data.addGlideToMouse(timeValue);
  }
}

/**
 * Immediate move to a sprite. The target sprite expression writes the command into the command set
 * it is given.
 */
static final class GoToSpriteCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI
{
  private final SpriteAccessExpressionI targetSpriteExpression_;
  
  GoToSpriteCall(SpriteAccessExpressionI targetSpriteExpression)
  {
    super("goSprite");
    targetSpriteExpression_ = targetSpriteExpression;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // Evaluates nothing itself and passes both the command set and the environment to the sprite
    // expression.
    targetSpriteExpression_.createGoToCommand(commandSet, environment);
  }  
}

/**
 * Immediate turn toward a sprite, with the same delegation pattern as GoToSpriteCall.
 */
static final class PointToSpriteCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI
{
  private final SpriteAccessExpressionI targetSpriteExpression_;
  
  PointToSpriteCall(SpriteAccessExpressionI targetSpriteExpression)
  {
    super("pointSprite");
    targetSpriteExpression_ = targetSpriteExpression;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // The sprite expression builds the point command in the supplied command set.
    targetSpriteExpression_.createPointToCommand(commandSet, environment);
  }  
}

/**
 * Turn statement. It implements CompiledAppStatementI but not AppExpressionI, unlike the other
 * nodes here.
 */
private static final class CompiledTurn extends AbstractSimpleStatement implements CompiledAppStatementI
{
  private final CompiledAppExpressionI angle_;
  private final boolean turnRight_;
  
  private CompiledTurn(CompiledAppExpressionI angle, boolean turnRight)
  {
    // The flag picks the error name. For example, false gives "turnLeft".
    super(turnRight?"turnRight":"turnLeft");
    angle_ = angle;
    // Kept so that execution passes the same direction to addSpriteTurn.
    turnRight_ = turnRight;
  }

  @Override
  public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
     throws AlgorithmHaltedException
  {
    // The angle is evaluated first. It then goes to addSpriteTurn along with the direction flag,
    // on the set marked with NULL_MARK because this node holds no parse mark.
    BPItemI angleValue = angle_.calculateBlueprintValue(environment, callback);
    commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSpriteTurn(turnRight_, angleValue);
  }  
}

	/*
	 * Provides built-in script functions (say, think, ask, forward, print, lprint, waitTime,
	 * waitUntil, and the pen size and brightness setters) and the call and compiled-statement classes
	 * behind them. Each GSFunctionI's buildUsage asks FunctionArgumentValueAccessI for its arguments
	 * and compiles them. It then hands a call object to the ExpressionTargetI with VOID_TYPE. Later, a
	 * call object converts into a compiled statement. That statement's executeToBlueprint evaluates
	 * the stored argument expressions and appends one command to the blueprint command set or data.
	 * Every call here is a statement, and ParsingExceptions are caught and written to an ErrorOutput
	 * rather than passed upward.
	 *
	 * Holds only static members. The public GSFunctionI constants are what callers use, and the nested
	 * classes are the objects they build.
	 */

	
	/**
	 * Parse-stage result of say or think called with one argument. It keeps only the compiled
	 * text, and converting it yields a CompiledSaySimple holding that text.
	 */
	private static final class SaySimpleCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI text_;
		private SaySimpleCall(CompiledAppExpressionI text) {
			text_ = text;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledSaySimple(text_);
		}
		/**
		 * Refuses to act as a value. Asking for an expression always raises a compile error naming
		 * the function, so the call can only stand as a statement.
		 */
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("say");
		}
	}
	
	/**
	 * Builds either say or think from one anonymous class. The captured isThink only changes the
	 * reported name and the flag given to the duration call.
	 */
	private static final GSFunctionI createSayThink(final boolean isThink) {
		return new AbstractAppGSFunction() {
			@Override
			public String getFunctionName() {
				return isThink?"think":"say";
			}

			@Override
			public void buildUsage(ExpressionTargetI target,
					FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
					boolean useMacroVersionIfAvailable,
					GSExecutionEnvironmentI environment) {
				// A ParsingException from argument lookup or a type check jumps to the catch. No
				// target is set in that case, and the error goes to functionError.
				try {
					FunctionArgumentValueAccessI.AppAccess text = arguments
							.requestScratchArgument("text", 0, environment);
					CompiledAppExpressionI textCompiled = text
							.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE,
									environment);
					// The duration at position 1 is optional, and null means it was not supplied.
					// So say("hi") takes the else branch, while say("hi", 2) checks 2 against
					// DOUBLE_TYPE and takes the duration branch.
					FunctionArgumentValueAccessI.AppAccess durationMaybeNull = arguments
							.requestScratchArgumentIfAvailable("duration", 1, environment);
					if (durationMaybeNull != null) {
						CompiledAppExpressionI durationCompiled = durationMaybeNull
								.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE,
										environment);
						target.setAppSpace(
								new SayThinkWithDurationCall(textCompiled,durationCompiled,isThink),
								StandardGTypes.VOID_TYPE, functionError);
					} else {
						target.setAppSpace(
								new SaySimpleCall(textCompiled),
								StandardGTypes.VOID_TYPE, functionError);
					}
				} catch (ParsingException e) {
					e.updateError(functionError);
				}
			}
		};
	}
	
	/**
	 * Parse-stage result of ask. It stores the string-checked text, and converting it yields a
	 * CompiledAsk.
	 */
	private static final class AskCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI text_;
		private AskCall(CompiledAppExpressionI text) {
			text_ = text;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledAsk(text_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("ask");
		}
	}
	/**
	 * Follows say without the optional duration. The text at position 0 must pass the STRING_TYPE
	 * check, and then an AskCall is set as a void app-space result.
	 */
	public static final GSFunctionI ASK = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "ask";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess text = arguments
						.requestScratchArgument("text", 0, environment);
				CompiledAppExpressionI textCompiled = text
						.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE,
								environment);
				target.setAppSpace(
						new AskCall(textCompiled),
						StandardGTypes.VOID_TYPE, functionError);
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};
	
	/**
	 * Unlike the say classes, one object serves as both the parse-stage expression and the
	 * compiled statement. The name forward goes to AbstractSimpleStatement.
	 */
	private static final class MoveForwardCall extends AbstractSimpleStatement implements AppExpressionI,
			CompiledAppStatementI {
		private final CompiledAppExpressionI distance_;

		private MoveForwardCall(CompiledAppExpressionI distance) {
			super("forward");
			distance_ = distance;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// The distance is evaluated inside executeToBlueprint, not during buildUsage, so each
			// execution computes it from the environment it is given.
			BPItemI distanceValue = distance_.calculateBlueprintValue(environment,
					callback);
			// The general app target is selected with NULL_MARK. Among the statements here, only
			// CompiledDisplayUpdate passes a parse mark instead.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addMoveForward(distanceValue);
		}
	}
	/**
	 * The distance must be a number; a wrong type is reported at the argument.
	 */
	public static final GSFunctionI MOVE_FORWARD = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "forward";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess distance = arguments
						.requestScratchArgument("distance", 0, environment);
				// Two levels of error reporting. A failure while turning the distance into an
				// expression goes to that argument's own error output, while a failure from
				// requesting the argument goes to functionError.
				try {
					GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, distance.getResultType(), distance.getError(), environment);
					target.setAppSpace(
							new MoveForwardCall(distance.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(distance.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};
	/**
	 * Parse-stage wrapper for turning right. It fixes turnRight to true when converting to
	 * CompiledTurn.
	 */
	private static final class TurnRightCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI angle_;
		private TurnRightCall(CompiledAppExpressionI angle) {
			angle_ = angle;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledTurn(angle_,true);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("turnRight");
		}
		
	}
	/**
	 * Parse-stage wrapper for turning left. It fixes turnRight to false when converting to
	 * CompiledTurn.
	 */
	private static final class TurnLeftCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI angle_;
		private TurnLeftCall(CompiledAppExpressionI angle) {
			angle_ = angle;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledTurn(angle_,false);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("turnLeft");
		}
		
	}
	/**
	 * Extends SimpleNonImmediateStatement, so its executeToBlueprint receives only the blueprint
	 * data and adds the wait there, with no command set or app target involved.
	 */
	private static final class WaitTimeCall extends SimpleNonImmediateStatement
			implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI time_;

		private WaitTimeCall(CompiledAppExpressionI time) {
			super("waitTime");
			time_ = time;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			data.addWaitTime(timeValue);
		}
	}
	
	/**
	 * Takes no arguments. The parse mark captured at construction selects the app target and is
	 * also the argument to addDisplayUpdate.
	 */
	private static final class CompiledDisplayUpdate extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompileObjectMark parseMark_;
		private CompiledDisplayUpdate(CompileObjectMark parseMark) {
			super("displayUpdate");
			parseMark_ = parseMark;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(parseMark_).addDisplayUpdate(parseMark_);
		}
	}
	/**
	 * Carries only the parse mark through to CompiledDisplayUpdate. Like the other calls, it
	 * cannot be used as a value.
	 */
	private static final class DisplayUpdateCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompileObjectMark parseMark_;
		private DisplayUpdateCall(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("displayUpdate");
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledDisplayUpdate(parseMark_);
		}
		
	}
	
	/**
	 * Holds the port and connection-limit expressions until blueprint execution.
	 */
	private static final class CompiledHost extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI port_;
		private final CompiledAppExpressionI maxConnections_;
		private CompiledHost(CompiledAppExpressionI port, CompiledAppExpressionI maxConnections) {
			super("host");
			port_ = port;
			maxConnections_ = maxConnections;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			// The port is evaluated before maxConnections, so if evaluation halts on the port, the
			// second expression is never evaluated and no command is added.
			BPItemI portValue = port_.calculateBlueprintValue(environment, callback);
			BPItemI maxConnectionsValue = maxConnections_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addHostAsync(portValue,maxConnectionsValue);
		}
	}
	/**
	 * Public, with a public constructor, unlike the other call classes here, so code outside this
	 * class can create it directly.
	 */
	public static final class HostCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI port_;
		private final CompiledAppExpressionI maxConnections_;

		public HostCall(final CompiledAppExpressionI port,
				final CompiledAppExpressionI maxConnections) {
			port_ = port;
			maxConnections_ = maxConnections;
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledHost(port_,maxConnections_);
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("host");
		}
		
	}
	/**
	 * Evaluates the port when executed and passes it to addConnectAsync on the general app target.
	 */
	private static final class CompiledConnect extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI port_;
		private CompiledConnect(CompiledAppExpressionI port) {
			super("connect");
			port_ = port;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			BPItemI portValue = port_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addConnectAsync(portValue);
		}
	}
	/**
	 * Parse-stage wrapper that converts into CompiledConnect with the same port expression.
	 */
	private static final class ConnectCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI port_;
		private ConnectCall(CompiledAppExpressionI port) {
			port_ = port;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledConnect(port_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("connect");
		}
		
	}
	
	/**
	 * isForward_ picks the reported name (stepForwards or stepBack) and is also passed to
	 * addLayerStep with the evaluated layer count.
	 */
	private static final class CompiledStepForwardBackward extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI layers_;
		private final boolean isForward_;
		private CompiledStepForwardBackward(CompiledAppExpressionI layers, boolean isForward) {
			super(isForward?"stepForwards":"stepBack");
			layers_ = layers;
			isForward_ = isForward;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			BPItemI layerCountValue = layers_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addLayerStep(layerCountValue, isForward_);
		}
	}
	
	/**
	 * Shared logic for print and lprint. Subclasses only say which one they are, and that choice
	 * sets the name and the flag given to PrintScratchCall.
	 */
	private static abstract class AbstractPrintBase extends AbstractMultiSpcaeGSFunction {
		@Override
		public final String getFunctionName() {
			return isCommandLinePrint()?"lprint":"print";
		}

		protected abstract boolean isCommandLinePrint();
		@Override
		public final void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			// At root level the whole call, with unchanged arguments, is handed to DEBUG.
			// Otherwise every unnamed argument is compiled into a PrintScratchCall.
			if (!environment.isRootLevel()) {
				FunctionArgumentValueAccessI.AppAccess[] values = arguments
						.requestAllUnnamedScratch(environment);
				// One slot per argument, so slot i always matches values[i] even though the loop
				// runs backwards.
				CompiledAppExpressionI[] compiledValues = new CompiledAppExpressionI[values.length];
				for (int i = values.length - 1; i >= 0; i--) {
					try {
						AppExpressionI result = values[i].getResult();
						// A null result leaves its slot null instead of failing, and a
						// ParsingException is reported on that argument's own error. Either way
						// the loop continues. For print(a, b) where b fails, PrintScratchCall
						// still receives [compiled a, null].
						if (result != null) {
							compiledValues[i] = result.createAppExpressionFinal();
						}
					} catch (ParsingException e) {
						e.updateError(values[i].getError());
					}
				}
				target.setAppSpace(new PrintScratchCall(compiledValues, isCommandLinePrint()),
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				DEBUG.buildUsage(target, arguments, functionError,
						useMacroVersionIfAvailable, environment);
			}
		}
	}

	/**
	 * The argument is named time at position 0. Like forward, it must be a number and uses the
	 * same two-level error reporting.
	 */
	public static final GSFunctionI WAIT_TIME = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "waitTime";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess timeInSeconds = arguments
						.requestScratchArgument("time", 0, environment);
				try {
					GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, timeInSeconds.getResultType(), timeInSeconds.getError(), environment);
					target.setAppSpace(
							new WaitTimeCall(timeInSeconds.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(timeInSeconds.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};
	
	/**
	 * The argument is named conditional at position 0. It is handled the same way as waitTime, but
	 * wrapped in WaitUntilCall.
	 */
	public static final GSFunctionI WAIT_UNTIL = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "waitUntil";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess conditional = arguments
						.requestScratchArgument("conditional", 0, environment);
				try {
					GlitterCompileErrors.checkInvalidTypes(StandardGTypes.BOOLEAN_TYPE, conditional.getResultType(), conditional.getError(), environment);
					target.setAppSpace(
							new WaitUntilCall(conditional.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(conditional.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * The pen functions are built by SingleArgAppGSFunction from a function name, an argument
	 * name, VOID_TYPE and a callback. Each callback appends its command to the general app target
	 * selected with NULL_MARK.
	 */
	public static final GSFunctionI SET_PEN_SIZE = new SingleArgAppGSFunction("setPenSize", "value",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenSize(valueItem);
				}
			});

	/**
	 * Same as setPenSize, but the argument is named adjust and the callback calls
	 * addChangePenSize.
	 */
	public static final GSFunctionI CHANGE_PEN_SIZE = new SingleArgAppGSFunction("changePenSize", "adjust",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenSize(valueItem);
				}
			});

	/**
	 * Brightness setter, built the same way as setPenSize, with its callback calling
	 * addSetPenBrightness.
	 */
	public static final GSFunctionI SET_PEN_BRIGHTNESS = new SingleArgAppGSFunction("setPenBright", "value",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenBrightness(valueItem);
				}
			});

	/**
	 * Brightness adjuster, with the argument named adjust and the callback calling
	 * addChangePenBrightness.
	 */
	public static final GSFunctionI CHANGE_PEN_BRIGHTNESS = new SingleArgAppGSFunction("changePenBright", "adjust",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenBrightness(valueItem);
				}
			});

	/*
	 * Defines the built-in app-side script functions (pen fade, ghost, saturation, shade, colour and
	 * hue, atan2, pow, goXY and the glide variants) as shared GSFunctionI constants. Compilation goes
	 * through each constant's buildUsage, which requests arguments by name and position and turns each
	 * into a CompiledAppExpressionI. Only when every argument succeeds does it hand a call object and
	 * its result type to the ExpressionTargetI. At run time those call objects' executeToBlueprint
	 * evaluates each argument in a fixed order and then emits exactly one command, either on an
	 * immediate command set or directly on the ExecuteBlueprintGeneralData. Every function reports
	 * itself as app-space through AbstractAppGSFunction.
	 *
	 * Every piece of state in the constants below is a final field or a captured final parameter set
	 * at construction, so a single instance serves every call site of its function.
	 */

	/**
	 * Run-stage form of goXY; as an AbstractSimpleStatement it receives the immediate command set
	 * and writes the move there rather than into the general data.
	 */
	private static final class GoToCall extends StandardGSFunctions.AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI{
		private final CompiledAppExpressionI x_;
		private final CompiledAppExpressionI y_;
		private GoToCall(CompiledAppExpressionI x, CompiledAppExpressionI y) {
			super("goXY");
			x_ = x;
			y_ = y;
		}
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
			// x is evaluated before y, and both before the command is added, so if either
			// evaluation throws AlgorithmHaltedException no partial goXY command is emitted.
			BPItemI xValue = x_.calculateBlueprintValue(environment, callback);
			BPItemI yValue = y_.calculateBlueprintValue(environment, callback);
			// The command is added to the object returned by setAsGeneralAppTarget(NULL_MARK), the
			// same route every immediate command in this file takes.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToXY(xValue, yValue);
		}
	}

	/**
	 * Lets createSimpleTwoArgMaths share all argument handling while each caller chooses which
	 * expression object wraps the two converted arguments and the parse mark.
	 */
	private interface TwoArgMathHandlerI{
		AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark);
	}

	/**
	 * Emits the single command of a one-argument function from a value that SingleArgCall has
	 * already evaluated; being a single-method interface, it is implemented both by anonymous
	 * classes and by lambdas below.
	 */
	private interface SingleArgFunctionFactory{
		void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem);
	}


	/**
	 * Set functions name their argument value and change functions name it adjust; all of these
	 * return VOID_TYPE and emit one immediate command through the general app target.
	 */
	public static final GSFunctionI SET_PEN_FADE = new SingleArgAppGSFunction("setPenFade", "value", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenTransparency(valueItem);
		}
	});

	public static final GSFunctionI CHANGE_PEN_FADE = new SingleArgAppGSFunction("changePenFade", "adjust", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenTransparency(valueItem);
		}
	});

	public static final GSFunctionI SET_GHOST_VALUE = new SingleArgAppGSFunction("setGhost", "value", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetGhostEffect(valueItem);
		}
	});

	public static final GSFunctionI CHANGE_GHOST_VALUE = new SingleArgAppGSFunction("changeGhost", "adjust", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangeGhostEffect(valueItem);
		}
	});


	/**
	 * Shared run-stage call for every SingleArgAppGSFunction: it evaluates value_ and passes the
	 * result together with the command set to the factory, so one class serves all the pen and
	 * ghost functions.
	 */
	private static final class SingleArgCall extends StandardGSFunctions.AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI{
		private final CompiledAppExpressionI value_;
		private final SingleArgFunctionFactory functionFactory_;
		private SingleArgCall(String functionName, CompiledAppExpressionI value, SingleArgFunctionFactory functionFactory) {
			super(functionName);
			value_ = value;
			functionFactory_ = functionFactory;
		}
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
			BPItemI valueItem = value_.calculateBlueprintValue(environment, callback);
			functionFactory_.executeToBlueprint(commandSet, valueItem);
		}
	}


	/**
	 * Generic one-argument function: the name, argument name, return type and command factory are
	 * all supplied by the constant that creates it.
	 */
	private static final class SingleArgAppGSFunction extends StandardGSFunctions.AbstractAppGSFunction {
		private final String functionName_;
		private final String argumentName_;
		private final StandardGSFunctions.SingleArgFunctionFactory functionFactory_;
		private final GTypeI returnType_;
		public SingleArgAppGSFunction(String functionName, String argumentName, GTypeI returnType, StandardGSFunctions.SingleArgFunctionFactory functionFactory) {
			functionName_ = functionName;
			argumentName_ = argumentName;
			returnType_ = returnType;
			functionFactory_ = functionFactory;
		}
		@Override
		public String getFunctionName() {
			return functionName_;
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			// The outer try catches a ParsingException thrown outside the inner conversion, such
			// as one from requestScratchArgument, and reports it on functionError for the whole
			// call.
			try {
				// The only argument sits at position 0 under argumentName_; when the request
				// returns null, nothing is set on the target.
				FunctionArgumentValueAccessI.AppAccess value = arguments.requestScratchArgument(argumentName_, 0, environment);
				if (value != null) {
					CompiledAppExpressionI valueFinal = null;
					try{
						// A pen colour may also be a "#rrggbb" text, as for touchingColor.
						if (!functionName_.equals("setPenColor"))
							GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, value.getResultType(), value.getError(), environment);
						// A conversion failure is recorded on the argument's own error output
						// rather than on functionError; valueFinal then stays null and no call is
						// set.
						valueFinal = value.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(value.getError());}
					if (valueFinal != null)
						target.setAppSpace(new StandardGSFunctions.SingleArgCall(functionName_, valueFinal, functionFactory_), returnType_, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	}




	/**
	 * Builds a two-argument maths function whose result type is always DOUBLE_TYPE; the function
	 * name, the argument names and the expression object come from the caller, and the anonymous
	 * class captures these parameters.
	 */
	private static final GSFunctionI createSimpleTwoArgMaths(String functionName, String firstArgName, String secondArgName, TwoArgMathHandlerI handler){
		return new AbstractAppGSFunction() {
			@Override
			public String getFunctionName() {
				return functionName;
			}

			@Override
			public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
				try {
					// Both arguments are requested before the null check, so the second request
					// still runs when the first returns null.
					FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument(firstArgName, 0, environment);
					FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument(secondArgName, 1, environment);
					if (x != null && y != null) {
						CompiledAppExpressionI xFinal = null;
						CompiledAppExpressionI yFinal = null;
						// Each conversion has its own try. For example, if the first fails and the
						// second succeeds, the first error goes to x's output, yFinal is still
						// built, xFinal stays null, and no expression is set.
						try{
							GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, x.getResultType(), x.getError(), environment);
							xFinal = x.getResult().createAppExpressionFinal();
						}catch (ParsingException e) {e.updateError(x.getError());}
						try{
							GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, y.getResultType(), y.getError(), environment);
							yFinal = y.getResult().createAppExpressionFinal();
						}catch (ParsingException e) {e.updateError(y.getError());}
						// A fresh parse mark from functionError is passed to the handler along
						// with both converted arguments.
						if (xFinal != null && yFinal != null)
							target.setAppSpace(handler.createExpression(xFinal, yFinal, functionError.createParseMark()), StandardGTypes.DOUBLE_TYPE, functionError);
					}
				}catch (ParsingException e) {e.updateError(functionError);}
			}
		};
	}


	/**
	 * Both maths functions use the argument names first and second at positions 0 and 1; ATAN2
	 * wraps them in an ATan2Call and POWER in a PowerCall.
	 */
	public static final GSFunctionI ATAN2 = createSimpleTwoArgMaths("atan2", "first", "second", new TwoArgMathHandlerI() {
		@Override
		public AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark) {
			return new ATan2Call(first, second, parseMark);
		}
	});

	public static final GSFunctionI POWER = createSimpleTwoArgMaths("pow", "first", "second", new TwoArgMathHandlerI() {
		@Override
		public AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark) {
			return new PowerCall(first, second, parseMark);
		}
	});


	/**
	 * Requests x at position 0 and y at 1, then follows the same convert-each-then-check pattern
	 * as the maths functions, but yields a GoToCall of VOID_TYPE.
	 */
	public static final GSFunctionI GO_TO = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "goXY";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument("x", 0, environment);
				FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument("y", 1, environment);
				if (x != null && y != null) {
					CompiledAppExpressionI xFinal = null;
					CompiledAppExpressionI yFinal = null;
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, x.getResultType(), x.getError(), environment);
						xFinal = x.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(x.getError());}
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, y.getResultType(), y.getError(), environment);
						yFinal = y.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(y.getError());}
					if (xFinal != null && yFinal != null)
						target.setAppSpace(new StandardGSFunctions.GoToCall(xFinal, yFinal), StandardGTypes.VOID_TYPE, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};


	/**
	 * Same pattern with a third argument, time, at position 2; all three must convert before a
	 * GlideToCall is set.
	 */
	public static final GSFunctionI GLIDE_TO_X_Y = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "glideTo";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument("x", 0, environment);
				FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument("y", 1, environment);
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 2, environment);
				if (x != null && y != null && time != null) {
					CompiledAppExpressionI xFinal = null;
					CompiledAppExpressionI yFinal = null;
					CompiledAppExpressionI timeFinal = null;
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, x.getResultType(), x.getError(), environment);
						xFinal = x.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(x.getError());}
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, y.getResultType(), y.getError(), environment);
						yFinal = y.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(y.getError());}
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, time.getResultType(), time.getError(), environment);
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					if (xFinal != null && yFinal != null && timeFinal != null)
						target.setAppSpace(new StandardGSFunctions.GlideToCall(xFinal, yFinal, timeFinal), StandardGTypes.VOID_TYPE, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};


	public static final GSFunctionI GLIDE_TO_SPRITE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "glideToSprite";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				// The sprite is requested as a macro argument through requestMacroArgumentQuiet,
				// with true and functionError passed along, rather than as a scratch argument;
				// time is a scratch argument at position 1.
				FunctionArgumentValueAccessI.MacroAccess sprite = arguments.requestMacroArgumentQuiet("sprite", 0, true, functionError, environment);
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 1, environment);
				if (sprite != null && time != null) {
					CompiledAppExpressionI timeFinal = null;
					// time is converted first and on its own, so its error is recorded even when
					// the sprite conversion below fails.
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, time.getResultType(), time.getError(), environment);
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					try {
						// The sprite result becomes a SpriteAccessExpressionI marked at the sprite
						// argument's position; a ParsingException here is reported on the sprite's
						// error output, and no call is set.
						SpriteAccessExpressionI spriteExpression = sprite.getResult().convertToSpriteAccessExpression(sprite.getError().createParseMark());
						if (timeFinal != null)
							target.setAppSpace(new StandardGSFunctions.GlideToSpriteCall(spriteExpression, timeFinal), StandardGTypes.VOID_TYPE, functionError);
					}catch(ParsingException e){
						e.updateError(sprite.getError());
					}
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};

	/**
	 * Template for glides whose only argument is time at position 0: the final buildUsage does the
	 * request and conversion, then passes the converted time to finish, which each subclass
	 * implements to pick the call object.
	 */
	private static abstract class AbstractSimpleGlideTo extends AbstractAppGSFunction implements GSFunctionI {

		@Override
		public final void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 0, environment);
				if (time != null) {
					CompiledAppExpressionI timeFinal = null;
					try{
						GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, time.getResultType(), time.getError(), environment);
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					if (timeFinal != null)
						finish(timeFinal, target, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}

		/**
		 * Called only with a non-null timeFinal; it must set the target itself, because buildUsage
		 * does nothing after it returns.
		 */
		abstract void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError);

	}



	/**
	 * Supplies only the function name and the call object that finish passes to setAppSpace;
	 * GLIDE_TO_MOUSE below differs only in these two.
	 */
	public static final GSFunctionI GLIDE_TO_RANDOM = new AbstractSimpleGlideTo() {

		@Override
		public String getFunctionName() {
			return "glideToRandom";
		}
		@Override
		void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError) {
			target.setAppSpace(new StandardGSFunctions.GlideToRandomCall(timeFinal), StandardGTypes.VOID_TYPE, functionError);
		}
	};


	public static final GSFunctionI GLIDE_TO_MOUSE = new AbstractSimpleGlideTo() {
		@Override
		public String getFunctionName() {
			return "glideToMouse";
		}
		@Override
		void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError) {
			target.setAppSpace(new StandardGSFunctions.GlideToMouseCall(timeFinal), StandardGTypes.VOID_TYPE, functionError);
		}
	};

    /*
     * Defines the built-in script functions whose results live in app space: each public GSFunctionI
     * constant supplies a call name and a buildUsage method that requests arguments by name and
     * position, compiles and type-checks them, and passes a call expression with its result type to
     * ExpressionTargetI.setAppSpace. Every function derives from AbstractAppGSFunction, so querying
     * its execution space always marks the space as app. The private nested call classes serve as both
     * parse-time AppExpressionI and compiled CompiledAppExpressionI; they refuse to be used as
     * statements and turn into StandardBPExpressions items when a blueprint is calculated. Failures
     * arrive as ParsingException and are written either to the whole call's error output or to the
     * output of the argument that caused them.
     *
     * Holds only static members, so callers use the constants and never need an instance; the nested
     * call classes are private and are reached only through buildUsage.
     */

    /**
     * Expression for a key-press test: it keeps the compiled key expression and, at blueprint
     * time, evaluates the key and wraps the result in StandardBPExpressions.KeyPressed.
     */
    private static final class KeyPressedCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        /**
         * Compiled key expression that calculateBlueprintValue evaluates again on every call, so
         * the blueprint item reflects that key expression's current value.
         */
        private final CompiledAppExpressionI key_;

        private KeyPressedCall(CompiledAppExpressionI key)
        {
            key_ = key;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
        {
            // The call yields a value, so using it as a statement is a compile error; the message
            // always names keyPressed, including for calls built through the sKeyPressed entry,
            // because both entries share this class.
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("keyPressed");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
        {
            // Already in compiled form, so the final conversion returns the same object and no
            // copy is made.
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            // The key is evaluated first so the KeyPressed item wraps a concrete blueprint value;
            // an AlgorithmHaltedException raised by the callback during this step propagates and
            // no item is built.
            BPItemI keyValue = key_.calculateBlueprintValue(environment, callback);
            return new StandardBPExpressions.KeyPressed(keyValue);
        }
    }

    /**
     * Holds no state, so a single INSTANCE is shared by every isMousePressed call in every script.
     */
    private static final class IsMousePressedCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        public static final IsMousePressedCall INSTANCE = new IsMousePressedCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
        {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("isMousePressed");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
        {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            // Returns the shared blueprint constant; neither the environment nor the callback is
            // consulted, so the result never varies between calls.
            return StandardBPExpressions.IS_MOUSE_PRESSED;
        }
    }

    /**
     * Stateless expression for touchingMouse, shared through INSTANCE in the same way as
     * IsMousePressedCall.
     */
    private static final class TouchingMouseCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        public static final TouchingMouseCall INSTANCE = new TouchingMouseCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
        {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("touchingMouse");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
        {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            // Always the same blueprint constant, with no evaluation.
            return StandardBPExpressions.IS_TOUCHING_MOUSE;
        }
    }

    /**
     * Stateless expression behind mouseDistance; the error name given for statement use is
     * mouseDistance, which matches the call name registered by DISTANCE_TO_MOUSE.
     */
    private static final class DistanceToMouseCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        public static final DistanceToMouseCall INSTANCE = new DistanceToMouseCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
        {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("mouseDistance");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
        {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            // The constant is returned directly; the DOUBLE_TYPE result type is attached
            // separately by DISTANCE_TO_MOUSE at build time.
            return StandardBPExpressions.DISTANCE_TO_MOUSE;
        }
    }

    /**
     * randomInt(from, to): both positional arguments must compile as INT_TYPE, and the call builds
     * a RandomIntCall typed INT_TYPE.
     */
    public static final GSFunctionI RANDOM_INT = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "randomInt";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                // Arguments are requested by name and position (from at 0, to at 1); a failure to
                // supply either throws ParsingException, which the outer catch reports on the
                // call.
                final FunctionArgumentValueAccessI.AppAccess from = arguments.requestScratchArgument("from", 0, environment);
                final FunctionArgumentValueAccessI.AppAccess to = arguments.requestScratchArgument("to", 1, environment);
                final CompiledAppExpressionI fromResult;
                final CompiledAppExpressionI toResult;

                // The quiet type check can return null instead of throwing, which the guard below
                // handles; if either is null, no expression is set on the target.
                fromResult = from.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);
                toResult = to.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);

                // Only build the call when both quiet type checks produced a result.
                if (fromResult != null && toResult != null) {
                    target.setAppSpace(new RandomIntCall(fromResult, toResult), StandardGTypes.INT_TYPE, functionError);
                }
            } catch (ParsingException e) {
                // Any argument or compile failure is written to the whole call's error output,
                // because at this level there is no narrower argument output to use.
                e.updateError(functionError);
            }
        }
    };

    /**
     * random(from, to): same shape as randomInt, but both arguments are checked as DOUBLE_TYPE and
     * the result is a RandomDoubleCall typed DOUBLE_TYPE.
     */
    public static final GSFunctionI RANDOM_FLOAT = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "random";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                final FunctionArgumentValueAccessI.AppAccess from = arguments.requestScratchArgument("from", 0, environment);
                final FunctionArgumentValueAccessI.AppAccess to = arguments.requestScratchArgument("to", 1, environment);
                final CompiledAppExpressionI fromResult;
                final CompiledAppExpressionI toResult;

                // Both checks run before the guard, so errors in from and to can both be found in
                // a single pass.
                fromResult = from.getCompiledCheckTypeQuiet(StandardGTypes.DOUBLE_TYPE, environment);
                toResult = to.getCompiledCheckTypeQuiet(StandardGTypes.DOUBLE_TYPE, environment);

                // Only build the call when both quiet type checks produced a result.
                if (fromResult != null && toResult != null)
                {
                    target.setAppSpace(new RandomDoubleCall(fromResult, toResult), StandardGTypes.DOUBLE_TYPE, functionError);
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * Factory for key-press functions that differ only in registered name and declared result
     * type; both values are captured by the anonymous class and fixed for its lifetime.
     */
    private static final GSFunctionI createKeyPressed(final String name, final GTypeI returnType)
    {
        return new AbstractAppGSFunction() {
            @Override
            public String getFunctionName() {
                return name;
            }

            @Override
            public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
                try {
                    // The key is taken as a positional scratch argument at index 0; failing to
                    // obtain it goes to the outer catch and the call's error output.
                    final FunctionArgumentValueAccessI.AppAccess key = parameterData.requestScratchArgument("key", 0, environment);

                    try {
                        // No type check is applied: the key's result is compiled as-is, so any
                        // type the argument has is accepted here.
                        final CompiledAppExpressionI keyResult = key.getResult().createAppExpressionFinal();

                        target.setAppSpace(new KeyPressedCall(keyResult), returnType, functionError);
                    } catch (ParsingException e) {
                        // A compile failure of the key itself is attributed to the key argument's
                        // own error output, so the message points at the argument rather than at
                        // the whole call.
                        e.updateError(key.getError());
                    }
                } catch (ParsingException e) {
                    e.updateError(functionError);
                }
            }
        };
    }

    /**
     * Two entries share KeyPressedCall and the same blueprint item: keyPressed is typed
     * BOOLEAN_TYPE, sKeyPressed is typed SCRATCH_DYNAMIC.
     */
    public static final GSFunctionI KEY_PRESSED = createKeyPressed("keyPressed", StandardGTypes.BOOLEAN_TYPE);
    public static final GSFunctionI SCRATCH_KEY_PRESSED = createKeyPressed("sKeyPressed", StandardGTypes.SCRATCH_DYNAMIC);

    /**
     * isMousePressed: builds the shared IsMousePressedCall singleton typed BOOLEAN_TYPE without
     * requesting any arguments.
     */
    public static final GSFunctionI IS_MOUSE_PRESSED = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "isMousePressed";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            target.setAppSpace(IsMousePressedCall.INSTANCE, StandardGTypes.BOOLEAN_TYPE, functionError);
        }
    };

    public static final GSFunctionI IS_SHOWN = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "isShown";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            // Extra arguments are reported on the call's error output, but building continues, so
            // the target still receives the expression after a reported error.
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(IsShownCall.INSTANCE, StandardGTypes.BOOLEAN_TYPE, functionError);
        }
    };

    public static final GSFunctionI TOUCHING_MOUSE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "touchingMouse";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            // Same pattern as isShown: argument check first, then the singleton is set with
            // BOOLEAN_TYPE regardless of the check's outcome.
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(TouchingMouseCall.INSTANCE, StandardGTypes.BOOLEAN_TYPE, functionError);
        }
    };

    public static final GSFunctionI DISTANCE_TO_MOUSE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "mouseDistance";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            // After the no-argument check, the target gets the distance singleton typed
            // DOUBLE_TYPE.
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(DistanceToMouseCall.INSTANCE, StandardGTypes.DOUBLE_TYPE, functionError);
        }
    };

    /**
     * playAndWait(name): the sound name must be a macro argument at position 0, and the call is
     * typed VOID_TYPE, so it yields no value.
     * These two sound constants are private, so scripts reach them only through the arrays and the
     * map below.
     */
    private static final GSFunctionI PLAY_SOUND_AND_WAIT = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "playAndWait";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI argumments, ErrorOutput functionError, boolean preferMacroVersion, GSExecutionEnvironmentI environment) {
            final FunctionArgumentValueAccessI.MacroAccess name;

            try {
                // Requesting the macro argument may throw; that is reported by the outer catch on
                // the call's error output.
                name = argumments.requestMacroArgument("name", 0, false, functionError, environment);

                try
                {
                    // The quiet final conversion runs before the target is set, so a failure here
                    // leaves the target without an expression.
                    final CompiledMacroExpressionI nameFinal = name.createMacroExpressionFinalQuiet();

                    target.setAppSpace(new ScratchPlaySoundAndWaitExpression(nameFinal), StandardGTypes.VOID_TYPE, functionError);
                } catch (ParsingException e) {
                    // Conversion failures are reported against the name argument's result, not the
                    // whole call.
                    e.updateError(name.createErrorOutputForResult());
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * play(name): identical argument handling to playAndWait, differing only in building
     * ScratchPlaySoundExpression.
     */
    private static final GSFunctionI PLAY_SOUND = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "play";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI argumments, ErrorOutput functionError, boolean preferMacroVersion, GSExecutionEnvironmentI environment) {
            final FunctionArgumentValueAccessI.MacroAccess name;

            try {
                name = argumments.requestMacroArgument("name", 0, false, functionError, environment);

                try
                {
                    final CompiledMacroExpressionI nameFinal = name.createMacroExpressionFinalQuiet();

                    target.setAppSpace(new ScratchPlaySoundExpression(nameFinal), StandardGTypes.VOID_TYPE, functionError);
                } catch (ParsingException e) {
                    e.updateError(name.createErrorOutputForResult());
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * getLength(text): accepts the text either as a macro argument or, failing that, as an
     * app-space string, and always yields INT_TYPE.
     */
    public static final GSFunctionI STRING_LENGTH = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "getLength";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI argumments, ErrorOutput functionError, boolean preferMacroVersion, GSExecutionEnvironmentI environment) {
            try {
                // A null return means the text is not available as a macro argument; that case
                // selects the app-space fallback below.
                FunctionArgumentValueAccessI.MacroAccess value = argumments.requestMacroArgument("text", 0, false, functionError, environment);

                try	{
                    if (value != null) {
                        // Macro path: the text is compiled in its macro form and wrapped in
                        // TextLengthExpression.
                        target.setAppSpace(new TextLengthExpression(
                                        value.createMacroExpressionFinalQuiet()),
                                StandardGTypes.INT_TYPE,
                                functionError);
                    } else {
                        // Fallback path: the same position 0 is requested again as a scratch
                        // argument, checked as STRING_TYPE and wrapped in AppTextLengthExpression.
                        FunctionArgumentValueAccessI.AppAccess valueApp = argumments.requestScratchArgument("text", 0, environment);

                        CompiledAppExpressionI valueFinal = valueApp.getCompiledCheckTypeQuiet(StandardGTypes.STRING_TYPE, environment);

                        if (valueFinal != null) {
                            target.setAppSpace(new AppTextLengthExpression(valueFinal), StandardGTypes.INT_TYPE, functionError);
                        }
                    }
                } catch (ParsingException e) {
                    // On the fallback path a generic NO_PARAMETER error is signalled on the call,
                    // but only when the exception carries a message; on the macro path the failure
                    // is attributed to the macro argument's result output.
                    if (value == null) {
                        if (e.getMessage() != null) {
                            functionError.signalError(CompiledEvaluatorErrors.NO_PARAMETER);
                        }
                    } else {
                        e.updateError(value.createErrorOutputForResult());
                    }
                }
            } catch (ParsingException e) {
                // Reached when the initial macro request itself throws; the error is placed on the
                // whole call.
                e.updateError(functionError);
            }
        }
    };

    /**
     * sCharAt(text, index, first): text at 0 and index at 1 are app-space arguments, while first
     * at 2 is an optional macro argument; the result is typed SCRATCH_DYNAMIC.
     */
    public static final GSFunctionI SCRATCH_STRING_CHAR_AT = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "sCharAt";
        }

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.AppAccess valueArgument = arguments.requestScratchArgument("text", 0, environment);
                FunctionArgumentValueAccessI.AppAccess indexArgument = arguments.requestScratchArgument("index", 1, environment);
                // The quiet request returns null when no third argument is given, which keeps
                // first optional.
                FunctionArgumentValueAccessI.MacroAccess startParameterMaybeNull = arguments.requestMacroArgumentQuiet("first", 2, false, functionError, environment);

                // A missing first argument stays null all the way into AppStringCharAtOperation,
                // which receives the null start directly.
                CompiledMacroExpressionI startFinalMaybeNull = startParameterMaybeNull != null ? startParameterMaybeNull.createMacroExpressionFinalQuiet() : null;
                // Index is compiled with an INT_TYPE check and text with a STRING_TYPE check
                // before the operation is built; a failure in either throws to the catch below.
                CompiledAppExpressionI indexFinal = indexArgument.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
                CompiledAppExpressionI valueFinal = valueArgument.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE, environment);

                myTarget.setAppSpace(new AppStringCharAtOperation(valueFinal, startFinalMaybeNull, indexFinal), StandardGTypes.SCRATCH_DYNAMIC, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * distanceToSprite(object | objectName): prefers a macro object argument and otherwise accepts
     * a string name at the same position; the result is always DOUBLE_TYPE.
     */
    public static final GSFunctionI DISTANCE_TO_SPRITE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "distanceToSprite";
        }

        // Instance field of this anonymous function, shared by both branches so they declare the
        // same result type.
        private final GTypeI RETURN_TYPE = StandardGTypes.DOUBLE_TYPE;

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.MacroAccess spriteArgument = arguments.requestMacroArgument("object", 0, false, functionError, environment);
                // Converted only when the macro argument exists; on the name path it stays null
                // and is not used.
                CompiledMacroExpressionI spriteResultOrNull = spriteArgument != null
                        ? spriteArgument.createMacroExpressionFinalQuiet()
                        : null;

                if (spriteArgument != null)
                {
                    // Macro path pairs the object with DistanceTargetTypeObject; the parse mark
                    // from the call's error output is passed into the expression.
                    myTarget.setAppSpace(
                            new DistanceTo(
                                    spriteResultOrNull,
                                    new DistanceTargetType.DistanceTargetTypeObject(),
                                    functionError.createParseMark()),
                            RETURN_TYPE,
                            functionError);
                } else {
                    // Name path: position 0 is requested again under the name objectName as an
                    // app-space argument, and it must be a string.
                    final FunctionArgumentValueAccessI.AppAccess spriteNameArgument = arguments.requestScratchArgument("objectName", 0, environment);
                    final CompiledAppExpressionI spriteNameResult = spriteNameArgument.getCompiledCheckTypeQuiet(
                            StandardGTypes.STRING_TYPE, environment);

                    if (spriteNameResult != null) {
                        // Name path pairs the string with DistanceTargetTypeObjectOfName so the
                        // target is found by name rather than taken as an object.
                        myTarget.setAppSpace(new DistanceTo(spriteNameResult, new DistanceTargetType.DistanceTargetTypeObjectOfName(), functionError.createParseMark()), RETURN_TYPE, functionError);
                    } else {
                        // When the string check yields null, the argument's error is moved onto
                        // the call's output and the target is left unset.
                        spriteNameArgument.updateError(functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * goSprite(object | objectName): same macro-then-name dispatch as distanceToSprite, building
     * GoTowards typed VOID_TYPE.
     */
    public static final GSFunctionI GO_TO_SPRITE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "goSprite";
        }

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.MacroAccess spriteArgument = arguments.requestMacroArgument("object", 0, false, functionError, environment);
                CompiledMacroExpressionI spriteResultOrNull = spriteArgument != null ? spriteArgument.createMacroExpressionFinalQuiet() : null;

                if (spriteArgument != null) {
                    // Macro path uses GoTowardsDirectionSprite; the name path below uses
                    // GoTowardsDirectionSpriteByName, mirroring the object versus name split.
                    myTarget.setAppSpace(new GoTowards(spriteResultOrNull, new GoTowardsDirectionSprite(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
                } else {
                    final FunctionArgumentValueAccessI.AppAccess spriteNameArgument = arguments.requestScratchArgument("objectName", 0, environment);
                    final CompiledAppExpressionI spriteNameResult = spriteNameArgument.getCompiledCheckTypeQuiet(
                            StandardGTypes.STRING_TYPE, environment);

                    if (spriteNameResult != null) {
                        myTarget.setAppSpace(new GoTowards(spriteNameResult, new GoTowardsDirectionSpriteByName(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
                    } else {
                        // A failed string check forwards the argument's error to the call and sets
                        // no target.
                        spriteNameArgument.updateError(functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * pointToSprite(object | objectName): same dispatch, building PointToObject typed VOID_TYPE
     * with the DistanceTargetType variants used by distanceToSprite.
     */
    public static final GSFunctionI POINT_TO_SPRITE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "pointToSprite";
        }

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try
            {
                FunctionArgumentValueAccessI.MacroAccess spriteArgument = arguments.requestMacroArgument("object", 0, false, functionError, environment);
                CompiledMacroExpressionI spriteResultOrNull = spriteArgument != null ? spriteArgument.createMacroExpressionFinalQuiet() : null;

                if (spriteArgument != null) {
                    myTarget.setAppSpace(new PointToObject(spriteResultOrNull, new DistanceTargetType.DistanceTargetTypeObject(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
                } else {
                    final FunctionArgumentValueAccessI.AppAccess spriteNameArgument = arguments.requestScratchArgument("objectName", 0, environment);
                    // Position 0 is read as a string name only when it was not available as a
                    // macro object.
                    final CompiledAppExpressionI spriteNameResult = spriteNameArgument.getCompiledCheckTypeQuiet(StandardGTypes.STRING_TYPE, environment);

                    if (spriteNameResult != null)
                    {
                        myTarget.setAppSpace(new PointToObject(spriteNameResult, new DistanceTargetType.DistanceTargetTypeObjectOfName(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
                    } else {
                        spriteNameArgument.updateError(functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * touchingSprite(object | objectName): same dispatch, building IsTouchingObject typed
     * BOOLEAN_TYPE.
     */
    public static final GSFunctionI TOUCHING_SPRITE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "touchingSprite";
        }

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.MacroAccess spriteArgument = arguments.requestMacroArgument("object", 0, false, functionError, environment);
                CompiledMacroExpressionI spriteResultOrNull = spriteArgument != null ? spriteArgument.createMacroExpressionFinalQuiet() : null;

                if (spriteArgument != null) {
                    // Macro object path; DistanceTargetTypeObject marks the argument as an object
                    // rather than a name.
                    myTarget.setAppSpace(new IsTouchingObject(spriteResultOrNull, new DistanceTargetType.DistanceTargetTypeObject(), functionError.createParseMark()), StandardGTypes.BOOLEAN_TYPE, functionError);
                } else {
                    final FunctionArgumentValueAccessI.AppAccess spriteNameArgument = arguments.requestScratchArgument("objectName", 0, environment);
                    final CompiledAppExpressionI spriteNameResult = spriteNameArgument.getCompiledCheckTypeQuiet(
                            StandardGTypes.STRING_TYPE, environment);

                    if (spriteNameResult != null)
                    {
                        myTarget.setAppSpace(new IsTouchingObject(spriteNameResult, new DistanceTargetType.DistanceTargetTypeObjectOfName(), functionError.createParseMark()), StandardGTypes.BOOLEAN_TYPE, functionError);
                    } else {
                        // Without a compiled name string, the argument's error becomes the call's
                        // error.
                        spriteNameArgument.updateError(functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * touchingPoint(x, y): both coordinates must compile as DOUBLE_TYPE, and the result is
     * BOOLEAN_TYPE.
     */
    public static final GSFunctionI TOUCHING_POINT = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "touchingPoint";
        }

        private final GTypeI RETURN_TYPE = StandardGTypes.BOOLEAN_TYPE;

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.AppAccess xArgument = arguments.requestScratchArgument("x", 0, environment);
                FunctionArgumentValueAccessI.AppAccess yArgument = arguments.requestScratchArgument("y", 1, environment);

                final CompiledAppExpressionI xResult = xArgument.getCompiledCheckTypeQuiet(StandardGTypes.DOUBLE_TYPE, environment);
                final CompiledAppExpressionI yResult = yArgument.getCompiledCheckTypeQuiet(StandardGTypes.DOUBLE_TYPE, environment);

                // Only build the call when both quiet type checks produced a result.
                if (xResult != null && yResult != null) {
                    // A TouchingPointCall is built only when both coordinates compiled, and it
                    // receives the call's parse mark.
                    myTarget.setAppSpace(new TouchingPointCall(xResult, yResult, functionError.createParseMark()), RETURN_TYPE, functionError);
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * touchingColor: takes a macro colour at position 0 when present, otherwise an app-space
     * string at the same position under the name r; the result is BOOLEAN_TYPE.
     */
    public static final GSFunctionI TOUCHING_COLOUR = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "touchingColor";
        }

        private final GTypeI RETURN_TYPE = StandardGTypes.BOOLEAN_TYPE;

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                // The quiet request returns null instead of failing, which is what lets the call
                // fall through to the app-space form.
                final FunctionArgumentValueAccessI.MacroAccess colourParameterOrNull = arguments.requestMacroArgumentQuiet("colour", 0, false, functionError, environment);

                if (colourParameterOrNull != null) {
                    // The boolean passed to TouchingColourCall is true for the macro-sourced
                    // colour and false for the app-space string below, so the call object can tell
                    // which form it holds.
                    myTarget.setAppSpace(
                            new TouchingColourCall(
                                    colourParameterOrNull.createMacroExpressionFinalQuiet(),
                                    true,
                                    functionError.createParseMark()),
                            RETURN_TYPE,
                            functionError);
                } else {
                    final FunctionArgumentValueAccessI.AppAccess colourArgument = arguments.requestScratchArgument("r", 0, environment);
                    final CompiledAppExpressionI colourResult = colourArgument.getCompiledCheckTypeQuiet(StandardGTypes.STRING_TYPE, environment);

                    if (colourResult != null) {
                        myTarget.setAppSpace(
                                new TouchingColourCall(colourResult, false, functionError.createParseMark()),
                                RETURN_TYPE,
                                functionError);
                    } else {
                        // A colour argument that fails the string check has its error forwarded to
                        // the call's output.
                        colourArgument.updateError(functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * colorTouchingColor(mine, other): both colours are app-space arguments at positions 0 and 1,
     * checked as INT_TYPE, and the result is BOOLEAN_TYPE.
     */
    public static final GSFunctionI COLOUR_TOUCHING_COLOUR = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "colorTouchingColor";
        }

        private final GTypeI RETURN_TYPE = StandardGTypes.BOOLEAN_TYPE;

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                final FunctionArgumentValueAccessI.AppAccess myColour = arguments.requestScratchArgument("mine", 0, environment);
                final FunctionArgumentValueAccessI.AppAccess otherColour = arguments.requestScratchArgument("other", 1, environment);

                // The expression is built only when both arguments were obtained and compiled.
                if (myColour != null && otherColour != null) {
                    final CompiledAppExpressionI myColourCompiled = myColour.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);
                    final CompiledAppExpressionI OtherColourCompiled = otherColour.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);

                    if (myColourCompiled != null && OtherColourCompiled != null) {
                        myTarget.setAppSpace(
                                new ColourTouchingColourCall(
                                        myColourCompiled,
                                        OtherColourCompiled,
                                        functionError.createParseMark()),
                                RETURN_TYPE,
                                functionError);
                    }
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * touchingEdge: zero-argument boolean test using the TouchingEdgeCall singleton.
     */
    public static final GSFunctionI TOUCHING_EDGE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "touchingEdge";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(TouchingEdgeCall.INSTANCE, StandardGTypes.BOOLEAN_TYPE, functionError);
        }
    };

    /**
     * getUserName: zero-argument function returning STRING_TYPE through the GetUserNameCall
     * singleton.
     */
    public static final GSFunctionI GET_USER_NAME = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "getUserName";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(GetUserNameCall.INSTANCE, StandardGTypes.STRING_TYPE, functionError);
        }
    };

    /**
     * Factory for zero-argument boolean tests; the given result expression is shared by every use
     * of the returned function rather than created per call.
     */
    private static final GSFunctionI createSimpleIsFunction(final String functionName, final AppExpressionI result) {
        return new AbstractAppGSFunction() {
            @Override
            public String getFunctionName() {
                return functionName;
            }

            @Override
            public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
                // Any arguments are reported as an error, yet the shared result is still set on
                // the target with BOOLEAN_TYPE.
                parameterData.checkNoArguments(functionError);

                target.setAppSpace(result, StandardGTypes.BOOLEAN_TYPE, functionError);
            }
        };
    }

    /**
     * isClone, isClient and isServer differ only in name and in the singleton expression they hand
     * out.
     */
    public static final GSFunctionI IS_CLONE = createSimpleIsFunction("isClone", IsCloneCall.INSTANCE);
    public static final GSFunctionI IS_CLIENT = createSimpleIsFunction("isClient", IsClientCall.INSTANCE);
    public static final GSFunctionI IS_SERVER = createSimpleIsFunction("isServer", IsServerCall.INSTANCE);

    /**
     * setHeading(value): takes one app-space argument without a type check and builds a
     * SetHeadingCall typed VOID_TYPE.
     */
    public static final GSFunctionI SET_HEADING = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "setHeading";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.AppAccess angle = arguments.requestScratchArgument("value", 0, environment);

                try {
                    // The argument must be a number; a compile failure is attributed to the
                    // argument's own error output by the inner catch.
                    GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, angle.getResultType(), angle.getError(), environment);
                    target.setAppSpace(new SetHeadingCall(angle.getResult().createAppExpressionFinal()), StandardGTypes.VOID_TYPE, functionError);
                } catch (ParsingException e) {
                    e.updateError(angle.getError());
                }
            } catch (ParsingException e) {
                // Failure to obtain the value argument at all is reported on the whole call.
                e.updateError(functionError);
            }
        }
    };

    /**
     * setAngle(value): same argument handling as setHeading, building SetAngleCall instead.
     */
    public static final GSFunctionI SET_ANGLE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "setAngle";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.AppAccess angle = arguments.requestScratchArgument("value", 0, environment);

                try {
                    // Checks and compiles the argument exactly as setHeading does.
                    GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, angle.getResultType(), angle.getError(), environment);
                    target.setAppSpace(new SetAngleCall(angle.getResult().createAppExpressionFinal()), StandardGTypes.VOID_TYPE, functionError);
                } catch (ParsingException e) {
                    e.updateError(angle.getError());
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * find(name): name at position 0 must compile as a string; the result is typed OBJECT_TYPE.
     */
    public static final GSFunctionI FIND_SPRITE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "find";
        }

        @Override
        public void buildUsage(ExpressionTargetI myTarget, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                FunctionArgumentValueAccessI.AppAccess nameParameter = arguments.requestScratchArgument("name", 0, environment);
                CompiledAppExpressionI nameResult = nameParameter.getCompiledCheckTypeQuiet(StandardGTypes.STRING_TYPE, environment);

                if (nameResult != null) {
                    // FindSpriteByName receives the compiled name and the call's parse mark.
                    myTarget.setAppSpace(new FindSpriteByName(nameResult, functionError.createParseMark()), StandardGTypes.OBJECT_TYPE, functionError);
                } else {
                    // When the string check yields null, the name argument's error is copied to
                    // the call's output and no target is set.
                    nameParameter.updateError(functionError);
                }
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * goMouse: zero-argument function whose VOID_TYPE result is the GoToMouseExpression singleton.
     */
    public static final GSFunctionI GO_TO_MOUSE = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "goMouse";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI parameterData, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            // Arguments are rejected on the call's error output, but the singleton is still set
            // afterward.
            parameterData.checkNoArguments(functionError);

            target.setAppSpace(GoToMouseExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);
        }
    };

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
   *
   * Acts only as a namespace: every function, statement and expression it provides is a static
   * member or a nested class.
   */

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
        FunctionArgumentValueAccessI.AppAccess name = arguments.requestScratchArgument("name", 0, environment);
        
        try {
          // The inner catch sends a failure to compile the requested argument to that argument's
          // own error target, so the report points at the argument and not at the call. The parse
          // mark is taken at build time and kept for the blueprint command.
          target.setAppSpace(new SetBackdropCall(name.getResult().createAppExpressionFinal(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(name.getError());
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
        FunctionArgumentValueAccessI.AppAccess name = arguments.requestScratchArgument("name", 0, environment);
        
        try {
          target.setAppSpace(new SetCostumeCall(name.getResult().createAppExpressionFinal(), functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
        } catch (ParsingException e) {
          e.updateError(name.getError());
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
          GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, size.getResultType(), size.getError(), environment);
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
          GlitterCompileErrors.checkInvalidTypes(StandardGTypes.DOUBLE_TYPE, size.getResultType(), size.getError(), environment);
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

   /*
    * Defines built-in script functions and the statement objects they compile to. Each GSFunctionI
    * constant gives a function name, checks its arguments in buildUsage and hands a statement object
    * to the ExpressionTargetI, in either app space or macro space. App-space statements later write
    * commands into a blueprint through executeToBlueprint. Root-level macro statements instead act on
    * stage or sprite details directly, with the case picked by querySpecifics on the root
    * environment. Most statements are stateless singletons shared by every call site, and none of
    * them can be used as a value.
    */

   /**
    * Holds one call of stepForwards or stepBack. Unlike the singletons, a new object is built for
    * each call because it carries that call's compiled layers argument.
    */
   private static final class StepForwardBackwardCall extends AbstractGeneralExpression implements AppExpressionI {

      private final CompiledAppExpressionI layers_;
      /**
       * True for stepForwards and false for stepBack. It chooses both the name shown in errors and
       * the direction passed on to the compiled statement.
       */
      private final boolean isForward_;

      private StepForwardBackwardCall(CompiledAppExpressionI layers, boolean isForward) {
         layers_ = layers;
         isForward_ = isForward;
      }


      @Override
      public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
         throw GlitterCompileErrors.createFunctionCannotBeAnExpression(isForward_ ? "stepForwards" : "stepBack");
      }

      @Override
      public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
         // Builds a new compiled statement on each conversion, passing the stored layers
         // expression and direction through unchanged.
         return new CompiledStepForwardBackward(layers_,isForward_);
      }

   }

   /**
    * Stateless singleton reached through INSTANCE. The string given to super is the script-level
    * function name.
    */
   public static final class StampCostumeExpression extends AbstractSimpleStatement implements AppExpressionI,
         CompiledAppStatementI {

      public static final StampCostumeExpression INSTANCE = new StampCostumeExpression();

      private StampCostumeExpression() {
         super("stamp");
      }

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {

         // Targets the current immediate command set at general app level with no source mark,
         // then appends a stamp command. The rotation, edge and toBack statements below follow the
         // same two-step pattern and differ only in the command they add.
         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStampCostume();

      }
   }

   /**
    * Anonymous singleton statement for toBack, referenced by the TO_BACK function below.
    */
   public static final AppExpressionI TO_BACK_EXPRESSION = new AbstractSimpleStatement("toBack") {

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {

         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addToBack();
      }

   };
   /**
    * Macro-space form of makeNormalRotate, chosen by SET_NORMAL_ROTATE at root level or when the
    * macro version is requested. It changes the sprite's details directly instead of emitting an
    * app command.
    */
   private final static AbstractRootLevelStatement ROOT_LEVEL_NORMAL_ROTATE_EXPRESSION = new AbstractRootLevelStatement() {

      // A stage has no rotation style, so the call is accepted and has no effect.
      @Override
      public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
         // nothing needs to be done here
      }

      @Override
      public void executeGeneralSprite(GSpriteDetailsI details, GRuntimeEnvironmentI environment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {

         details.setNormalRotation();
      }

      // A C64 root environment is not expected for this statement. The call only logs a message
      // and a stack trace and does not throw, so execution carries on.
      @Override
      public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {
         environment.debugMessage("Unexpected c64 usage in root level");
         Thread.dumpStack();
      }
   };
   public static final AppExpressionI NORMAL_ROTATE_EXPRESSION = new AbstractSimpleStatement("makeNormalRotate") {

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {
         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetNormalRotate();

      }

   };

   /**
    * Base for root-level statements that only make sense on a sprite. Stage and C64 environments
    * just log a message and a stack trace rather than failing, and subclasses supply
    * executeGeneralSprite. The stage handler is final, so no subclass can accept a stage.
    */
   private abstract static class AbstractSpriteDetailsOnlyRootLevelStatement extends AbstractRootLevelStatement implements MacroExpressionI,
   CompiledMacroStatementI, RootLevelMacroStatementI {
      @Override
      public final void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
         environment.debugMessage("Unexpected stage usage in sprite");
         Thread.dumpStack();

      }

      @Override
      public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {
         environment.debugMessage("Unexpected c64 usage in sprite");
         Thread.dumpStack();
      }



   }


   /**
    * Shared base for root-level macro statements. Each one is its own compiled macro statement and
    * refuses to act as an expression or as an app-space call. The constructor is private, so only
    * classes nested in StandardGSFunctions can extend it.
    */
   abstract static class AbstractRootLevelStatement extends AbstractMacroExpression implements MacroExpressionI,
   CompiledMacroStatementI, RootLevelMacroStatementI {

      private AbstractRootLevelStatement() {
      }

      /**
       * The callback passed in here is captured by the anonymous query, so that whichever handler
       * the root environment calls can forward it to the matching execute method.
       */
      @Override
      public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {

         // dispatches to the stage, sprite or c64 variant depending on what the root environment is
         data.querySpecifics(new RootLevelExecuteToBlueprintSpecificQuery(){

            @Override
            public void handleGeneralStage(GStageDetailsI details, GRuntimeEnvironmentI environment)
                  throws AlgorithmHaltedException {
               executeGeneralStage(details, environment, algorithmCallback);
            }

            @Override
            public void handleGeneralSprite(GSpriteDetailsI details, GRuntimeEnvironmentI environment)
                  throws AlgorithmHaltedException {
               executeGeneralSprite(details, environment, algorithmCallback);
            }

            @Override
            public void handleC64(GRuntimeEnvironmentI environment) throws AlgorithmHaltedException {
               executeC64Stage(environment, algorithmCallback);
            }
         });
      }

      /**
       * Always throws, because a root-level call yields no value and can therefore only stand as a
       * statement.
       */
      @Override
      public final CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
         throw GlitterCompileErrors.createExpressionMustBeAStatement();
      }

      /**
       * Returning this works because these objects carry no per-call state and are shared
       * singletons.
       */
      @Override
      public final CompiledMacroStatementI convertToMacroStatement() throws ParsingException {
         return this;
      }

      /**
       * Always throws, so these statements are reachable only through setMacroSpace and never
       * through setAppSpace.
       */
      @Override
      public final AppExpressionI convertToAppExpression(CompileObjectMark parseMark) throws ParsingException {
         throw GlitterCompileErrors.createRequiresMacroSpace();
      }

   }


   /**
    * Sprite-only root form of makeLeftRightRotate, chosen by SET_LEFT_RIGHT_ROTATE when the macro
    * version is requested or the call is at root level. Using it on a stage or a C64 environment
    * only logs.
    */
   public static final AbstractSpriteDetailsOnlyRootLevelStatement ROOT_LEVEL_LEFT_RIGHT_ROTATE_EXPRESSIION = new AbstractSpriteDetailsOnlyRootLevelStatement() {

      @Override
      public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
         spriteDetails.setLeftRightRotation();
      }

   };

   /**
    * Sprite-only root form of makeNoRotate, chosen by SET_NO_ROTATE under the same condition. It
    * sets the sprite's rotation style to none.
    */
   public static final AbstractSpriteDetailsOnlyRootLevelStatement ROOT_LEVEL_NO_ROTATE_EXPRESSIION = new AbstractSpriteDetailsOnlyRootLevelStatement() {

      @Override
      public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
         spriteDetails.setNoRotation();
      }

   };

   /**
    * Stop statements compile to themselves. This one and the stopObject and stop statements add
    * their command straight to the blueprint data.
    */
   public static final class StopAllScriptsExpression extends SimpleNonImmediateStatement implements
         AppExpressionI, CompiledAppStatementI {

      public static final StopAllScriptsExpression INSTANCE = new StopAllScriptsExpression();

      private StopAllScriptsExpression() {
         super("stopAll");
      }

      @Override
      public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {

         data.addStopAllScripts();
      }

   }

   public static final class StopObjectScriptsExpression extends SimpleNonImmediateStatement implements
         AppExpressionI, CompiledAppStatementI {

      public static final StopObjectScriptsExpression INSTANCE = new StopObjectScriptsExpression();

      private StopObjectScriptsExpression() {
         super("stopObject");
      }

      @Override
      public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {

         data.addStopAllObjectScripts();
      }
   }

   public static final class StopOtherScriptsExpression extends SimpleNonImmediateStatement implements
         AppExpressionI, CompiledAppStatementI {

      public static final StopOtherScriptsExpression INSTANCE = new StopOtherScriptsExpression();

      private StopOtherScriptsExpression() {
         super("stopOthers");
      }

      @Override
      public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {

         // Unlike the other stop statements, this one goes through the current immediate command
         // set, targeted at general app level with no mark, before adding its command.
         data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStopOtherScripts();
      }
   }

   public static final class StopThisScriptExpression extends SimpleNonImmediateStatement implements
         AppExpressionI, CompiledAppStatementI {

      public static final StopThisScriptExpression INSTANCE = new StopThisScriptExpression();

      private StopThisScriptExpression() {
         super("stop");
      }

      @Override
      public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {
         data.addStopThisScript();
      }

   }

   /**
    * Registers checkEdgeBounce as an app-only function that takes no arguments and always yields
    * the shared CheckEdgeExpression.
    */
   public static final GSFunctionI CHECK_EDGE_BOUNCE = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {
         return "checkEdgeBounce";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         // VOID_TYPE marks the call as producing no value, which matches the statement's refusal
         // to be an expression.
         target.setAppSpace(CheckEdgeExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);
      }

   };

   public static final GSFunctionI SET_NO_ROTATE = new AbstractMultiSpcaeGSFunction() {

      @Override
      public String getFunctionName() {
         return "makeNoRotate";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         // App space is chosen only when the macro version was not requested and the call is not
         // at root level. For example, useMacroVersionIfAvailable=false inside a script body gives
         // NoRotateExpression, while either the flag being true or a root-level call gives the
         // sprite-only root statement.
         if (!useMacroVersionIfAvailable && !environment.isRootLevel()) {
            target.setAppSpace(NoRotateExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);

         } else {
            target.setMacroSpace(ROOT_LEVEL_NO_ROTATE_EXPRESSIION, StandardGTypes.VOID_TYPE, functionError);
         }

      }

   };

   public static final GSFunctionI SET_NORMAL_ROTATE = new AbstractMultiSpcaeGSFunction() {

      @Override
      public String getFunctionName() {
         return "makeNormalRotate";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         // Same choice as SET_NO_ROTATE. Here the macro form also accepts a stage, where it does
         // nothing, instead of logging.
         if (!useMacroVersionIfAvailable && !environment.isRootLevel()) {
            target.setAppSpace(NORMAL_ROTATE_EXPRESSION, StandardGTypes.VOID_TYPE, functionError);


         } else {
            target.setMacroSpace(ROOT_LEVEL_NORMAL_ROTATE_EXPRESSION, StandardGTypes.VOID_TYPE, functionError);
         }


      }
   };

   /**
    * Registers stamp as an app-only function that takes no arguments and always uses the shared
    * StampCostumeExpression.
    */
   public static final GSFunctionI STAMP_COSTUME = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {
         return "stamp";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         target.setAppSpace(StampCostumeExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);
      }


   };

   /**
    * Registers toFront as an app-only function that takes no arguments and uses
    * TO_FRONT_EXPRESSION.
    */
   public static final GSFunctionI TO_FRONT = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {

         return "toFront";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         target.setAppSpace(TO_FRONT_EXPRESSION, StandardGTypes.VOID_TYPE, functionError);
      }
   };

   /**
    * Registers toBack as an app-only function that takes no arguments and uses the anonymous
    * TO_BACK_EXPRESSION defined above.
    */
   public static final GSFunctionI TO_BACK = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {

         return "toBack";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         target.setAppSpace(TO_BACK_EXPRESSION, StandardGTypes.VOID_TYPE, functionError);
      }
   };
   /**
    * stepForwards takes one argument, named layers, at position 0. Each call builds its own
    * StepForwardBackwardCall.
    */
   public static final GSFunctionI STEP_FORWARD = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {

         return "stepForwards";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {

         // A failure while looking up the argument or correcting its type arrives as a
         // ParsingException. It is recorded on functionError, and in that case no target is set.
         try {
            FunctionArgumentValueAccessI.AppAccess layers = arguments.requestScratchArgument("layers", 0, environment);
            // The argument is compiled and checked against INT_TYPE, and corrected if needed,
            // before it is stored in the call. True selects the forward direction.
            target.setAppSpace(new StepForwardBackwardCall(layers.getCompiledCheckTypeAndCorrect(
                  StandardGTypes.INT_TYPE, environment), true), StandardGTypes.VOID_TYPE, functionError);
         } catch (ParsingException e) {
            e.updateError(functionError);
         }

      }
   };
   public static final GSFunctionI STEP_BACKWARD = new AbstractAppGSFunction() {

      @Override
      public String getFunctionName() {

         return "stepBack";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         try {
            FunctionArgumentValueAccessI.AppAccess layers = arguments.requestScratchArgument("layers", 0, environment);
            // False selects the backward direction. Apart from that and the function name, this is
            // identical to STEP_FORWARD.
            target.setAppSpace(new StepForwardBackwardCall(layers.getCompiledCheckTypeAndCorrect(
                  StandardGTypes.INT_TYPE, environment), false), StandardGTypes.VOID_TYPE, functionError);
         } catch (ParsingException e) {
            e.updateError(functionError);
         }
      }
   };
   public static final GSFunctionI SET_LEFT_RIGHT_ROTATE = new AbstractMultiSpcaeGSFunction() {

      @Override
      public String getFunctionName() {
         return "makeLeftRightRotate";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         // Same choice rule as the other rotation functions: app space only when the macro version
         // was not requested and the call is not at root level.
         if (!useMacroVersionIfAvailable && !environment.isRootLevel()) {
            target.setAppSpace(LeftRightRotateScratchExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);

         } else {
            target.setMacroSpace(ROOT_LEVEL_LEFT_RIGHT_ROTATE_EXPRESSIION, StandardGTypes.VOID_TYPE, functionError);

         }

      }


   };

   /**
    * Reports general space, but buildUsage always builds the app form, whatever the macro flag or
    * root level is.
    */
   public static final GSFunctionI DUMP_ALL_VARS = new AbstractMultiSpcaeGSFunction() {

      @Override
      public String getFunctionName() {
         return "dumpAllVars";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         // The statement comes from the shared DumpAllVarsAppExpression instance and yields
         // VOID_TYPE.
         target.setAppSpace(DumpAllVarsAppExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);

      }
   };

   /**
    * Same pattern as DUMP_ALL_VARS: general space is reported, the function takes no arguments,
    * and it always uses the app form.
    */
   public static final GSFunctionI DUMP_STAGE_VARS = new AbstractMultiSpcaeGSFunction() {

      @Override
      public String getFunctionName() {
         return "dumpStageVars";
      }

      @Override
      public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
            ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
         arguments.checkNoArguments(functionError);
         target.setAppSpace(DumpStageVarsAppExpression.INSTANCE, StandardGTypes.VOID_TYPE, functionError);


      }
   };

	/*
	 * Builds a table of built-in script functions, each a `GSFunctionI` constant. Each one reports its
	 * execution space through one of two abstract bases, and its `buildUsage` checks the call's
	 * arguments and installs one compiled expression into the `ExpressionTargetI`, always typed
	 * `VOID_TYPE`. Argument-free functions reuse stateless singleton expressions, while functions with
	 * arguments build a fresh call object around the type-checked compiled arguments. App-space
	 * expressions emit a single command into a blueprint command set. Macro-space expressions act
	 * directly on stage details or the runtime environment. Argument errors are not thrown to the
	 * caller; they are written into the supplied `functionError`.
	 *
	 * Built-in script function definitions for sprite, pen, backdrop, timer,
	 * script-stopping, networking and debug operations.
	 */

	/**
	 * Declares the general (multi-space) execution space through its base class, yet `buildUsage`
	 * has no root-level branch and always installs the app-space `DumpMyVarsAppExpression`
	 * singleton.
	 */
	public static final GSFunctionI DUMP_MY_VARS = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "dumpMyVars";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			// `checkNoArguments` reports any extra arguments into `functionError` rather than
			// throwing, so the target below is still set and compilation can carry on and collect
			// further errors.
			arguments.checkNoArguments(functionError);
			target.setAppSpace(DumpMyVarsAppExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};
	
	/**
	 * App-only function: the base class fixes the execution space as app, and the shared
	 * `PenUpExpression` singleton is installed because the call carries no per-use data.
	 */
	public static final GSFunctionI SET_PEN_UP = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "penUp";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(PenUpExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Mirror of `penUp`, installing the `PenDownExpression` singleton into app space.
	 */
	public static final GSFunctionI SET_PEN_DOWN = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "penDown";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(PenDownExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Installs the `ClearGraphicsExpression` singleton; no arguments are accepted.
	 */
	public static final GSFunctionI CLEAR_GRAPHICS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "clear";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(ClearGraphicsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * General-space function whose compiled form depends on where the call appears, so one script
	 * name serves both setup code and running scripts.
	 */
	public static final GSFunctionI NEXT_COSTUME = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "nextCostume";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			// At root level the macro expression is chosen, for example a top-level
			// `nextCostume()`; inside any nested context the app-space statement is chosen, which
			// emits a blueprint command instead.
			if (environment.isRootLevel()) {
				target.setMacroSpace(NextCostumeMacroExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				target.setAppSpace(NextCostumeScratchExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			}
		}
	};

	public static final GSFunctionI NEXT_BACKGROUND = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "nextBackdrop";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			// Same root-level versus nested split as `nextCostume`, with an extra check because
			// the macro form acts on stage details.
			if (environment.isRootLevel()) {
				// At root level outside the stage, an error is recorded, but the macro expression
				// is still installed so that the target is never left empty.
				if (!environment.isStage()) {
					GlitterCompileErrors.setRequiresAppSpaceIfNotInStage(functionError);
				}
				target.setMacroSpace(NextBackdropMacroExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				target.setAppSpace(NextBackdropScratchExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			}
		}
	};

	/**
	 * Installs the `HideSpriteExpression` singleton in app space; `show` further down is its
	 * counterpart.
	 */
	public static final GSFunctionI HIDE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "hide";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(HideSpriteExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Installs the `ResetTimerExpression` singleton in app space.
	 */
	public static final GSFunctionI RESET_TIMER = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "resetTimer";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(ResetTimerExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * The four stop functions differ only in the singleton they install; all are app-space and
	 * take no arguments.
	 */
	public static final GSFunctionI STOP_ALL_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopAll";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(StopAllScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_OBJECT_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopObject";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopObjectScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_THIS_SCRIPT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stop";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopThisScriptExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_OTHER_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopOthers";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopOtherScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI SHOW = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "show";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(ShowSpriteExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Takes two positional arguments: `port` at index 0 and `maxConnections` at index 1. For
	 * example, `host(port, max)` maps them in that order.
	 */
	public static final GSFunctionI HOST = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "host";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			// Both arguments are requested and type-checked before `setAppSpace` runs, so a
			// `ParsingException` from either one skips target setup entirely and is reported only
			// through `functionError`.
			try {
				FunctionArgumentValueAccessI.AppAccess port
						= arguments.requestScratchArgument("port", 0, environment);
				FunctionArgumentValueAccessI.AppAccess maxConnections
						= arguments.requestScratchArgument("maxConnections", 1, environment);
				
				// Each argument is compiled against `INT_TYPE` in argument order, and the results
				// become the two constructor arguments of a new `HostCall` per use.
				target.setAppSpace(new HostCall(
						port.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment),
						maxConnections.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				// Copies the parse failure into this function's error output so it is reported
				// against the call site.
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Same pattern as `host`, but with the single `port` argument at index 0 checked as
	 * `INT_TYPE`.
	 */
	public static final GSFunctionI CONNECT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "connect";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess port
						= arguments.requestScratchArgument("port", 0, environment);
				
				target.setAppSpace(new ConnectCall(
						port.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * The `angle` argument at index 0 is compiled against `DOUBLE_TYPE`, not `INT_TYPE`, before
	 * being wrapped in a new `TurnRightCall`.
	 */
	public static final GSFunctionI TURN_RIGHT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "turnRight";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess angle
						= arguments.requestScratchArgument("angle", 0, environment);
				
				target.setAppSpace(new TurnRightCall(
						angle.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Identical to `turnRight` apart from building a `TurnLeftCall`.
	 */
	public static final GSFunctionI TURN_LEFT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "turnLeft";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess angle
						= arguments.requestScratchArgument("angle", 0, environment);
				
				target.setAppSpace(new TurnLeftCall(
						angle.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Unlike the other no-argument functions, this one builds a new call object per use.
	 */
	public static final GSFunctionI DISPLAY_UPDATE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "displayUpdate";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			// `createParseMark` captures a mark from `functionError` at build time and passes it
			// into `DisplayUpdateCall`, whereas the singletons here pass
			// `CompileObjectMark.NULL_MARK` when emitting.
			target.setAppSpace(new DisplayUpdateCall(
					functionError.createParseMark()),
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Stateless app-space statement shared through `INSTANCE`. The private constructor guarantees
	 * every `nextCostume` use compiles to this same object, and `"nextCostume"` is handed to the
	 * superclass.
	 */
	public static final class NextCostumeScratchExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final NextCostumeScratchExpression INSTANCE = new NextCostumeScratchExpression();
		
		private NextCostumeScratchExpression() {
			super("nextCostume");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// `setAsGeneralAppTarget` with `NULL_MARK` returns the target that receives the
			// command, here attaching no source mark. One next-costume command is appended per
			// execution.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addNextCostume();
		}
	}

	/**
	 * Nested-context counterpart of `NextBackdropMacroExpression`, selected by `NEXT_BACKGROUND`
	 * when not at root level.
	 */
	public static final class NextBackdropScratchExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final NextBackdropScratchExpression INSTANCE = new NextBackdropScratchExpression();
		
		private NextBackdropScratchExpression() {
			super("nextBackdrop");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// Appends exactly one next-backdrop command to the command set; the `environment` and
			// `callback` arguments are not consulted.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addNextBackdrop();
		}
	}
	
	/**
	 * Macro-space debug output that is both a statement and an expression. Every entry point
	 * (blueprint, stage, C64 stage, sprite and value calculation) funnels into `executeGeneral`,
	 * so the printed text is the same wherever it runs.
	 */
	private static final class DebugCall extends AbstractGeneralExpression implements MacroExpressionI, CompiledMacroStatementI, CompiledMacroExpressionI {
		/**
		 * The compiled pieces of the message, evaluated in array order each time the call runs.
		 */
		private final CompiledMacroExpressionI[] text_;

		public DebugCall(CompiledMacroExpressionI[] text) {
			text_ = text;
		}

		@Override
		public CompiledMacroStatementI convertToMacroStatement() throws ParsingException {
			// The object is already its own compiled statement form, so no conversion step creates
			// a new instance.
			return this;
		}

		/**
		 * Evaluates every piece against the given environment, appends each value's string form
		 * and sends the result as one debug message. For example, pieces evaluating to "x=" and 5
		 * give one message built from "x=" followed by the string value of 5. An empty array still
		 * sends one message, made from an empty buffer.
		 */
		public void executeGeneral(GRuntimeEnvironmentI environment) {
			SimpleStringBuffer sb = new SimpleStringBuffer();
			for(CompiledMacroExpressionI t : text_) {
				// Evaluated fresh on each execution, so any side effects in the pieces repeat on
				// every run.
				GRuntimeValue textValue = t.calculateMacroValue(environment);
				sb.append(textValue.getStringValue());
			}
			environment.debugMessage(sb.toString());
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			// The blueprint path uses the root environment's runtime environment, so output
			// matches the stage and sprite paths.
			executeGeneral(data.getRuntimeEnvironment());
		}

		@Override
		public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) {
			executeGeneral(environment);
		}

		@Override
		public void executeC64Stage(GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			executeGeneral(environment);
		}

		@Override
		public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) {
			executeGeneral(environment);
		}

		@Override
		public GRuntimeValue calculateMacroValue(
				GRuntimeEnvironmentI environment) {
			// When used as a value, the message is still printed first and the result is void, so
			// the expression yields no usable value.
			executeGeneral(environment);
			return new GRuntimeValue().setAsVoid();
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment,
				GRuntimeValue target) {
			executeGeneral(environment);
			// Writes void into the caller's supplied value holder instead of allocating one, after
			// printing the message.
			target.setAsVoid();
		}

		@Override
		public CompiledMacroExpressionI createMacroExpressionFinal() {
			return this;
		}
	}

	/**
	 * Root-level macro form of `nextBackdrop`. It overrides only the general stage hook, where it
	 * advances the stage's initial backdrop rather than emitting a runtime command.
	 */
	public static final class NextBackdropMacroExpression extends AbstractStageDetailsOnlyRootLevelStatement
			implements MacroExpressionI, CompiledMacroStatementI, RootLevelMacroStatementI {
		public static final NextBackdropMacroExpression INSTANCE = new NextBackdropMacroExpression();

		@Override
		public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			// Moves the stage's starting backdrop forward once per execution, so two root-level
			// calls advance it twice.
			stageDetails.setInitialBackdropToNext();
		}
	}

	/**
	 * Base for functions that exist only in app space. `queryExecutionSpace` is final, so
	 * subclasses cannot report another space; it is package-private, unlike the multi-space base.
	 */
	abstract static class AbstractAppGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(final GSExecutionSpaceStateUser spaceUser) {
			// Reports the app execution space for every subclass.
			spaceUser.setIsApp();
		}
	}

	/**
	 * Base for functions that may compile into either macro or app space. The subclass's
	 * `buildUsage` picks which one, usually by checking `isRootLevel`.
	 */
	private abstract static class AbstractMultiSpcaeGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(final GSExecutionSpaceStateUser spaceUser) {
			// Reports the general execution space, leaving the macro or app choice to each use
			// site.
			spaceUser.setIsGeneral();
		}
	}

	/**
	 * Singleton app-space statement for `clear`. Each execution appends one clear-graphics
	 * command.
	 */
	public static final class ClearGraphicsExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final ClearGraphicsExpression INSTANCE = new ClearGraphicsExpression();
		
		private ClearGraphicsExpression() {
			super("clear");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addClearGraphics();
		}
	}

	/**
	 * Singleton app-space statement used by `dumpMyVars` in every context, root level included.
	 */
	public static final class DumpMyVarsAppExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final DumpMyVarsAppExpression INSTANCE = new DumpMyVarsAppExpression();
		
		private DumpMyVarsAppExpression() {
			super("dumpMyVars");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// Appends one dump-my-vars command to the command set per execution, with no source
			// mark.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addDumpMyVars();
		}
	}

    /*
     * Defines the built-in script functions. Each GSFunctionI constant checks its call's arguments in
     * buildUsage and hands the target an expression or statement object, typed with a StandardGTypes
     * type, in macro space or app space. App-only functions extend AbstractAppGSFunction, so their
     * execution space is always reported as app, while DEBUG reports general. The private call classes
     * keep the compiled arguments and a parse mark; only later, during blueprint execution, do they
     * evaluate those arguments and add a block to the command set after marking it as a C64 target.
     * ParsingExceptions inside buildUsage are caught and written to the function's ErrorOutput rather
     * than propagated.
     */

    /**
     * Wraps a blueprint item that was built when the call was parsed. Calculating its value
     * ignores the environment and callback and returns that same item every time. It is
     * value-only: using it as a statement is a compile error.
     */
    private static final class SimpleExpression     extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        /**
         * Used only to name the function in the error raised when the expression is written as a
         * statement.
         */
        private final String functionName_;
        private final BPItemI result_;

        private SimpleExpression(String functionName, BPItemI result) {
            this.functionName_ = functionName;
            result_ = result;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            // Throwing here rather than returning a statement makes a bare call such as joyUp() on
            // its own a parse error; C64PeekCall does the same for peek.
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(functionName_);
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            // Already in compiled form, so the object serves as its own final compiled expression.
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            return result_;
        }

    }

    /**
     * Receives each unnamed argument of debug and keeps only macro-space values whose type can
     * supply a string, compiled in argument order. Problems are recorded on that argument's own
     * ErrorTarget instead of being thrown, so one bad argument does not stop the rest from being
     * collected.
     */
    private static final class DebugBuilder extends AbstractGeneralExpressionTarget implements ExpressionTargetI {
        /**
         * Grows by one for each accepted argument; rejected ones leave no gap, so three arguments
         * with a wrongly typed middle one give two entries.
         */
        private final SimpleVector<CompiledMacroExpressionI> values_ = new SimpleVector<>();

        @Override
        public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
            if (type.isCanSupply(StandardGTypes.STRING_TYPE)) {
                try {
                    CompiledMacroExpressionI compiled = result.createMacroExpressionFinal();
                    values_.addElement(compiled);
                } catch (ParsingException e) {
                    // The compile failure is written to this argument's error target, and the
                    // value is not added.
                    e.updateError(expressionError);
                }
            } else {
                // Non-string values are reported with the string type's name and skipped.
                expressionError.valueWrongType(StandardGTypes.STRING_TYPE.getNormalTypeName());
            }
        }

        /**
         * Copies into an array sized exactly to the current count, so it reflects only the
         * arguments received so far.
         */
        public CompiledMacroExpressionI[]     getValues() {
            int count = values_.size();
            return values_.copyInto(new CompiledMacroExpressionI[count]);
        }

        @Override
        public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
            // App-space values are always rejected here; debug only accepts macro values.
            GlitterCompileErrors.setExpressionRequiresMarcoSpace(expressionError);
        }
    }

    /**
     * The debug function. It runs every unnamed argument through a DebugBuilder, then sets a
     * void-typed DebugCall over the collected values in macro space. The order matters:
     * requestAllUnnamed must finish before getValues, because getValues takes a snapshot.
     */
    public static final GSFunctionI DEBUG = new GSFunctionI() {
        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments,
                ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment)  {
            DebugBuilder builder = new DebugBuilder();
            arguments.requestAllUnnamed(builder,true,environment);
            target.setMacroSpace(new DebugCall(builder.getValues()), StandardGTypes.VOID_TYPE, functionError);
        }

        @Override
        public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
            // Unlike the app functions below, debug reports the general execution space.
            spaceUser.setIsGeneral();
        }

        @Override
        public String getFunctionName() {
            return "debug";
        }
    };

    /**
     * Picks the first numeric blueprint type both operands can supply, testing UBYTE, then INT,
     * then DOUBLE. For example, if the left operand supplies INT but not UBYTE and the right
     * supplies both, the UBYTE test fails on the left and INT is chosen. If no test passes, a
     * sloppy environment falls back to DOUBLE; otherwise an invalid-operand-types error naming the
     * symbol is thrown.
     */
    private static final BPTypeI getResultBPType(GTypeI leftType,GTypeI rightType, String symbol, GSExecutionEnvironmentI environment) throws ParsingException {
        if (leftType.isCanSupply(StandardGTypes.UBYTE_TYPE) &&    rightType.isCanSupply(StandardGTypes.UBYTE_TYPE)) {
            return StandardBPTypes.UBYTE_TYPE;
        } else if (leftType.isCanSupply(StandardGTypes.INT_TYPE) && rightType.isCanSupply(StandardGTypes.INT_TYPE)) {
            return StandardBPTypes.INT_TYPE;
        } else if  (leftType.isCanSupply(StandardGTypes.DOUBLE_TYPE) &&  rightType.isCanSupply(StandardGTypes.DOUBLE_TYPE)) {
            return StandardBPTypes.DOUBLE_TYPE;
        } else if (environment.isSloppy()) {
            return StandardBPTypes.DOUBLE_TYPE;
        } else {
            throw GlitterCompileErrors.createInvalidBinaryOpTypes(symbol);
        }
    }

    /**
     * Resolves an operator symbol to a function. BINARY_OPERATIONS is searched from the last index
     * down, so when two entries share a symbol the later one wins. A match there is returned
     * before the operand types are examined.
     */
    public static final GSFunctionI getBinaryOperationQuiet(GTypeI leftType,GTypeI rightType, String symbol, GSExecutionEnvironmentI environment, CompileObjectMark parseMark) throws ParsingException   {
        for(int i = BINARY_OPERATIONS.length-1;i>=0;i--) {
            GSFunctionI f = BINARY_OPERATIONS[i];
            if (symbol.equals(f.getFunctionName())) {
                return f;
            }
        }
        // The result type is computed before the symbol is tested, so even a symbol that ends in
        // null can throw here on incompatible operand types.
        BPTypeI resultType = getResultBPType(leftType,rightType,symbol,environment);
        if (symbol.equals("/")) { return createDivision(parseMark,resultType);}
        // % is built without the computed result type, though the type check above has still
        // applied.
        if (symbol.equals("%")) { return createMod(parseMark);}
        if (symbol.equals("-")) { return createSubtraction(parseMark,resultType);}
        if (symbol.equals("*")) { return createMultiplication(parseMark,resultType);}

        // Any symbol other than / % - * that is not in BINARY_OPERATIONS ends here; callers must
        // handle null.
        return null;
    }

    /**
     * Unknown names give null rather than an error.
     */
    public static final GSFunctionI getNormalFunctionQuiet(String name) {
        return NORMAL_FUNCTIONS_MAP.get(name);
    }

    /**
     * Each joystick function takes no arguments and builds its boolean blueprint item at parse
     * time, wrapped in a SimpleExpression so later evaluation just returns it. The four that
     * follow differ only in name and in the StandardBPExpressions factory they call.
     */
    public static final GSFunctionI C64_JOY_UP_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "joyUp";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                // checkNoArguments throws before anything is built, so a call with arguments sets
                // nothing on the target and the error goes to functionError.
                arguments.checkNoArguments();
                // The parse mark records this call's location and is stored in the blueprint item.
                target.setAppSpace(new SimpleExpression(getFunctionName(), StandardBPExpressions.createC64JoyUp(functionError.createParseMark())), StandardGTypes.BOOLEAN_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };
    public static final GSFunctionI C64_JOY_DOWN_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "joyDown";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new SimpleExpression(getFunctionName(), StandardBPExpressions.createC64JoyDown(functionError.createParseMark())), StandardGTypes.BOOLEAN_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };
    public static final GSFunctionI C64_JOY_LEFT_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "joyLeft";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new SimpleExpression(getFunctionName(), StandardBPExpressions.createC64JoyLeft(functionError.createParseMark())), StandardGTypes.BOOLEAN_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };
    public static final GSFunctionI C64_JOY_RIGHT_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "joyRight";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new SimpleExpression(getFunctionName(), StandardBPExpressions.createC64JoyRight(functionError.createParseMark())), StandardGTypes.BOOLEAN_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };
    public static final GSFunctionI C64_JOY_FIRE_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "joyFire";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new SimpleExpression(getFunctionName(), StandardBPExpressions.createC64JoyFire(functionError.createParseMark())), StandardGTypes.BOOLEAN_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * Takes up to two arguments: address at position 0 and value at position 1, each also
     * requested by name. The address is checked and corrected to USHORT and the value to UBYTE
     * before both are stored in a void-typed C64PokeCall.
     */
    public static final GSFunctionI C64_POKE_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "poke";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                // Only an upper bound on argument count is checked here.
                arguments.checkArgumentsAtMostCount(2);
                FunctionArgumentValueAccessI.AppAccess address = arguments.requestScratchArgument("address", 0, environment);
                FunctionArgumentValueAccessI.AppAccess value = arguments.requestScratchArgument("value", 1, environment);
                // Both arguments are compiled now; nothing is evaluated until the statement
                // executes to a blueprint.
                target.setAppSpace(new C64PokeCall(address.getCompiledCheckTypeAndCorrect(StandardGTypes.USHORT_TYPE, environment),value.getCompiledCheckTypeAndCorrect(StandardGTypes.UBYTE_TYPE, environment),functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * Takes no arguments and sets a void C64HaltCall. The halt block is added only when that
     * statement is executed to a blueprint.
     */
    public static final GSFunctionI C64_HALT_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "halt";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new C64HaltCall(functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * startLogging and stopLogging follow the same pattern as halt; they differ only in the call
     * class and the command-set method it calls.
     */
    public static final GSFunctionI C64_START_LOGGING_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "startLogging";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new C64StartLoggingCall(functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    public static final GSFunctionI C64_STOP_LOGGING_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "stopLogging";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkNoArguments();
                target.setAppSpace(new C64StopLoggingCall(functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };


    /**
     * Accepts at most one argument, named text at position 0, requested in macro space, and sets a
     * void C64DebugPrintCall around it.
     */
    public static final GSFunctionI C64_DEBUG_PRINT_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "rPrint";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkArgumentsAtMostCount(1);
                FunctionArgumentValueAccessI.MacroAccess text = arguments.requestMacroArgumentQuiet("text", 0, true, functionError, environment);
                // When requestMacroArgumentQuiet returns null, nothing is set on the target.
                // Otherwise the text is compiled now but evaluated only at blueprint execution.
                if (text != null)
                    target.setAppSpace(new C64DebugPrintCall(text.getResult().createMacroExpressionFinal(),  functionError.createParseMark()), StandardGTypes.VOID_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * Reads one address argument, corrected to USHORT, and yields a UBYTE-typed app expression
     * that cannot stand alone as a statement.
     */
    public static final GSFunctionI C64_PEEK_FUNCTION = new AbstractAppGSFunction() {
        @Override
        public String getFunctionName() {
            return "peek";
        }

        @Override
        public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
            try {
                arguments.checkArgumentsAtMostCount(1);
                FunctionArgumentValueAccessI.AppAccess address = arguments.requestScratchArgument("address", 0, environment);
                target.setAppSpace(new C64PeekCall(address.getCompiledCheckTypeAndCorrect(StandardGTypes.USHORT_TYPE, environment),functionError.createParseMark()), StandardGTypes.UBYTE_TYPE, functionError);
            } catch (ParsingException e) {
                e.updateError(functionError);
            }
        }
    };

    /**
     * Poke statement holding the compiled address and value expressions.
     */
    private static final class C64PokeCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        /**
         * Location of the poke call, from functionError.createParseMark(); it is passed both to
         * setAsC64Target and to the poke block.
         */
        private final CompileObjectMark valueMark_;
        private final CompiledAppExpressionI address_;
        private final CompiledAppExpressionI value_;

        private C64PokeCall(CompiledAppExpressionI address, CompiledAppExpressionI value, CompileObjectMark valueMark) {
            super("poke");
            this.address_ = address;
            this.value_ = value;
            this.valueMark_ = valueMark;
        }
        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws  AlgorithmHaltedException {
            // The address is evaluated before the value, so an AlgorithmHaltedException from the
            // address stops execution before the value is touched; a halt from either evaluation
            // means no block is added.
            BPItemI addressItem = address_.calculateBlueprintValue(environment, callback);
            BPItemI valueItem = value_.calculateBlueprintValue(environment, callback);
            // setAsC64Target is called first and the block is added to the object it returns;
            // every call class below uses this same two-step form.
            commandSet.setAsC64Target(valueMark_).addPokeBlock(addressItem,valueItem,valueMark_);
        }
    }

    /**
     * Peek expression: keeps the address in compiled form and builds the read item on demand.
     */
    private static final class C64PeekCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        private final CompileObjectMark valueMark_;
        private final CompiledAppExpressionI address_;

        private C64PeekCall(CompiledAppExpressionI address, CompileObjectMark valueMark) {
            this.address_ = address;
            this.valueMark_ = valueMark;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("peek");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // The address is evaluated again on each calculation and a new peek item is created
            // from it, unlike SimpleExpression, which returns one stored item.
            BPItemI addressItem = address_.calculateBlueprintValue(environment, callback);
            return StandardBPExpressions.createC64Peek(addressItem,valueMark_);
        }
    }

    /**
     * Halt statement; it carries nothing but its parse mark.
     */
    private static final class C64HaltCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompileObjectMark valueMark_;

        private C64HaltCall(CompileObjectMark valueMark) {
            super("halt");
            this.valueMark_ = valueMark;
        }
        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws  AlgorithmHaltedException {
            commandSet.setAsC64Target(valueMark_).addDebugHaltBlock(valueMark_);
        }
    }

    /**
     * Start-logging statement; like halt, it carries only its parse mark.
     */
    private static final class C64StartLoggingCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompileObjectMark valueMark_;

        private C64StartLoggingCall(CompileObjectMark valueMark) {
            super("startLogging");
            this.valueMark_ = valueMark;
        }
        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws  AlgorithmHaltedException {
            commandSet.setAsC64Target(valueMark_).addStartLogging(valueMark_);
        }
    }

    /**
     * Stop-logging statement, mirroring the start-logging class.
     */
    private static final class C64StopLoggingCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompileObjectMark valueMark_;

        private C64StopLoggingCall(CompileObjectMark valueMark) {
            super("stopLogging");
            this.valueMark_ = valueMark;
        }
        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws  AlgorithmHaltedException {
            commandSet.setAsC64Target(valueMark_).addStopLogging(valueMark_);
        }
    }


    /**
     * Print statement that keeps its text as a compiled macro expression, so the string is
     * produced only during blueprint execution.
     */
    private static final class C64DebugPrintCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompileObjectMark valueMark_;
        private final CompiledMacroExpressionI text_;

        private C64DebugPrintCall(CompiledMacroExpressionI text, CompileObjectMark valueMark) {
            super("rPrint");
            this.text_ = text;
            this.valueMark_ = valueMark;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws  AlgorithmHaltedException {
            // The text is evaluated against the environment passed to this execution, not the one
            // at parse time. The resulting value's string form is what reaches addDebug.
            GRuntimeValue macroValue = text_.getMacroValue(environment.getEnvironment());
            commandSet.setAsC64Target(valueMark_).addDebug(macroValue.getStringValue(),valueMark_);
        }
    }

	/*
	 * Defines the script language's built-in functions as shared GSFunctionI constants, collects them
	 * into two arrays, and indexes the larger array by name. Most constants come from small factories
	 * or from SingleArgAppGSFunction wrappers whose lambdas write one command into a blueprint command
	 * set for the compiled argument. A static block turns NORMAL_FUNCTIONS into NORMAL_FUNCTIONS_MAP
	 * and then adds shorthand aliases, while buildC64FunctionMap builds a new map on every call. All
	 * of this runs during class initialization in textual order, so each constant must be assigned
	 * before the arrays and the map read it.
	 */

	/**
	 * SAY and THINK come from one factory; only the boolean flag differs, and it is true for
	 * THINK.
	 */
	public static final GSFunctionI SAY = createSayThink(false);
	public static final GSFunctionI THINK = createSayThink(true);

	/**
	 * Both print functions share AbstractPrintBase and differ only in what isCommandLinePrint
	 * returns, which is false here and true for LPRINT_SCRATCH.
	 */
	public static final GSFunctionI PRINT_SCRATCH =  new AbstractPrintBase() {
		protected boolean isCommandLinePrint() {
			return false;
		}
	};
	public static final GSFunctionI LPRINT_SCRATCH =  new AbstractPrintBase() {
		protected boolean isCommandLinePrint() {
			return true;
		}
	};
	
	/**
	 * Each pen lambda gets the command set and the compiled argument. It first switches the set to
	 * the general app target, then appends one pen command. NULL_MARK is passed instead of a
	 * source position, so no script location is attached to that call.
	 * Change variants use adjust as the argument name and set variants use value.
	 */
	public static final GSFunctionI CHANGE_PEN_SATURATION = new SingleArgAppGSFunction(
		"changePenSaturation", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenSaturation(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_SATURATION = new SingleArgAppGSFunction(
		"setPenSaturation", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenSaturationTo(argumentValue);
			}
	);
	
	public static final GSFunctionI CHANGE_PEN_SHADE = new SingleArgAppGSFunction(
		"changePenShade", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenShade(argumentValue);
			}
	);
	
	public static final GSFunctionI SET_PEN_SHADE = new SingleArgAppGSFunction(
		"setPenShade", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenShade(argumentValue);
			}
	);
	
	public static final GSFunctionI SET_PEN_COLOUR = new SingleArgAppGSFunction(
		"setPenColor", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
				commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenColour(argumentValue);
		}
	);
	
	/**
	 * The S2 hue variants go through separate command-set methods (addChangePenHueS2,
	 * addSetPenHueToS2) from the plain hue ones, so the two families can be changed independently.
	 */
	public static final GSFunctionI CHANGE_PEN_HUE_S2 = new SingleArgAppGSFunction(
		"changePenHueS2", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHueS2(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_HUE = new SingleArgAppGSFunction(
		"setPenHue", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueTo(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_HUE_S2 = new SingleArgAppGSFunction(
		"setPenHueS2", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueToS2(argumentValue);
		}
	);
	
	public static final GSFunctionI CHANGE_PEN_HUE = new SingleArgAppGSFunction(
		"changePenHue", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
				commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHue(argumentValue);
		}
	);
	
	/**
	 * The DummyFunction entries register the names given to them, so those calls resolve during
	 * lookup. The array holds references, not copies, so the same instances also appear in
	 * C64_FUNCTIONS and in the map. Static fields initialize in textual order, so every constant
	 * listed must already be assigned when this array is built.
	 */
	public static final GSFunctionI[] NORMAL_FUNCTIONS = {
		new DummyFunction("changePitch"),
		new DummyFunction("setPitch"),
		new DummyFunction("clearSoundsEffects"),
		new DummyFunction("setVolume"),
		new DummyFunction("changeVolume"),
		new DummyFunction("stopSounds"),
		PLAY_SOUND_AND_WAIT,
		PLAY_SOUND,
		GET_VOLUME,
		SAY,
		THINK,
		ASK,
		MOVE_FORWARD,
		TURN_LEFT,
		TURN_RIGHT,
		GO_TO,
		SET_HEADING,
		SET_SIZE,
		GET_SIZE,
		CHANGE_SIZE,
		SET_COSTUME,
		SET_BACKDROP,
		SET_PEN_BRIGHTNESS,
		SET_PEN_SATURATION,
		CHANGE_PEN_SATURATION,
		CHANGE_PEN_BRIGHTNESS,
		SET_PEN_FADE,
		CHANGE_PEN_FADE,
		CONNECT,
		HOST,
		GET_CURRENT_DATE,
		GET_CURRENT_DAY,
		GET_CURRENT_SECOND,
		GET_CURRENT_MINUTE,
		GET_CURRENT_HOUR,
		GET_CURRENT_MONTH,
		GET_CURRENT_YEAR,
		STRING_LENGTH,
		SCRATCH_STRING_CHAR_AT,
		SET_PEN_SIZE,
		SET_PEN_COLOUR,
		SET_PEN_HUE,
		SET_PEN_SHADE,
		SET_PEN_HUE_S2,
		CHANGE_PEN_SIZE,
		CHANGE_PEN_HUE,
		CHANGE_PEN_SHADE,
		CHANGE_PEN_HUE_S2,
		POINT_TO_SPRITE,
		GO_TO_SPRITE,
		CLONE_SELF,
		SET_GHOST_VALUE,
		CHANGE_GHOST_VALUE,
		WAIT_TIME,
		CHECK_EDGE_BOUNCE,
		HIDE,
		SHOW,
		RESET_TIMER,
		STOP_ALL_SCRIPTS,
		STOP_OBJECT_SCRIPTS,
		STOP_OTHER_SCRIPTS,
		STOP_THIS_SCRIPT,
		NEXT_COSTUME,
		NEXT_BACKGROUND,
		SCRATCH_KEY_PRESSED,
		KEY_PRESSED,
		IS_MOUSE_PRESSED,
		SET_PEN_DOWN,
		SET_PEN_UP,
		CLEAR_GRAPHICS,
		IS_SHOWN,
		DISPLAY_UPDATE,
		TOUCHING_MOUSE,
		TOUCHING_EDGE,
		DISTANCE_TO_MOUSE,
		DISTANCE_TO_SPRITE,
		TOUCHING_SPRITE,
		TOUCHING_COLOUR,
		COLOUR_TOUCHING_COLOUR,
		TOUCHING_POINT,
		GO_TO_RANDOM,
		GO_TO_MOUSE,
		POINT_TO_MOUSE,
		GLIDE_TO_X_Y,
		GLIDE_TO_RANDOM,
		GLIDE_TO_MOUSE,
		GLIDE_TO_SPRITE,
		FIND_SPRITE,
		GET_USER_NAME,
		JOIN_FUNCTION,
		IS_CLONE,
		IS_SERVER,
		IS_CLIENT,
		ATAN2,
		POWER,
		new ComputeFunction(ComputeFunctionType.ABS),
		new ComputeFunction(ComputeFunctionType.ACOS),
		new ComputeFunction(ComputeFunctionType.ASIN),
		new ComputeFunction(ComputeFunctionType.ATAN),
		new IntComputeFunction(IntComputeFunctionType.CEILING),
		new IntComputeFunction(IntComputeFunctionType.ROUND),
		new ComputeFunction(ComputeFunctionType.COS),
		new IntComputeFunction(IntComputeFunctionType.FLOOR),
		new ComputeFunction(ComputeFunctionType.LOG_10),
		new ComputeFunction(ComputeFunctionType.NATURAL_LOG),
		new ComputeFunction(ComputeFunctionType.SIN),
		new ComputeFunction(ComputeFunctionType.SQUARE_ROOT),
		new ComputeFunction(ComputeFunctionType.TAN),
		new ComputeFunction(ComputeFunctionType.TEN_POWER),
		new ComputeFunction(ComputeFunctionType.E_POWER),
		RANDOM_INT,
		RANDOM_FLOAT,
		SET_NO_ROTATE,
		SET_NORMAL_ROTATE,
		SET_LEFT_RIGHT_ROTATE,
		STAMP_COSTUME,
		TO_FRONT,
		TO_BACK,
		DUMP_ALL_VARS,
		DUMP_STAGE_VARS,
		DUMP_MY_VARS,
		STEP_FORWARD,
		STEP_BACKWARD,
		C64_POKE_FUNCTION,
		C64_HALT_FUNCTION,
		C64_PEEK_FUNCTION,
		C64_STOP_LOGGING_FUNCTION,
		C64_START_LOGGING_FUNCTION,
		C64_DEBUG_PRINT_FUNCTION,
		C64_JOY_UP_FUNCTION,
		C64_JOY_DOWN_FUNCTION,
		C64_JOY_LEFT_FUNCTION,
		C64_JOY_RIGHT_FUNCTION,
		C64_JOY_FIRE_FUNCTION,
		WAIT_UNTIL,
		PRINT_SCRATCH,
		LPRINT_SCRATCH,
		DEBUG
	};
	
	/**
	 * A smaller list that reuses many of the same constants. The ComputeFunction and
	 * IntComputeFunction entries are new objects, separate from the matching entries in
	 * NORMAL_FUNCTIONS.
	 */
	public static final GSFunctionI[] C64_FUNCTIONS = {
		STRING_LENGTH,
		SCRATCH_STRING_CHAR_AT,
		WAIT_TIME,
		CHECK_EDGE_BOUNCE,
		HIDE,
		SHOW,
		RESET_TIMER,
		STOP_ALL_SCRIPTS,
		STOP_OBJECT_SCRIPTS,
		STOP_OTHER_SCRIPTS,
		STOP_THIS_SCRIPT,
		NEXT_COSTUME,
		NEXT_BACKGROUND,
		SCRATCH_KEY_PRESSED,
		KEY_PRESSED,
		IS_MOUSE_PRESSED,
		SET_PEN_DOWN,
		SET_PEN_UP,
		CLEAR_GRAPHICS,
		IS_SHOWN,
		DISPLAY_UPDATE,
		TOUCHING_MOUSE,
		TOUCHING_EDGE,
		DISTANCE_TO_MOUSE,
		DISTANCE_TO_SPRITE,
		TOUCHING_SPRITE,
		TOUCHING_COLOUR,
		COLOUR_TOUCHING_COLOUR,
		TOUCHING_POINT,
		GO_TO_RANDOM,
		GO_TO_MOUSE,
		POINT_TO_MOUSE,
		GLIDE_TO_X_Y,
		GLIDE_TO_RANDOM,
		GLIDE_TO_MOUSE,
		GLIDE_TO_SPRITE,
		GET_USER_NAME,
		JOIN_FUNCTION,
		IS_CLONE,
		IS_SERVER,
		IS_CLIENT,
		new ComputeFunction(ComputeFunctionType.ABS),
		new ComputeFunction(ComputeFunctionType.ACOS),
		new ComputeFunction(ComputeFunctionType.ASIN),
		new ComputeFunction(ComputeFunctionType.ATAN),
		new IntComputeFunction(IntComputeFunctionType.CEILING),
		new IntComputeFunction(IntComputeFunctionType.ROUND),
		new ComputeFunction(ComputeFunctionType.COS),
		new IntComputeFunction(IntComputeFunctionType.FLOOR),
		new ComputeFunction(ComputeFunctionType.LOG_10),
		new ComputeFunction(ComputeFunctionType.NATURAL_LOG),
		new ComputeFunction(ComputeFunctionType.SIN),
		new ComputeFunction(ComputeFunctionType.SQUARE_ROOT),
		new ComputeFunction(ComputeFunctionType.TAN),
		new ComputeFunction(ComputeFunctionType.TEN_POWER),
		new ComputeFunction(ComputeFunctionType.E_POWER),
		RANDOM_INT,
		RANDOM_FLOAT,
		SET_NO_ROTATE,
		SET_NORMAL_ROTATE,
		SET_LEFT_RIGHT_ROTATE,
		STAMP_COSTUME,
		TO_FRONT,
		TO_BACK,
		STEP_FORWARD,
		STEP_BACKWARD,
		C64_POKE_FUNCTION,
		C64_HALT_FUNCTION,
		C64_PEEK_FUNCTION,
		C64_STOP_LOGGING_FUNCTION,
		C64_START_LOGGING_FUNCTION,
		C64_DEBUG_PRINT_FUNCTION,
		WAIT_UNTIL,
		PRINT_SCRATCH,
		LPRINT_SCRATCH,
		DEBUG
	};
	
	/**
	 * Name-to-function table read by getNormalFunctionQuiet; a name with no entry yields null from
	 * HashMap.get.
	 * Filled once during class initialization. It is a plain HashMap with no synchronization, so
	 * it is only safe to read concurrently if nothing writes to it after initialization.
	 */
	public static final HashMap<String, GSFunctionI> NORMAL_FUNCTIONS_MAP = new HashMap<>();
	static {
		// The loop runs from last to first, so when two entries share a name, the one earlier in
		// the array is put last and wins. For example, if index 3 and index 40 both used "move",
		// the entry at index 3 would stay in the map.
		for(int i= NORMAL_FUNCTIONS.length-1; i >= 0; i--) {
			final GSFunctionI f = NORMAL_FUNCTIONS[i];
			NORMAL_FUNCTIONS_MAP.put(f.getFunctionName(), f);
		}
		// Aliases are put after the loop, so an alias replaces any array function that has the
		// same name. Several aliases can map to one instance; "fd" and "move" both return
		// MOVE_FORWARD.
		NORMAL_FUNCTIONS_MAP.put("fd", MOVE_FORWARD);
		NORMAL_FUNCTIONS_MAP.put("move", MOVE_FORWARD);
		
		NORMAL_FUNCTIONS_MAP.put("moveTo", GO_TO);
		
		NORMAL_FUNCTIONS_MAP.put("tl", TURN_LEFT);
		NORMAL_FUNCTIONS_MAP.put("left", TURN_LEFT);
		
		NORMAL_FUNCTIONS_MAP.put("tr", TURN_RIGHT);
		NORMAL_FUNCTIONS_MAP.put("right", TURN_RIGHT);
		
		NORMAL_FUNCTIONS_MAP.put("setDirection", SET_HEADING);
		
		NORMAL_FUNCTIONS_MAP.put("clone", CLONE_SELF);
		
		NORMAL_FUNCTIONS_MAP.put("lowerLayer", STEP_BACKWARD);
		NORMAL_FUNCTIONS_MAP.put("raiseLayer", STEP_FORWARD);
	}
	
	/**
	 * Builds a map from function name to function for the functions
	 * in C64_FUNCTIONS
	 */
	public static final HashMap<String, GSFunctionI> buildC64FunctionMap() {
		// A new map is built on every call, so a caller may add to or remove from it without
		// touching NORMAL_FUNCTIONS_MAP.
		final HashMap<String, GSFunctionI> result = new HashMap<>();
		// Same reverse order as the static block, so on duplicate names the earlier array entry
		// wins here too. No aliases are added, so "fd", "tl" and similar shorthands are not in the
		// returned map.
		for(int i= C64_FUNCTIONS.length-1; i >= 0; i--) {
			final GSFunctionI f = C64_FUNCTIONS[i];
			result.put(f.getFunctionName(), f);
		}		
		return result;
	}
}
