/*
 * Builds a table of built-in script functions, each a `GSFunctionI` constant. Each one reports its
 * execution space through one of two abstract bases, and its `buildUsage` checks the call's
 * arguments and installs one compiled expression into the `ExpressionTargetI`, always typed
 * `VOID_TYPE`. Argument-free functions reuse stateless singleton expressions, while functions with
 * arguments build a fresh call object around the type-checked compiled arguments. App-space
 * expressions emit a single command into a blueprint command set. Macro-space expressions act
 * directly on stage details or the runtime environment. Argument errors are not thrown to the
 * caller; they are written into the supplied `functionError`.
 */
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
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
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleStringBuffer;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GRuntimeValue;

/*
 * Built-in script function definitions for sprite, pen, backdrop, timer,
 * script-stopping, networking and debug operations.
 */
public class StandardGSFunctions {

	/**
	 * Declares the general (multi-space) execution space through its base class, yet `buildUsage`
	 * has no root-level branch and always installs the app-space `DumpMyVarsAppExpression`
	 * singleton.
	 */
	public static final GSFunctionI DUMP_MY_VARS = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "dumpMyVars";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			// `checkNoArguments` reports any extra arguments into `functionError` rather than
			// throwing, so the target below is still set and compilation can carry on and collect
			// further errors.
			arguments.checkNoArguments(functionError);
			target.setAppSpace(DumpMyVarsAppExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};
	
