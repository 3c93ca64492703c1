/*
 * Provides the built-in script functions and statements that the Glitter script compiler binds to
 * calls such as say, think, ask, print, movement, waits and single-argument numeric functions.
 * Parse-stage call objects become compiled statements through convertToCompiledScratchStatement(),
 * and compiled statements later write commands into blueprint data when executeToBlueprint runs.
 * Some statements add to an immediate command set, after first marking it as a general app target.
 * Others write directly to ExecuteBlueprintGeneralData. The compute functions build either a
 * scratch node that defers to a blueprint value or a macro node that computes its result at
 * compile time.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * Groups the private node classes together with the package-visible function objects; none of them
 * keep state beyond the final fields set in their constructors.
 */
public class StandardGSFunctions {


    /**
     * Callback that GetAttributeViaSpriteName uses to turn an evaluated sprite-name blueprint item
     * into the blueprint item for the attribute being read.
     */
    private interface GetViaSpriteNameHandler {
        public BPItemI foormResult(BPItemI spriteName);
    }

    /**
     * Base for statements that do not go through an immediate command set, such as timed
     * say/think, ask and the waits. One object is both the parse node and the compiled statement.
     * The stored name appears only in the error raised when the call is used where a value is
     * expected.
     */
    private abstract static class SimpleNonImmediateStatement extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI {
        private final String glitterFunctionName_;

        protected SimpleNonImmediateStatement(String glitterFunctionName) {
            glitterFunctionName_ =glitterFunctionName;
        }

        /**
         * Conversion needs no separate compiled object, because subclasses already implement
         * CompiledAppStatementI.
         */
        @Override
        public final CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return this;
        }

        /**
         * These calls produce no value, so using one inside an expression is always a compile
         * error that names the function.
         */
        @Override
        public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAnExpression(glitterFunctionName_);
        }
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
     * Parse-stage node for a one-argument say. It holds the already compiled text and creates a
     * new CompiledSaySimple each time it is converted.
     */
    private static final class SaySimpleCall extends AbstractGeneralExpression implements AppExpressionI {
        private final CompiledAppExpressionI text_;

        private SaySimpleCall(CompiledAppExpressionI text) {
            text_=text;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return new CompiledSaySimple(text_);
        }

        /**
         * The error here is raised by hand because this class extends AbstractGeneralExpression
         * directly rather than SimpleNonImmediateStatement.
         */
        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAnExpression("say");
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
                    target.setAsAppAccess(new ComputeCallScratch(function_, value, functionError.getMarkForCurrentItem()));
                }

                @Override
                public void acceptValue(CompiledMacroExpressionI value) {
                    // A macro argument produces a macro node, so the function can be applied to a
                    // concrete runtime value instead of being deferred into the blueprint.
                    target.setAsMacroAccess(new ComputeCallMacro(function_, value, functionError.getMarkForCurrentItem()));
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
                    target.setAsAppAccess(new IntComputeCallScratch(function_, value, functionError.getMarkForCurrentItem()));
                }

                @Override
                public void acceptValue(CompiledMacroExpressionI value) {
                    target.setAsMacroAccess(new IntComputeCallMacro(function_, value, functionError.getMarkForCurrentItem()));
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
     * CompiledSayThinkWithDuration from the same text, duration and flag.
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
     * Parse-stage node for ask. Each conversion builds a new CompiledAsk from the same compiled
     * text.
     */
    private static final class AskCall extends AbstractGeneralExpression implements AppExpressionI {
        private final CompiledAppExpressionI text_;

        private AskCall(CompiledAppExpressionI text) {
            text_=text;
        }

        @Override
        public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
            return new CompiledAsk(text_);
        }

        @Override
        public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
            throw GlitterCompileErrors.createFunctionCannotBeAnExpression("ask");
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
     * Forward-movement statement. It evaluates the distance and appends a move-forward command to
     * the command set, set up as a general app target.
     */
    private static final class MoveForwardCall extends AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI distance_;

        private MoveForwardCall(CompiledAppExpressionI distance) {
            super("forward");
            distance_=distance;
        }

        @Override
        public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException{
            BPItemI distanceValue=distance_.calculateBlueprintValue(environment,callback);
            commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addMoveForward(distanceValue);
        }

    }

    /**
     * Wait statement that evaluates its time expression and adds a wait-time entry directly to the
     * blueprint data.
     */
    private static final class WaitTimeCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI time_;

        private WaitTimeCall(CompiledAppExpressionI time) {
            super("waitTime");
            time_=time;
        }


        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
            BPItemI timeValue=time_.calculateBlueprintValue(data, algorithmCallback);
            data.addWaitTime(timeValue);
        }

    }

    /**
     * Wait statement whose single argument is a condition. The evaluated item goes to
     * addWaitUntil, even though the local variable holding it is named timeValue.
     */
    private static final class WaitUntilCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
        private final CompiledAppExpressionI conditional_;

        private WaitUntilCall(CompiledAppExpressionI conditional) {
            super("waitUntil");
            conditional_=conditional;
        }


        @Override
        public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException{
            BPItemI timeValue=conditional_.calculateBlueprintValue(data, algorithmCallback);
            data.addWaitUntil(timeValue);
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
            throw GlitterCompileErrors.createVariableCannotBeAStatement("spriteX");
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
            throw GlitterCompileErrors.createVariableCannotBeAStatement("spriteX");
        }

    }

}
