package org.syrabex.glitter.script.access;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.ErrorTextFormer;

/**
 * Handles the 'arguments' to function which is the space between '(' and ')'
 * in function call syntax.
 * <p>"Unnamed arguments" are arguments with a position-slot and are not named explicitly (positional arguments).
 * "Named arguments" are arguments with a name-slot and also have the requested name.</p>
 */
public interface FunctionArgumentValueAccessI
{
    /**
     * Like requestScratchArgumentIfAvailable, but an unavailable argument is a compile error
     * naming paramName instead of a null result.
     */
    default AppAccess requestScratchArgument(String paramName, int pos, GSExecutionEnvironmentI environment) throws ParsingException
    {
        AppAccess result = requestScratchArgumentIfAvailable(paramName, pos, environment);
        if (result != null)
            return result;

        throw ParsingException.createMissingArgument(paramName);
    }

    /**
     * Returns the scratch argument for the given name or position, or null if it is not available.
     */
    AppAccess requestScratchArgumentIfAvailable(String paramName, int pos, GSExecutionEnvironmentI environment) throws ParsingException;

    AppAccess[] requestAllUnnamedScratch(GSExecutionEnvironmentI environment);
    
    void requestAllUnnamed(ExpressionTargetI target, boolean canCallByValue, GSExecutionEnvironmentI environment);

    MacroAccess requestMacroArgumentQuiet(String paramName, int pos, boolean implicitOkayToBeUnknown, ErrorTarget parameterCompileError, GSExecutionEnvironmentI environment);

    /**
     * Like requestMacroArgumentQuiet: null when the argument is there but only in app space, so
     * the caller can fall back to requestScratchArgument. An argument that is not there at all is
     * a compile error naming paramName.
     */
    default MacroAccess requestMacroArgument(String paramName, int pos, boolean implicitOkayToBeUnknown, ErrorTarget parameterCompileError, GSExecutionEnvironmentI environment) throws ParsingException
    {
        MacroAccess result = requestMacroArgumentQuiet(paramName, pos, implicitOkayToBeUnknown, parameterCompileError, environment);
        if (result != null)
            return result;
        // A positional argument is known to be there without building it again; only a named one
        // has to be looked for.
        if (pos < getUnnamedArgumentCount() || requestScratchArgumentIfAvailable(paramName, pos, environment) != null)
            return null;

        throw ParsingException.createMissingArgument(paramName);
    }
    /**
     * Counts positional arguments only, so a call carrying only named arguments passes
     * checkNoArguments and checkArgumentsAtMostCount.
     */
    int getUnnamedArgumentCount();
    default void checkNoArguments() throws ParsingException
    {
        if (getUnnamedArgumentCount() > 0)
            throw GlitterCompileErrors.createExpectingNoArguments();
    }
    /**
     * Only an upper bound: fewer arguments, including none, pass.
     */
    default void checkArgumentsAtMostCount(int count) throws ParsingException
    {
        if (getUnnamedArgumentCount() > count)
            throw GlitterCompileErrors.createExpectingXArguments(count);
    }
    /**
     * Errors are pushed onto the given 'parseError' instead of being thrown.
     * @param parseError
     */
    default void checkNoArguments(ErrorTarget parseError)
    {
        // The error is recorded on parseError and not rethrown, so the caller carries on after a
        // failure.
        try
        {
            checkNoArguments();
        } catch (ParsingException ex)
        {
            ex.updateError(parseError);
        }
    }

    /**
     * Reads the argument with the given name or position into the target.
     */
    public boolean requestArgument(String parameterName, int position, ExpressionTargetI target, boolean canCallByValue, GSExecutionEnvironmentI environment);

    /**
     * Pairs an app expression with its type and the error target that its compile failures are
     * reported to.
     */
    static final class AppAccess
    {
        private final AppExpressionI result_;
        private final ErrorTarget expressionError_;
        private final GTypeI resultType_;

