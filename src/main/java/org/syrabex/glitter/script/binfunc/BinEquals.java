/*
 * Compiles the "==" operator for both execution spaces. Operand types are checked with isCanSupply
 * in both directions. App space builds a scratch function whose blueprint item is a
 * BPGeneralEquals over the two compiled operands. Macro space builds a MacroBinaryCompare whose
 * bias follows which side's type can supply the other. Both give a boolean result reported against
 * the function's error output.
 */
package org.syrabex.glitter.script.binfunc;

import org.syrabex.glitter.blueprint.library.BPGeneralEquals;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

public class BinEquals extends AbstractBinary 
{
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final BinEquals INSTANCE = new BinEquals ();
    
    private BinEquals()
    {        
    }

    @Override
    public void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser)
    {
        spaceUser.setIsGeneral();
    }

    @Override
    public String getFunctionName()
    {
        return("==");
    }

    @Override
    protected void buildApp(ExpressionTargetI target,
            AppExpressionI leftResult, GTypeI leftType,
            AppExpressionI rightResult, GTypeI rightType,
            ErrorOutput functionError,
            GSExecutionEnvironmentI environment)
        throws ParsingException
    {        
        // The compatibility check runs only when the environment is not sloppy; in sloppy mode any
        // pair of operand types is compiled into a comparison.
        if (!environment.isSloppy()
        && !leftType.isCanSupply(rightType) && !rightType.isCanSupply(leftType))
        {
            //Neither side can supply the other, so the comparison is invalid.
            throw GlitterCompileErrors.createInvalidBinaryOpTypes(getFunctionName());
        }

        // Both operands are finalized here, so a ParsingException from either one leaves buildApp
        // instead of being reported at that operand.
        target.setAppSpace(new ScratchFunctionExpression(
                BP_EQUALS, 
                true,
                leftResult.createAppExpressionFinal(),
                rightResult.createAppExpressionFinal()),
            StandardGTypes.BOOLEAN_TYPE, functionError);
    }
    
    /**
     * Blueprint factory for the scratch function; args[0] is the left operand and args[1] the
     * right, in the order they are passed above.
     */
    private static final FunctionHandler BP_EQUALS
            = new FunctionHandler()
            {
                @Override
                public BPItemI createItem(BPItemI... args)
                {
                    return(new BPGeneralEquals(
                            args[0], 
                            args[1]));
                }
            };

    @Override
    protected void buildMacro(ExpressionTargetI target,
            MacroExpressionI leftResult, GTypeI leftType, ErrorTarget leftError,
            MacroExpressionI rightResult, GTypeI rightType, ErrorTarget rightError,
            ErrorOutput functionError,
            GSExecutionEnvironmentI environment)
        throws ParsingException
    {
        Debug.println("================MACRO EQUALITY BUILT");
        // When the left type can supply the right, bias true is passed, so at run time the right
        // value makes the call, as right.isEquals(left). Unlike buildApp, sloppy mode does not
        // skip this check.
        if (leftType.isCanSupply(rightType))
        {
            target.setMacroSpace(new MacroBinaryCompare(
                    leftResult, leftError,
                    rightResult, rightError,
                    true, MacroBinaryCompare.Operation.EQUALS),
                    StandardGTypes.BOOLEAN_TYPE, functionError);
        }
        else if (rightType.isCanSupply(leftType))
        {
            // Only the right type can supply the left, so bias is false and the left value's
            // isEquals does the comparison.
            target.setMacroSpace(new MacroBinaryCompare(
                    leftResult, leftError,
                    rightResult, rightError,
                    false, MacroBinaryCompare.Operation.EQUALS),
                    StandardGTypes.BOOLEAN_TYPE, functionError);
        }
        else
        {
            throw GlitterCompileErrors.createInvalidBinaryOpTypes(getFunctionName());
        }
    }
}
