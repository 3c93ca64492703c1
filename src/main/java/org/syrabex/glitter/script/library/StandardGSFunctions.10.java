/*
 * Defines built-in script functions and the statement objects they compile to. Each GSFunctionI
 * constant gives a function name, checks its arguments in buildUsage and hands a statement object
 * to the ExpressionTargetI, in either app space or macro space. App-space statements later write
 * commands into a blueprint through executeToBlueprint. Root-level macro statements instead act on
 * stage or sprite details directly, with the case picked by querySpecifics on the root
 * environment. Most statements are stateless singletons shared by every call site, and none of
 * them can be used as a value.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AbstractMacroExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.Debug;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

public class StandardGSFunctions {

   /**
    * Base for app statements that add their command to the blueprint data rather than through an
    * immediate command set. Each one is its own compiled form, and the stored name is used only in
    * the error raised when a script uses the call as a value.
    */
   private abstract static class SimpleNonImmediateStatement extends AbstractGeneralExpression implements AppExpressionI, CompiledAppStatementI {

      private final String glitterFunctionName_;

      protected SimpleNonImmediateStatement(String glitterFunctionName) {
         glitterFunctionName_ = glitterFunctionName;
      }

      /**
       * Returning this makes one instance serve as both the parsed and the compiled statement.
       * Subclasses must therefore hold no per-call state, since every call site shares the same
       * object.
       */
      @Override
      public final CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
         return this;
      }


      /**
       * Always throws, so these functions can only stand as statements. The stored name makes the
       * compile error point at the function the script actually called.
       */
      @Override
      public final CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
         throw GlitterCompileErrors.createFunctionCannotBeAnExpression(glitterFunctionName_);
      }

   }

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

   public static final class NoRotateExpression extends AbstractSimpleStatement implements AppExpressionI,
         CompiledAppStatementI {

      public static final NoRotateExpression INSTANCE = new NoRotateExpression();

      private NoRotateExpression() {
         super("makeNoRotate");
      }

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {
         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetNoRotate();
      }

   }

   public static final class LeftRightRotateScratchExpression extends AbstractSimpleStatement implements AppExpressionI,
         CompiledAppStatementI {

      public static final LeftRightRotateScratchExpression INSTANCE = new LeftRightRotateScratchExpression();

      private LeftRightRotateScratchExpression() {
         super("makeLeftRightRotate");
      }

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {
         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetLeftRightRotate();
      }

   }
   /**
    * Unlike its siblings, the constructor is public, so instances besides INSTANCE can be made.
    * This class adds no fields of its own.
    */
   public static final class CheckEdgeExpression extends AbstractSimpleStatement implements AppExpressionI,
         CompiledAppStatementI {

      public static final CheckEdgeExpression INSTANCE = new CheckEdgeExpression();

      public CheckEdgeExpression() {
         super("checkEdgeBounce");
      }

      @Override
      public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment,
            AlgorithmCallback callback) throws AlgorithmHaltedException {
         commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addCheckEdgeBounce();
      }

   }

   /**
    * Functions that may only run in app space report that through setIsApp. The method is final,
    * so subclasses cannot widen the space they claim.
    */
   abstract static class AbstractAppGSFunction implements GSFunctionI {

      @Override
      public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
         spaceUser.setIsApp();

      }


   }

   /**
    * Functions usable in both app and macro space report setIsGeneral. Each subclass's buildUsage
    * then decides which space a particular call ends up in.
    */
   private abstract static class AbstractMultiSpcaeGSFunction implements GSFunctionI {

      @Override
      public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
         spaceUser.setIsGeneral();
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
    * Mirror of the sprite-only base: use on a sprite or a C64 environment logs a message and a
    * stack trace, and subclasses supply the stage handler.
    */
   private abstract static class AbstractStageDetailsOnlyRootLevelStatement extends AbstractRootLevelStatement implements MacroExpressionI,
   CompiledMacroStatementI, RootLevelMacroStatementI {

      @Override
      public final void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI surroundingEnvironment,
            AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
         // Writes through Debug rather than the environment's debugMessage, because this handler's
         // message does not use the environment.
         Debug.println("Unexpected....");
         Thread.dumpStack();
      }

      @Override
      public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback)
            throws AlgorithmHaltedException {

         environment.debugMessage("Unexpected c64 usage in stage");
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
}
