/*
 * Evaluates a comparison between two macro expressions at macro time. The outer class holds the
 * uncompiled operands and their error targets. createMacroExpressionFinal compiles them, left then
 * right, into the private Compiled class. At run time Compiled computes both values and passes
 * them to an Operation constant. The rightBias flag decides which value's comparison method is
 * called, with the operator mirrored so the result still means left-op-right.
 */
package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.lang.expression.AbstractMacroExpression;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

public final class MacroBinaryCompare extends AbstractMacroExpression
        implements MacroExpressionI
{
    private final MacroExpressionI leftResult_;
    private final MacroExpressionI rightResult_;
    /**
     * When true, every Operation calls the method on the right value with the mirrored test; when
     * false, it calls the method on the left value.
     */
    private final boolean rightBias_;
    private final Operation operation_;
    private final ErrorTarget rightError_;
    private final ErrorTarget leftError_;
    
    /**
     * Each constant implements one comparison for both values of the bias. For LESS_THAN with left
     * 3 and right 5, the unbiased path asks 3.isLessThan(5) and the biased path asks
     * 5.isGreaterThan(3), and both give true.
     */
    public static enum Operation
    {
        EQUALS()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                Debug.println("Doing equlas:", leftValue, "==", rightValue, " ? rightBias=", rightBias);
                return(rightBias
                    ? rightValue.isEquals(leftValue)
                    : leftValue.isEquals(rightValue));
            }
        },
        NOT_EQUALS()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                // Defined as the negation of isEquals, so for the same bias it always gives the
                // opposite of EQUALS.
                return(rightBias
                    ? !rightValue.isEquals(leftValue)
                    : !leftValue.isEquals(rightValue));
            }
        },
        LESS_THAN()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                return(rightBias
                    ? rightValue.isGreaterThan(leftValue)
                    : leftValue.isLessThan(rightValue));
            }
        },
        GREATER_THAN()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                return(rightBias
                    ? rightValue.isLessThan(leftValue)
                    : leftValue.isGreaterThan(rightValue));
            }
        },
        LESS_THAN_EQUALS()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                // Mirroring keeps the bound inclusive: left less-or-equal becomes right
                // greater-or-equal, just as plain less-than becomes greater-than.
                return(rightBias
                    ? rightValue.isGreaterThanEquals(leftValue)
                    : leftValue.isLessThanEquals(rightValue));
            }
        },
        GREATER_THAN_EQUALS()
        {
            @Override
            public boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightBias)
            {
                return(rightBias
                    ? rightValue.isLessThanEquals(leftValue)
                    : leftValue.isGreaterThanEquals(rightValue));
            }
        };
        
        public abstract boolean compare(GRuntimeValue leftValue, GRuntimeValue rightValue, boolean rightCompareBias);
    }
    
    public MacroBinaryCompare(
            MacroExpressionI leftResult, ErrorTarget leftError,
            MacroExpressionI rightResult, ErrorTarget rightError,
            boolean rightBias, Operation operation)
    {
        leftResult_ = leftResult;
        leftError_ = leftError;
        rightResult_ = rightResult; 
        rightError_ = rightError;
        rightBias_ = rightBias;
        operation_ = operation;
    } // MacroBinaryCompare()

    @Override
    public CompiledMacroStatementI convertToMacroStatement()
            throws ParsingException
    {
        // A comparison only yields a value, so using it as a standalone statement is always a
        // compile error.
        throw GlitterCompileErrors.createExpressionCannotBeAStatement(); 
    } // convertToMacroStatement()

    @Override
    public CompiledMacroExpressionI createMacroExpressionFinal()
    {
        try
        {
            // The left operand is compiled first; if it fails, the outer handler reports at
            // leftError_ and the right operand is never compiled.
            CompiledMacroExpressionI leftCompiled = leftResult_.createMacroExpressionFinal();
            try
            {
                CompiledMacroExpressionI rightCompiled = rightResult_.createMacroExpressionFinal();
                // The compiled node keeps the parse mark of the left operand's error target, used
                // later when the boolean is written into a caller's value.
                return(new Compiled(
                        leftCompiled, 
                        rightCompiled, 
                        rightBias_, 
                        operation_, 
                        leftError_.createParseMark()));
            } catch (ParsingException eRight)
            {
                // A failure in either operand is reported at that operand's own error target, and
                // NOP is returned instead of passing the ParsingException on to the caller.
                eRight.updateError(rightError_);
                return CompiledMacroExpressionI.NOP;
            }
        } catch (ParsingException eLeft)
        {
            eLeft.updateError(leftError_);
            return CompiledMacroExpressionI.NOP;
        }
    } // createMacroExpressionFinal()
    
    private static final class Compiled
            implements CompiledMacroExpressionI
    {
        private final CompiledMacroExpressionI leftResult_;
        private final CompiledMacroExpressionI rightResult_;
        private final boolean rightBias_;
        private final Operation operation_;
        private final CompileObjectMark opParseMark_;

        private Compiled(
                CompiledMacroExpressionI leftResult,
                CompiledMacroExpressionI rightResult,
                boolean rightBias,
                Operation operation,
                CompileObjectMark opParseMark)
        {
            this.leftResult_ = leftResult;
            this.rightResult_ = rightResult;
            this.rightBias_ = rightBias;
            this.operation_ = operation;
            this.opParseMark_ = opParseMark;
        }

        @Override
        public GRuntimeValue calculateMacroValue(GRuntimeEnvironmentI environment) 
        {
            // Both operands are evaluated on every call, left before right, with no short-circuit,
            // and then compared with the stored bias.
            GRuntimeValue leftValue = leftResult_.calculateMacroValue(environment);
            GRuntimeValue rightValue = rightResult_.calculateMacroValue(environment);
            return(GRuntimeValue.fromBoolean(
                operation_.compare(leftValue, rightValue, rightBias_)));
        }

        @Override
        public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) 
        {
            GRuntimeValue leftValue = leftResult_.calculateMacroValue(environment);
            GRuntimeValue rightValue = rightResult_.calculateMacroValue(environment);
            // Unlike calculateMacroValue, the result goes into the caller's target rather than a
            // new value, tagged with the stored parse mark.
            target.setAsBoolean(
                operation_.compare(leftValue, rightValue, rightBias_), opParseMark_);
        }
    }
}