        /**
         * Creates an execution access handler for the given result.
         *
         * @param result
         * @param resultType
         * @param expressionError
         */
        public AppAccess(
                AppExpressionI result,
                GTypeI resultType,
                ErrorTarget expressionError)
        {
            this.result_ = result;
            if (result == null) Thread.dumpStack ();
            this.resultType_ = resultType;
            this.expressionError_ = expressionError;
        }

        public GTypeI getResultType()
        {
            return(resultType_);
        }
        
        public AppExpressionI getResult()
        {
            return(result_);
        }

        /**
         * Compile failures are recorded on the expression error target and give null, so callers
         * must check for null.
         */
        public CompiledAppExpressionI getCompiledQuiet()
        {
            try
            {
                return(result_.createAppExpressionFinal());
            } catch (ParsingException ex)
            {
                ex.updateError(expressionError_);
                return(null);
            }
        }

        /**
         * Errors are pushed onto the expression error target.
         * @param requiredType
         * @param environment 
         */
        public CompiledAppExpressionI getCompiledCheckTypeQuiet(GTypeI requiredType, GSExecutionEnvironmentI environment)
        {
            // A type mismatch is only recorded, not thrown, so compilation still runs and a
            // mismatched argument can still yield a compiled expression.
            GlitterCompileErrors.checkInvalidTypes(requiredType, resultType_, expressionError_, environment);

            try
            {
                return(result_.createAppExpressionFinal());
            } catch (ParsingException ex)
            {
                ex.updateError(expressionError_);
                return(null);
            }
        }

        /**
         * Same as getCompiledCheckTypeQuiet, except that a compile failure returns
         * CompiledAppExpressionI.ERROR instead of null, so callers need no null check.
         */
        public CompiledAppExpressionI getCompiledCheckTypeAndCorrect(GTypeI requiredType, GSExecutionEnvironmentI environment)
        {
            GlitterCompileErrors.checkInvalidTypes(requiredType, resultType_, expressionError_, environment);

            try
            {
                return(result_.createAppExpressionFinal());
            } catch (ParsingException ex)
            {
                ex.updateError(expressionError_);
                return(CompiledAppExpressionI.ERROR);
            }
        }

        public ErrorTarget getError()
        {
            return(expressionError_);
        }

        /**
         * The argument's own errors were reported at the argument; this tells the call's output
         * that the call could not be built from it.
         */
        public void updateError(ErrorTarget callError)
        {
            callError.generalSemanticError("The argument cannot be used here");
        }
    }
    
    /**
     * Macro counterpart of AppAccess: keeps the expression, its type and the error target for its
     * compile failures.
     */
    static final class MacroAccess
    {
        private final MacroExpressionI result_;
        private final ErrorTarget expressionError_;
        private final GTypeI type_;

        /**
         * Creates an execution access handler for the given result.
         *
         * @param result
         * @param type
         * @param expressionError
         */
        public MacroAccess(
                MacroExpressionI result, 
                GTypeI type,
                ErrorTarget expressionError)
        {
            this.result_ = result;
            this.type_ = type;
            this.expressionError_ = expressionError;
        }

        public MacroExpressionI getResult()
        {
            return(result_);
        }

        /**
         * Compile failures are recorded on the expression error target and give null.
         */
        public CompiledMacroExpressionI createMacroExpressionFinalQuiet()
        {
            try
            {
                return(result_.createMacroExpressionFinal());
            } catch (ParsingException ex)
            {
                ex.updateError(expressionError_);
                return(null);
            }
        }

        public ErrorTarget getError()
        {
            return(expressionError_);
        }

        /**
         * Reports at the argument, for callers that want an ErrorOutput there.
         */
        public ErrorOutput createErrorOutputForResult()
        {
            if (expressionError_ instanceof ErrorOutput)
                return((ErrorOutput)expressionError_);

            final ErrorTarget argumentError = expressionError_;
            return(new ErrorOutput()
            {
                @Override
                public CompileObjectMark createParseMark()
                {
                    return(argumentError.createParseMark());
                }

                @Override
                public void addError(String text)
                {
                    argumentError.addError(text);
                }

                @Override
                public ErrorTextFormer getErrorFormer()
                {
                    return(argumentError.getErrorFormer());
                }
            });
        }
    }
}