	/**
	 * App-only function: the base class fixes the execution space as app, and the shared
	 * `PenUpExpression` singleton is installed because the call carries no per-use data.
	 */
	public static final GSFunctionI SET_PEN_UP = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "penUp";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(PenUpExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Mirror of `penUp`, installing the `PenDownExpression` singleton into app space.
	 */
	public static final GSFunctionI SET_PEN_DOWN = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "penDown";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(PenDownExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Installs the `ClearGraphicsExpression` singleton; no arguments are accepted.
	 */
	public static final GSFunctionI CLEAR_GRAPHICS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "clear";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(ClearGraphicsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * General-space function whose compiled form depends on where the call appears, so one script
	 * name serves both setup code and running scripts.
	 */
	public static final GSFunctionI NEXT_COSTUME = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "nextCostume";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			// At root level the macro expression is chosen, for example a top-level
			// `nextCostume()`; inside any nested context the app-space statement is chosen, which
			// emits a blueprint command instead.
			if (environment.isRootLevel()) {
				target.setMacroSpace(NextCostumeMacroExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				target.setAppSpace(NextCostumeScratchExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			}
		}
	};

	public static final GSFunctionI NEXT_BACKGROUND = new AbstractMultiSpcaeGSFunction() {
		@Override
		public String getFunctionName() {
			return "nextBackdrop";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			// Same root-level versus nested split as `nextCostume`, with an extra check because
			// the macro form acts on stage details.
			if (environment.isRootLevel()) {
				// At root level outside the stage, an error is recorded, but the macro expression
				// is still installed so that the target is never left empty.
				if (!environment.isStage()) {
					GlitterCompileErrors.setRequiresAppSpaceIfNotInStage(functionError);
				}
				target.setMacroSpace(NextBackdropMacroExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				target.setAppSpace(NextBackdropScratchExpression.INSTANCE,
						StandardGTypes.VOID_TYPE, functionError);
			}
		}
	};

	/**
	 * Installs the `HideSpriteExpression` singleton in app space; `show` further down is its
	 * counterpart.
	 */
	public static final GSFunctionI HIDE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "hide";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(HideSpriteExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Installs the `ResetTimerExpression` singleton in app space.
	 */
	public static final GSFunctionI RESET_TIMER = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "resetTimer";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(ResetTimerExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * The four stop functions differ only in the singleton they install; all are app-space and
	 * take no arguments.
	 */
	public static final GSFunctionI STOP_ALL_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopAll";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			target.setAppSpace(StopAllScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_OBJECT_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopObject";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopObjectScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_THIS_SCRIPT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stop";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopThisScriptExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI STOP_OTHER_SCRIPTS = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "stopOthers";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(StopOtherScriptsExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	public static final GSFunctionI SHOW = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "show";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			target.setAppSpace(ShowSpriteExpression.INSTANCE,
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Takes two positional arguments: `port` at index 0 and `maxConnections` at index 1. For
	 * example, `host(port, max)` maps them in that order.
	 */
	public static final GSFunctionI HOST = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "host";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			// Both arguments are requested and type-checked before `setAppSpace` runs, so a
			// `ParsingException` from either one skips target setup entirely and is reported only
			// through `functionError`.
			try {
				FunctionArgumentValueAccessI.AppAccess port
						= arguments.requestScratchArgument("port", 0, environment);
				FunctionArgumentValueAccessI.AppAccess maxConnections
						= arguments.requestScratchArgument("maxConnections", 1, environment);
				
				// Each argument is compiled against `INT_TYPE` in argument order, and the results
				// become the two constructor arguments of a new `HostCall` per use.
				target.setAppSpace(new HostCall(
						port.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment),
						maxConnections.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				// Copies the parse failure into this function's error output so it is reported
				// against the call site.
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Same pattern as `host`, but with the single `port` argument at index 0 checked as
	 * `INT_TYPE`.
	 */
	public static final GSFunctionI CONNECT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "connect";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess port
						= arguments.requestScratchArgument("port", 0, environment);
				
				target.setAppSpace(new ConnectCall(
						port.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * The `angle` argument at index 0 is compiled against `DOUBLE_TYPE`, not `INT_TYPE`, before
	 * being wrapped in a new `TurnRightCall`.
	 */
	public static final GSFunctionI TURN_RIGHT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "turnRight";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess angle
						= arguments.requestScratchArgument("angle", 0, environment);
				
				target.setAppSpace(new TurnRightCall(
						angle.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Identical to `turnRight` apart from building a `TurnLeftCall`.
	 */
	public static final GSFunctionI TURN_LEFT = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "turnLeft";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess angle
						= arguments.requestScratchArgument("angle", 0, environment);
				
				target.setAppSpace(new TurnLeftCall(
						angle.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE, environment)),
						StandardGTypes.VOID_TYPE, functionError);
			} catch(ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Unlike the other no-argument functions, this one builds a new call object per use.
	 */
	public static final GSFunctionI DISPLAY_UPDATE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "displayUpdate";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments,
				ErrorOutput functionError, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			arguments.checkNoArguments(functionError);
			
			// `createParseMark` captures a mark from `functionError` at build time and passes it
			// into `DisplayUpdateCall`, whereas the singletons here pass
			// `CompileObjectMark.NULL_MARK` when emitting.
			target.setAppSpace(new DisplayUpdateCall(
					functionError.createParseMark()),
					StandardGTypes.VOID_TYPE, functionError);
		}
	};

	/**
	 * Stateless app-space statement shared through `INSTANCE`. The private constructor guarantees
	 * every `nextCostume` use compiles to this same object, and `"nextCostume"` is handed to the
	 * superclass.
	 */
	public static final class NextCostumeScratchExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final NextCostumeScratchExpression INSTANCE = new NextCostumeScratchExpression();
		
		private NextCostumeScratchExpression() {
			super("nextCostume");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// `setAsGeneralAppTarget` with `NULL_MARK` returns the target that receives the
			// command, here attaching no source mark. One next-costume command is appended per
			// execution.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addNextCostume();
		}
	}

	/**
	 * Nested-context counterpart of `NextBackdropMacroExpression`, selected by `NEXT_BACKGROUND`
	 * when not at root level.
	 */
	public static final class NextBackdropScratchExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final NextBackdropScratchExpression INSTANCE = new NextBackdropScratchExpression();
		
		private NextBackdropScratchExpression() {
			super("nextBackdrop");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// Appends exactly one next-backdrop command to the command set; the `environment` and
			// `callback` arguments are not consulted.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addNextBackdrop();
		}
	}
	
	/**
	 * Macro-space debug output that is both a statement and an expression. Every entry point
	 * (blueprint, stage, C64 stage, sprite and value calculation) funnels into `executeGeneral`,
	 * so the printed text is the same wherever it runs.
	 */
	private static final class DebugCall extends AbstractGeneralExpression implements MacroExpressionI, CompiledMacroStatementI, CompiledMacroExpressionI {
		/**
		 * The compiled pieces of the message, evaluated in array order each time the call runs.
		 */
		private final CompiledMacroExpressionI[] text_;

		public DebugCall(CompiledMacroExpressionI[] text) {
			text_ = text;
		}

		@Override
		public CompiledMacroStatementI convertToMacroStatement() throws ParsingException {
			// The object is already its own compiled statement form, so no conversion step creates
			// a new instance.
			return this;
		}

		/**
		 * Evaluates every piece against the given environment, appends each value's string form
		 * and sends the result as one debug message. For example, pieces evaluating to "x=" and 5
		 * give one message built from "x=" followed by the string value of 5. An empty array still
		 * sends one message, made from an empty buffer.
		 */
		public void executeGeneral(GRuntimeEnvironmentI environment) {
			SimpleStringBuffer sb = new SimpleStringBuffer();
			for(CompiledMacroExpressionI t : text_) {
				// Evaluated fresh on each execution, so any side effects in the pieces repeat on
				// every run.
				GRuntimeValue textValue = t.calculateMacroValue(environment);
				sb.append(textValue.getStringValue());
			}
			environment.debugMessage(sb.toString());
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			// The blueprint path uses the root environment's runtime environment, so output
			// matches the stage and sprite paths.
			executeGeneral(data.getRuntimeEnvironment());
		}

		@Override
		public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) {
			executeGeneral(environment);
		}

		@Override
		public void executeC64Stage(GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			executeGeneral(environment);
		}

		@Override
		public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) {
			executeGeneral(environment);
		}

		@Override
		public GRuntimeValue calculateMacroValue(
				GRuntimeEnvironmentI environment) {
			// When used as a value, the message is still printed first and the result is void, so
			// the expression yields no usable value.
			executeGeneral(environment);
			return new GRuntimeValue().setAsVoid();
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment,
				GRuntimeValue target) {
			executeGeneral(environment);
			// Writes void into the caller's supplied value holder instead of allocating one, after
			// printing the message.
			target.setAsVoid();
		}

		@Override
		public CompiledMacroExpressionI createMacroExpressionFinal() {
			return this;
		}
	}

	/**
	 * Root-level macro form of `nextBackdrop`. It overrides only the general stage hook, where it
	 * advances the stage's initial backdrop rather than emitting a runtime command.
	 */
	public static final class NextBackdropMacroExpression extends AbstractStageDetailsOnlyRootLevelStatement
			implements MacroExpressionI, CompiledMacroStatementI, RootLevelMacroStatementI {
		public static final NextBackdropMacroExpression INSTANCE = new NextBackdropMacroExpression();

		@Override
		public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			// Moves the stage's starting backdrop forward once per execution, so two root-level
			// calls advance it twice.
			stageDetails.setInitialBackdropToNext();
		}
	}

	/**
	 * Base for functions that exist only in app space. `queryExecutionSpace` is final, so
	 * subclasses cannot report another space; it is package-private, unlike the multi-space base.
	 */
	abstract static class AbstractAppGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(final GSExecutionSpaceStateUser spaceUser) {
			// Reports the app execution space for every subclass.
			spaceUser.setIsApp();
		}
	}

	/**
	 * Base for functions that may compile into either macro or app space. The subclass's
	 * `buildUsage` picks which one, usually by checking `isRootLevel`.
	 */
	private abstract static class AbstractMultiSpcaeGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(final GSExecutionSpaceStateUser spaceUser) {
			// Reports the general execution space, leaving the macro or app choice to each use
			// site.
			spaceUser.setIsGeneral();
		}
	}

	/**
	 * Singleton app-space statement. Its `executeToBlueprint` appends one pen-down command with no
	 * source mark.
	 */
	public static final class PenDownExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final PenDownExpression INSTANCE = new PenDownExpression();
		
		private PenDownExpression() {
			super("penDown");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addSetPenDown();
		}
	}

	/**
	 * Singleton app-space statement for `clear`. Each execution appends one clear-graphics
	 * command.
	 */
	public static final class ClearGraphicsExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final ClearGraphicsExpression INSTANCE = new ClearGraphicsExpression();
		
		private ClearGraphicsExpression() {
			super("clear");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addClearGraphics();
		}
	}

	/**
	 * Singleton app-space statement for `penUp`, paired with `PenDownExpression`.
	 */
	public static final class PenUpExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final PenUpExpression INSTANCE = new PenUpExpression();
		
		private PenUpExpression() {
			super("penUp");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addSetPenUp();
		}
	}

	/**
	 * Singleton app-space statement used by `dumpMyVars` in every context, root level included.
	 */
	public static final class DumpMyVarsAppExpression extends AbstractSimpleStatement
			implements AppExpressionI, CompiledAppStatementI {
		
		public static final DumpMyVarsAppExpression INSTANCE = new DumpMyVarsAppExpression();
		
		private DumpMyVarsAppExpression() {
			super("dumpMyVars");
		}
		
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// Appends one dump-my-vars command to the command set per execution, with no source
			// mark.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addDumpMyVars();
		}
	}
}
