/*
 * Defines the built-in script statements and numeric functions that take no arguments or one
 * argument. Most statements are stateless singletons: their name goes to the superclass
 * constructor, and executeToBlueprint retargets the command set to the general app target and
 * appends exactly one command. The macro statements act earlier, at root level, and change a
 * sprite's or stage's initial costume or backdrop directly. The two enums pair a function name
 * with an in-process computation in doFunction and a matching BPComputeFunction node from
 * createBlueprintValue, so the two must stay in step when either is edited.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPComputeFunction;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * Holds only nested types and no state of its own, so every statement and function here is reached
 * through the nested singletons or enum constants.
 */
public class StandardGSFunctions {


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
     * Stateless, so the single INSTANCE can be shared by every parse that uses "stamp". The
     * private constructor keeps it the only instance.
     */
    public static final class StampCostumeExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final StampCostumeExpression INSTANCE = new StampCostumeExpression();

        private StampCostumeExpression() { super("stamp"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Passes the shared NULL_MARK rather than a parse location, then appends one
            // stamp-costume command to whatever the general app target returns. The command is
            // only recorded here; nothing is drawn at this point.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStampCostume();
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
     * Singleton for "pointMouse".
     */
    public static final class PointToMouseExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final PointToMouseExpression INSTANCE = new PointToMouseExpression();

        private PointToMouseExpression() { super("pointMouse"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Only the command is recorded; the mouse position is read when the blueprint runs,
            // not when this method runs.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addPointToMouse();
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
     * Runtime variant of "nextCostume": it emits a command, while NextCostumeMacroExpression
     * changes the initial costume at root level instead.
     */
    public static final class NextCostumeScratchExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final NextCostumeScratchExpression INSTANCE = new NextCostumeScratchExpression();

        private NextCostumeScratchExpression() { super("nextCostume"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends one next-costume command, which advances the costume each time it runs.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addNextCostume();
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
     * Runtime variant of "nextBackdrop"; NextBackdropMacroExpression is the root-level form.
     */
    public static final class NextBackdropScratchExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final NextBackdropScratchExpression INSTANCE = new NextBackdropScratchExpression();

        private NextBackdropScratchExpression() { super("nextBackdrop"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends one next-backdrop command to the general app target.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addNextBackdrop();
        }
    }

    /**
     * Stage-only root-level form of next-backdrop. Sprite and C64 use fall through to the base
     * class's report-and-dump stubs.
     */
    public static final class NextBackdropMacroExpression extends AbstractStageDetailsOnlyRootLevelStatement implements MacroExpressionI, CompiledMacroStatementI, RootLevelMacroStatementI {
        public static final NextBackdropMacroExpression INSTANCE = new NextBackdropMacroExpression();

        /**
         * Changes the stage's initial backdrop directly, so the effect is already in place when
         * the stage starts.
         */
        public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            stageDetails.setInitialBackdropToNext();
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

    public static final class GoToRandomExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final GoToRandomExpression INSTANCE = new GoToRandomExpression();

        private GoToRandomExpression() { super("goRandom"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToRandom();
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

    public static final class DumpMyVarsAppExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final DumpMyVarsAppExpression INSTANCE = new DumpMyVarsAppExpression();

        private DumpMyVarsAppExpression() { super("dumpMyVars"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addDumpMyVars();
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
     * Singleton for "clear".
     */
    public static final class ClearGraphicsExpression extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        public static final ClearGraphicsExpression INSTANCE = new ClearGraphicsExpression();

        private ClearGraphicsExpression() { super("clear"); }

        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
            // Appends the clear-graphics command to the general app target.
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addClearGraphics();
        }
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
}
