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
 */
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractNormalExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Holder for the function call objects; it has no instance state, and every nested call class
 * keeps only the compiled argument expressions and parse marks handed to its constructor.
 */
public class StandardGSFunctions {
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
                                    .createGetObjectSpriteYBySpriteName(name,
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
     * Boolean-style query on whether a key is held down; the key is supplied as an arbitrary
     * expression.
     */
    private static final class KeyPressedCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        private final CompiledAppExpressionI key_;

        private KeyPressedCall(CompiledAppExpressionI key) {
            key_ = key;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "keyPressed");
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
            // The key expression is evaluated on every call to calculateBlueprintValue, and each
            // call wraps the result in a new KeyPressed node.
            BPItemI keyValue = key_.calculateBlueprintValue(environment, callback);

            return new StandardBPExpressions.KeyPressed(keyValue);
        }
    }

    /**
     * Stateless, so one INSTANCE is shared; every evaluation returns the same
     * StandardBPExpressions.IS_MOUSE_PRESSED item.
     */
    private static final class IsMousePressedCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        public static final IsMousePressedCall INSTANCE = new IsMousePressedCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            // Calling isMousePressed() on a line by itself is a compile error because it produces
            // only a value.
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "isMousePressed");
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
            return StandardBPExpressions.IS_MOUSE_PRESSED;
        }
    }

    /**
     * Stateless query on whether the current sprite touches the mouse pointer; the shared INSTANCE
     * always yields IS_TOUCHING_MOUSE.
     */
    private static final class TouchingMouseCall extends AbstractAppExpression
            implements AppExpressionI, CompiledAppExpressionI {
        public static final TouchingMouseCall INSTANCE = new TouchingMouseCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement()
                throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement(
                    "touchingMouse");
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
            return StandardBPExpressions.IS_TOUCHING_MOUSE;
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

}
