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
package org.syrabex.glitter.script.library;

import java.util.HashMap;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.StandardBPTypes;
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
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

public class StandardGSFunctions {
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
     * Base for every function that runs only in app space; the final override stops subclasses
     * from reporting any other space.
     */
    static abstract class AbstractAppGSFunction implements GSFunctionI {
        @Override
        public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
            spaceUser.setIsApp();
        }
    }

    /**
     * Name-to-function table read by getNormalFunctionQuiet; a name with no entry yields null from
     * HashMap.get.
     */
    public static final HashMap<String,GSFunctionI> NORMAL_FUNCTIONS_MAP = new HashMap<>();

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
}
