/*
 * Provides built-in script functions (say, think, ask, forward, print, lprint, waitTime,
 * waitUntil, and the pen size and brightness setters) and the call and compiled-statement classes
 * behind them. Each GSFunctionI's buildUsage asks FunctionArgumentValueAccessI for its arguments
 * and compiles them. It then hands a call object to the ExpressionTargetI with VOID_TYPE. Later, a
 * call object converts into a compiled statement. That statement's executeToBlueprint evaluates
 * the stored argument expressions and appends one command to the blueprint command set or data.
 * Every call here is a statement, and ParsingExceptions are caught and written to an ErrorOutput
 * rather than passed upward.
 */
package org.syrabex.glitter.script.library;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Holds only static members. The public GSFunctionI constants are what callers use, and the nested
 * classes are the objects they build.
 */
public class StandardGSFunctions {
	
	/**
	 * Parse-stage result of say or think called with one argument. It keeps only the compiled
	 * text, and converting it yields a CompiledSaySimple holding that text.
	 */
	private static final class SaySimpleCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI text_;
		private SaySimpleCall(CompiledAppExpressionI text) {
			text_ = text;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledSaySimple(text_);
		}
		/**
		 * Refuses to act as a value. Asking for an expression always raises a compile error naming
		 * the function, so the call can only stand as a statement.
		 */
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("say");
		}
	}
	/**
	 * Parse-stage result of the two-argument form. It keeps the text, the duration (already
	 * checked against DOUBLE_TYPE in buildUsage) and the isThink flag, and passes all three to
	 * CompiledSayThinkWithDuration.
	 */
	private static final class SayThinkWithDurationCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI text_;
		private final CompiledAppExpressionI duration_;
		private final boolean isThink_;
		private SayThinkWithDurationCall(CompiledAppExpressionI text, CompiledAppExpressionI duration,boolean isThink) {
			text_ = text;
			duration_ = duration;
			isThink_ = isThink;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledSayThinkWithDuration(text_,duration_,isThink_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("say");
		}
	}
	
	/**
	 * Base for functions tied to app space. queryExecutionSpace is final, so subclasses cannot
	 * report a different space.
	 */
	abstract static class AbstractAppGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
			spaceUser.setIsApp();
		}
	}
	
	/**
	 * Counterpart that reports general space. The print functions use it, and their buildUsage
	 * handles root level as well as nested levels.
	 */
	private abstract static class AbstractMultiSpcaeGSFunction implements GSFunctionI {
		@Override
		public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
			spaceUser.setIsGeneral();
		}
	}
	
	/**
	 * Builds either say or think from one anonymous class. The captured isThink only changes the
	 * reported name and the flag given to the duration call.
	 */
	private static final GSFunctionI createSayThink(final boolean isThink) {
		return new AbstractAppGSFunction() {
			@Override
			public String getFunctionName() {
				return isThink?"think":"say";
			}

			@Override
			public void buildUsage(ExpressionTargetI target,
					FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
					boolean useMacroVersionIfAvailable,
					GSExecutionEnvironmentI environment) {
				// A ParsingException from argument lookup or a type check jumps to the catch. No
				// target is set in that case, and the error goes to functionError.
				try {
					FunctionArgumentValueAccessI.AppAccess text = arguments
							.requestScratchArgument("text", 0, environment);
					CompiledAppExpressionI textCompiled = text
							.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE,
									environment);
					// The duration at position 1 is optional, and null means it was not supplied.
					// So say("hi") takes the else branch, while say("hi", 2) checks 2 against
					// DOUBLE_TYPE and takes the duration branch.
					FunctionArgumentValueAccessI.AppAccess durationMaybeNull = arguments
							.requestScratchArgumentIfAvailable("duration", 1, environment);
					if (durationMaybeNull != null) {
						CompiledAppExpressionI durationCompiled = durationMaybeNull
								.getCompiledCheckTypeAndCorrect(StandardGTypes.DOUBLE_TYPE,
										environment);
						target.setAppSpace(
								new SayThinkWithDurationCall(textCompiled,durationCompiled,isThink),
								StandardGTypes.VOID_TYPE, functionError);
					} else {
						target.setAppSpace(
								new SaySimpleCall(textCompiled),
								StandardGTypes.VOID_TYPE, functionError);
					}
				} catch (ParsingException e) {
					e.updateError(functionError);
				}
			}
		};
	}
	/**
	 * Both constants come from the same factory and differ only in isThink.
	 */
	public static final GSFunctionI SAY = createSayThink(false);
	public static final GSFunctionI THINK = createSayThink(true);
	
	/**
	 * Parse-stage result of ask. It stores the string-checked text, and converting it yields a
	 * CompiledAsk.
	 */
	private static final class AskCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI text_;
		private AskCall(CompiledAppExpressionI text) {
			text_ = text;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledAsk(text_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("ask");
		}
	}
	/**
	 * Follows say without the optional duration. The text at position 0 must pass the STRING_TYPE
	 * check, and then an AskCall is set as a void app-space result.
	 */
	public static final GSFunctionI ASK = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "ask";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess text = arguments
						.requestScratchArgument("text", 0, environment);
				CompiledAppExpressionI textCompiled = text
						.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE,
								environment);
				target.setAppSpace(
						new AskCall(textCompiled),
						StandardGTypes.VOID_TYPE, functionError);
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};
	
	/**
	 * Unlike the say classes, one object serves as both the parse-stage expression and the
	 * compiled statement. The name forward goes to AbstractSimpleStatement.
	 */
	private static final class MoveForwardCall extends AbstractSimpleStatement implements AppExpressionI,
			CompiledAppStatementI {
		private final CompiledAppExpressionI distance_;

		private MoveForwardCall(CompiledAppExpressionI distance) {
			super("forward");
			distance_ = distance;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			// The distance is evaluated inside executeToBlueprint, not during buildUsage, so each
			// execution computes it from the environment it is given.
			BPItemI distanceValue = distance_.calculateBlueprintValue(environment,
					callback);
			// The general app target is selected with NULL_MARK. Among the statements here, only
			// CompiledDisplayUpdate passes a parse mark instead.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addMoveForward(distanceValue);
		}
	}
	/**
	 * Unlike say, this does not type-check the distance. The argument's raw result is turned
	 * directly into a value expression.
	 */
	public static final GSFunctionI MOVE_FORWARD = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "forward";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess distance = arguments
						.requestScratchArgument("distance", 0, environment);
				// Two levels of error reporting. A failure while turning the distance into an
				// expression goes to that argument's own error output, while a failure from
				// requesting the argument goes to functionError.
				try {
					target.setAppSpace(
							new MoveForwardCall(distance.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(distance.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * Callback handed to SingleArgAppGSFunction by the pen functions at the end of the file. It
	 * receives the command set and a BPItemI for the single argument, and appends one command.
	 */
	private static interface SingleArgFunctionFactory {
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem);
	}
	/**
	 * One compiled statement covers both directions. turnRight_ picks the name given to
	 * AbstractSimpleStatement and the direction flag passed to addSpriteTurn.
	 */
	private static final class CompiledTurn extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI angle_;
		private final boolean turnRight_;
		private CompiledTurn(CompiledAppExpressionI angle, boolean turnRight) {
			super(turnRight?"turnRight":"turnLeft");
			angle_ = angle;
			turnRight_ = turnRight;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			BPItemI angleValue = angle_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
					.addSpriteTurn(turnRight_, angleValue);
		}
	}
	/**
	 * Parse-stage wrapper for turning right. It fixes turnRight to true when converting to
	 * CompiledTurn.
	 */
	private static final class TurnRightCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI angle_;
		private TurnRightCall(CompiledAppExpressionI angle) {
			angle_ = angle;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledTurn(angle_,true);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("turnRight");
		}
		
	}
	/**
	 * Parse-stage wrapper for turning left. It fixes turnRight to false when converting to
	 * CompiledTurn.
	 */
	private static final class TurnLeftCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI angle_;
		private TurnLeftCall(CompiledAppExpressionI angle) {
			angle_ = angle;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledTurn(angle_,false);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("turnLeft");
		}
		
	}
	/**
	 * Extends SimpleNonImmediateStatement, so its executeToBlueprint receives only the blueprint
	 * data and adds the wait there, with no command set or app target involved.
	 */
	private static final class WaitTimeCall extends SimpleNonImmediateStatement
			implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI time_;

		private WaitTimeCall(CompiledAppExpressionI time) {
			super("waitTime");
			time_ = time;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			data.addWaitTime(timeValue);
		}
	}

	/**
	 * Same shape as WaitTimeCall. The condition expression is evaluated into a BPItemI, here held
	 * in timeValue, and passed to addWaitUntil.
	 */
	private static final class WaitUntilCall extends SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {

		private final CompiledAppExpressionI conditional_;

		private WaitUntilCall(CompiledAppExpressionI conditional) {
			super("waitUntil");
			conditional_ = conditional;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data,
				AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = conditional_.calculateBlueprintValue(data, algorithmCallback);
			data.addWaitUntil(timeValue);
		}
		
	}
	
	/**
	 * Takes no arguments. The parse mark captured at construction selects the app target and is
	 * also the argument to addDisplayUpdate.
	 */
	private static final class CompiledDisplayUpdate extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompileObjectMark parseMark_;
		private CompiledDisplayUpdate(CompileObjectMark parseMark) {
			super("displayUpdate");
			parseMark_ = parseMark;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
				throws AlgorithmHaltedException {
			commandSet.setAsGeneralAppTarget(parseMark_).addDisplayUpdate(parseMark_);
		}
	}
	/**
	 * Carries only the parse mark through to CompiledDisplayUpdate. Like the other calls, it
	 * cannot be used as a value.
	 */
	private static final class DisplayUpdateCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompileObjectMark parseMark_;
		private DisplayUpdateCall(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("displayUpdate");
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledDisplayUpdate(parseMark_);
		}
		
	}
	
	/**
	 * Holds the port and connection-limit expressions until blueprint execution.
	 */
	private static final class CompiledHost extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI port_;
		private final CompiledAppExpressionI maxConnections_;
		private CompiledHost(CompiledAppExpressionI port, CompiledAppExpressionI maxConnections) {
			super("host");
			port_ = port;
			maxConnections_ = maxConnections;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			// The port is evaluated before maxConnections, so if evaluation halts on the port, the
			// second expression is never evaluated and no command is added.
			BPItemI portValue = port_.calculateBlueprintValue(environment, callback);
			BPItemI maxConnectionsValue = maxConnections_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addHostAsync(portValue,maxConnectionsValue);
		}
	}
	/**
	 * Public, with a public constructor, unlike the other call classes here, so code outside this
	 * class can create it directly.
	 */
	public static final class HostCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI port_;
		private final CompiledAppExpressionI maxConnections_;

		public HostCall(final CompiledAppExpressionI port,
				final CompiledAppExpressionI maxConnections) {
			port_ = port;
			maxConnections_ = maxConnections;
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledHost(port_,maxConnections_);
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("host");
		}
		
	}
	/**
	 * Evaluates the port when executed and passes it to addConnectAsync on the general app target.
	 */
	private static final class CompiledConnect extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI port_;
		private CompiledConnect(CompiledAppExpressionI port) {
			super("connect");
			port_ = port;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			BPItemI portValue = port_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addConnectAsync(portValue);
		}
	}
	/**
	 * Parse-stage wrapper that converts into CompiledConnect with the same port expression.
	 */
	private static final class ConnectCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI port_;
		private ConnectCall(CompiledAppExpressionI port) {
			port_ = port;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledConnect(port_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression("connect");
		}
		
	}
	
	/**
	 * isForward_ picks the reported name (stepForwards or stepBack) and is also passed to
	 * addLayerStep with the evaluated layer count.
	 */
	private static final class CompiledStepForwardBackward extends AbstractSimpleStatement implements CompiledAppStatementI {
		private final CompiledAppExpressionI layers_;
		private final boolean isForward_;
		private CompiledStepForwardBackward(CompiledAppExpressionI layers, boolean isForward) {
			super(isForward?"stepForwards":"stepBack");
			layers_ = layers;
			isForward_ = isForward;
		}

		@Override
		public void executeToBlueprint(
				BPImmediateCommandSetTargetI commandSet,
				ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
						throws AlgorithmHaltedException {
			BPItemI layerCountValue = layers_.calculateBlueprintValue(environment, callback);
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addLayerStep(layerCountValue, isForward_);
		}
	}
	/**
	 * Keeps the direction so that conversion and the error message both match the function used.
	 */
	private static final class StepForwardBackwardCall extends AbstractGeneralExpression implements AppExpressionI {
		private final CompiledAppExpressionI layers_;
		private final boolean isForward_;
		private StepForwardBackwardCall(CompiledAppExpressionI layers, boolean isForward) {
			layers_ = layers;
			isForward_ = isForward;
		}
		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement()
				throws ParsingException {
			return new CompiledStepForwardBackward(layers_,isForward_);
		}
		@Override
		public CompiledAppExpressionI createAppExpressionFinal()
				throws ParsingException {
			throw GlitterCompileErrors.createFunctionCannotBeAnExpression(isForward_?"stepForwards":"stepBack");
		}
		
	}
	
	/**
	 * Shared logic for print and lprint. Subclasses only say which one they are, and that choice
	 * sets the name and the flag given to PrintScratchCall.
	 */
	private static abstract class AbstractPrintBase extends AbstractMultiSpcaeGSFunction {
		@Override
		public final String getFunctionName() {
			return isCommandLinePrint()?"lprint":"print";
		}

		protected abstract boolean isCommandLinePrint();
		@Override
		public final void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			// At root level the whole call, with unchanged arguments, is handed to DEBUG.
			// Otherwise every unnamed argument is compiled into a PrintScratchCall.
			if (!environment.isRootLevel()) {
				FunctionArgumentValueAccessI.AppAccess[] values = arguments
						.requestAllUnnamedScratch(environment);
				// One slot per argument, so slot i always matches values[i] even though the loop
				// runs backwards.
				CompiledAppExpressionI[] compiledValues = new CompiledAppExpressionI[values.length];
				for (int i = values.length - 1; i >= 0; i--) {
					try {
						AppExpressionI result = values[i].getResult();
						// A null result leaves its slot null instead of failing, and a
						// ParsingException is reported on that argument's own error. Either way
						// the loop continues. For print(a, b) where b fails, PrintScratchCall
						// still receives [compiled a, null].
						if (result != null) {
							compiledValues[i] = result.createAppExpressionFinal();
						}
					} catch (ParsingException e) {
						e.updateError(values[i].getError());
					}
				}
				target.setAppSpace(new PrintScratchCall(compiledValues, isCommandLinePrint()),
						StandardGTypes.VOID_TYPE, functionError);
			} else {
				DEBUG.buildUsage(target, arguments, functionError,
						useMacroVersionIfAvailable, environment);
			}
		}
	}
	/**
	 * print: isCommandLinePrint false.
	 */
	public static final GSFunctionI PRINT_SCRATCH = new AbstractPrintBase() {
		@Override
		protected boolean isCommandLinePrint() {
			return false;
		}
	};
	/**
	 * lprint: isCommandLinePrint true.
	 */
	public static final GSFunctionI LPRINT_SCRATCH = new AbstractPrintBase() {
		@Override
		protected boolean isCommandLinePrint() {
			return true;
		}
	};

	/**
	 * The argument is named time at position 0. Like forward, it is not type-checked and uses the
	 * same two-level error reporting.
	 */
	public static final GSFunctionI WAIT_TIME = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "waitTime";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess timeInSeconds = arguments
						.requestScratchArgument("time", 0, environment);
				try {
					target.setAppSpace(
							new WaitTimeCall(timeInSeconds.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(timeInSeconds.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};
	
	/**
	 * The argument is named conditional at position 0. It is handled the same way as waitTime, but
	 * wrapped in WaitUntilCall.
	 */
	public static final GSFunctionI WAIT_UNTIL = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "waitUntil";
		}

		@Override
		public void buildUsage(ExpressionTargetI target,
				FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
				boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess conditional = arguments
						.requestScratchArgument("conditional", 0, environment);
				try {
					target.setAppSpace(
							new WaitUntilCall(conditional.getResult()
									.createAppExpressionFinal()),
							StandardGTypes.VOID_TYPE, functionError);
				} catch (ParsingException e2) {
					e2.updateError(conditional.getError());
				}
			} catch (ParsingException e) {
				e.updateError(functionError);
			}
		}
	};

	/**
	 * The pen functions are built by SingleArgAppGSFunction from a function name, an argument
	 * name, VOID_TYPE and a callback. Each callback appends its command to the general app target
	 * selected with NULL_MARK.
	 */
	public static final GSFunctionI SET_PEN_SIZE = new SingleArgAppGSFunction("setPenSize", "value",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenSize(valueItem);
				}
			});

	/**
	 * Same as setPenSize, but the argument is named adjust and the callback calls
	 * addChangePenSize.
	 */
	public static final GSFunctionI CHANGE_PEN_SIZE = new SingleArgAppGSFunction("changePenSize", "adjust",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenSize(valueItem);
				}
			});

	/**
	 * Brightness setter, built the same way as setPenSize, with its callback calling
	 * addSetPenBrightness.
	 */
	public static final GSFunctionI SET_PEN_BRIGHTNESS = new SingleArgAppGSFunction("setPenBright", "value",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenBrightness(valueItem);
				}
			});

	/**
	 * Brightness adjuster, with the argument named adjust and the callback calling
	 * addChangePenBrightness.
	 */
	public static final GSFunctionI CHANGE_PEN_BRIGHTNESS = new SingleArgAppGSFunction("changePenBright", "adjust",
			StandardGTypes.VOID_TYPE,
			new SingleArgFunctionFactory() {
				@Override
				public void executeToBlueprint(
						BPImmediateCommandSetTargetI commandSet,
						BPItemI valueItem) {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenBrightness(valueItem);
				}
			});

}
