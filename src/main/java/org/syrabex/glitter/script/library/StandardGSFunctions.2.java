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
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.global.GlitterUtils;
import org.syrabex.glitter.gscript.GSFunctionI;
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
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

public class StandardGSFunctions
{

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
    * Expression that always yields the blueprint item given at construction, whatever config or
    * callback is passed; it may only be used as a value.
    */
   private static final class SimpleExpression extends AbstractAppExpression implements AppExpressionI, CompiledAppExpressionI
   {

      private final String functionName_;
      private final BPItemI result_;

      private SimpleExpression( final String functionName_, final BPItemI result_ )
      {
         this.functionName_ = functionName_;
         this.result_ = result_;
      }

      @Override
      public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException
      {
         // Using it as a statement is a compile error that names the function.
         throw GlitterCompileErrors.createFunctionCannotBeAStatement( functionName_ );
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
         // The stored item is returned every time; nothing is computed.
         return result_;
      }

   }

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
}
