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
 */
package org.syrabex.glitter.script.library;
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
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.explibrary.AppStringCharAtOperation;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Holds only static members, so callers use the constants and never need an instance; the nested
 * call classes are private and are reached only through buildUsage.
 */
public class StandardGSFunctions {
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
     * Stateless expression behind isShown; its single INSTANCE is handed to every target.
     */
    private static final class IsShownCall extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI {
        public static final IsShownCall INSTANCE = new IsShownCall();

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
        {
            throw GlitterCompileErrors.createFunctionCannotBeAStatement("isShown");
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
        {
            return this;
        }

        @Override
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            return StandardBPExpressions.IS_SHOWN;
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
     * Extends AbstractGeneralExpression rather than AbstractAppExpression, unlike the other call
     * classes, but otherwise follows the same singleton pattern and yields GET_USER_NAME.
     */
    private static final class GetUserNameCall extends AbstractGeneralExpression implements AppExpressionI, CompiledAppExpressionI {
        public static final GetUserNameCall INSTANCE = new GetUserNameCall();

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
        public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException
        {
            return StandardBPExpressions.GET_USER_NAME;
        }
    }

    /**
     * Base for every function here; queryExecutionSpace is final, so no subclass can register
     * itself in any space other than app.
     */
    abstract static class AbstractAppGSFunction implements GSFunctionI {
        @Override
        public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
            spaceUser.setIsApp();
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

                        target.setAppSpace(new AppTextLengthExpression(valueFinal), StandardGTypes.INT_TYPE, functionError);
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

                // The expression is built only when both argument accesses were obtained.
                if (myColour != null && otherColour != null) {
                    final CompiledAppExpressionI myColourCompiled = myColour.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);
                    final CompiledAppExpressionI OtherColourCompiled = otherColour.getCompiledCheckTypeQuiet(StandardGTypes.INT_TYPE, environment);

                    myTarget.setAppSpace(
                            new ColourTouchingColourCall(
                                    myColourCompiled,
                                    OtherColourCompiled,
                                    functionError.createParseMark()),
                            RETURN_TYPE,
                            functionError);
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
                    // The argument's result is compiled as-is; a compile failure is attributed to
                    // the argument's own error output by the inner catch.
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
                    // Compiles the argument with no type check, exactly as setHeading does.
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

}
