/*
 * Defines the built-in app-side script functions (pen fade, ghost, saturation, shade, colour and
 * hue, atan2, pow, goXY and the glide variants) as shared GSFunctionI constants. Compilation goes
 * through each constant's buildUsage, which requests arguments by name and position and turns each
 * into a CompiledAppExpressionI. Only when every argument succeeds does it hand a call object and
 * its result type to the ExpressionTargetI. At run time those call objects' executeToBlueprint
 * evaluates each argument in a fixed order and then emits exactly one command, either on an
 * immediate command set or directly on the ExecuteBlueprintGeneralData. Every function reports
 * itself as app-space through AbstractAppGSFunction.
 */
package org.syrabex.glitter.script.library;

import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.SpriteAccessExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Every piece of state in the constants below is a final field or a captured final parameter set
 * at construction, so a single instance serves every call site of its function.
 */
public class StandardGSFunctions {


	/**
	 * Run-stage form of goXY; as an AbstractSimpleStatement it receives the immediate command set
	 * and writes the move there rather than into the general data.
	 */
	private static final class GoToCall extends StandardGSFunctions.AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI{
		private final CompiledAppExpressionI x_;
		private final CompiledAppExpressionI y_;
		private GoToCall(CompiledAppExpressionI x, CompiledAppExpressionI y) {
			super("goXY");
			x_ = x;
			y_ = y;
		}
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
			// x is evaluated before y, and both before the command is added, so if either
			// evaluation throws AlgorithmHaltedException no partial goXY command is emitted.
			BPItemI xValue = x_.calculateBlueprintValue(environment, callback);
			BPItemI yValue = y_.calculateBlueprintValue(environment, callback);
			// The command is added to the object returned by setAsGeneralAppTarget(NULL_MARK), the
			// same route every immediate command in this file takes.
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addGoToXY(xValue, yValue);
		}
	}


	/**
	 * Non-immediate counterpart of GoToCall: arguments evaluate in x, y, time order and the glide
	 * is added to the ExecuteBlueprintGeneralData itself instead of to a command set.
	 */
	private static final class GlideToCall extends StandardGSFunctions.SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI x_;
		private final CompiledAppExpressionI y_;
		private final CompiledAppExpressionI time_;
		private GlideToCall(CompiledAppExpressionI x, CompiledAppExpressionI y, CompiledAppExpressionI time) {
			super("glideTo");
			x_ = x;
			y_ = y;
			time_ = time;
		}
		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI xValue = x_.calculateBlueprintValue(data, algorithmCallback);
			BPItemI yValue = y_.calculateBlueprintValue(data, algorithmCallback);
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			data.addGlideToXY(xValue, yValue, timeValue);
		}
	}


	/**
	 * Keeps the destination as a SpriteAccessExpressionI rather than an evaluated value; at run
	 * time only time is evaluated, and the sprite expression builds the glide command into data
	 * itself.
	 */
	private static final class GlideToSpriteCall extends StandardGSFunctions.SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI time_;
		private final SpriteAccessExpressionI targetSpriteExpression_;
		private GlideToSpriteCall(SpriteAccessExpressionI targetSpriteExpression, CompiledAppExpressionI time) {
			super("glideToSprite");
			targetSpriteExpression_ = targetSpriteExpression;
			time_ = time;
		}
		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			targetSpriteExpression_.createGlideToCommand(timeValue, data);
		}
	}


	/**
	 * Only the duration is an argument; the destination is left to addGlideToRandom on the data.
	 */
	private static final class GlideToRandomCall extends StandardGSFunctions.SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI time_;
		private GlideToRandomCall(CompiledAppExpressionI time) {
			super("glideToRandom");
			time_ = time;
		}
		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			data.addGlideToRandom(timeValue);
		}
	}


	/**
	 * Same shape as GlideToRandomCall, with addGlideToMouse choosing the destination.
	 */
	private static final class GlideToMouseCall extends StandardGSFunctions.SimpleNonImmediateStatement implements AppExpressionI, CompiledAppStatementI {
		private final CompiledAppExpressionI time_;
		private GlideToMouseCall(CompiledAppExpressionI time) {
			super("glideToMouse");
			time_ = time;
		}
		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
			BPItemI timeValue = time_.calculateBlueprintValue(data, algorithmCallback);
			data.addGlideToMouse(timeValue);
		}
	}


	/**
	 * Base for every function in this class; queryExecutionSpace is final, so no subclass can
	 * report anything to the space user other than setIsApp.
	 */
	abstract static class AbstractAppGSFunction implements GSFunctionI{
		@Override
		public final void queryExecutionSpace(GSExecutionSpaceStateUser spaceUser) {
			spaceUser.setIsApp();
		}
	}

	/**
	 * Lets createSimpleTwoArgMaths share all argument handling while each caller chooses which
	 * expression object wraps the two converted arguments and the parse mark.
	 */
	private interface TwoArgMathHandlerI{
		AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark);
	}

	/**
	 * Emits the single command of a one-argument function from a value that SingleArgCall has
	 * already evaluated; being a single-method interface, it is implemented both by anonymous
	 * classes and by lambdas below.
	 */
	private interface SingleArgFunctionFactory{
		void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem);
	}


	/**
	 * Set functions name their argument value and change functions name it adjust; all of these
	 * return VOID_TYPE and emit one immediate command through the general app target.
	 */
	public static final GSFunctionI SET_PEN_FADE = new SingleArgAppGSFunction("setPenFade", "value", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenTransparency(valueItem);
		}
	});

	public static final GSFunctionI CHANGE_PEN_FADE = new SingleArgAppGSFunction("changePenFade", "adjust", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenTransparency(valueItem);
		}
	});

	public static final GSFunctionI SET_GHOST_VALUE = new SingleArgAppGSFunction("setGhost", "value", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetGhostEffect(valueItem);
		}
	});

	public static final GSFunctionI CHANGE_GHOST_VALUE = new SingleArgAppGSFunction("changeGhost", "adjust", StandardGTypes.VOID_TYPE, new SingleArgFunctionFactory() {
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI valueItem) {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangeGhostEffect(valueItem);
		}
	});


	/**
	 * Shared run-stage call for every SingleArgAppGSFunction: it evaluates value_ and passes the
	 * result together with the command set to the factory, so one class serves all the pen and
	 * ghost functions.
	 */
	private static final class SingleArgCall extends StandardGSFunctions.AbstractSimpleStatement implements AppExpressionI, CompiledAppStatementI{
		private final CompiledAppExpressionI value_;
		private final SingleArgFunctionFactory functionFactory_;
		private SingleArgCall(String functionName, CompiledAppExpressionI value, SingleArgFunctionFactory functionFactory) {
			super(functionName);
			value_ = value;
			functionFactory_ = functionFactory;
		}
		@Override
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, ExecuteBlueprintGeneralData environment, AlgorithmCallback callback) throws AlgorithmHaltedException {
			BPItemI valueItem = value_.calculateBlueprintValue(environment, callback);
			functionFactory_.executeToBlueprint(commandSet, valueItem);
		}
	}


	/**
	 * Generic one-argument function: the name, argument name, return type and command factory are
	 * all supplied by the constant that creates it.
	 */
	private static final class SingleArgAppGSFunction extends StandardGSFunctions.AbstractAppGSFunction {
		private final String functionName_;
		private final String argumentName_;
		private final StandardGSFunctions.SingleArgFunctionFactory functionFactory_;
		private final GTypeI returnType_;
		public SingleArgAppGSFunction(String functionName, String argumentName, GTypeI returnType, StandardGSFunctions.SingleArgFunctionFactory functionFactory) {
			functionName_ = functionName;
			argumentName_ = argumentName;
			returnType_ = returnType;
			functionFactory_ = functionFactory;
		}
		@Override
		public String getFunctionName() {
			return functionName_;
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			// The outer try catches a ParsingException thrown outside the inner conversion, such
			// as one from requestScratchArgument, and reports it on functionError for the whole
			// call.
			try {
				// The only argument sits at position 0 under argumentName_; when the request
				// returns null, nothing is set on the target.
				FunctionArgumentValueAccessI.AppAccess value = arguments.requestScratchArgument(argumentName_, 0, environment);
				if (value != null) {
					CompiledAppExpressionI valueFinal = null;
					try{
						// A conversion failure is recorded on the argument's own error output
						// rather than on functionError; valueFinal then stays null and no call is
						// set.
						valueFinal = value.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(value.getError());}
					if (valueFinal != null)
						target.setAppSpace(new StandardGSFunctions.SingleArgCall(functionName_, valueFinal, functionFactory_), returnType_, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	}


	/**
	 * Each lambda forwards the evaluated argument to one command builder on the general app
	 * target; change variants use adjust as the argument name and set variants use value.
	 */
	public static final GSFunctionI CHANGE_PEN_SATURATION = new SingleArgAppGSFunction("changePenSaturation", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenSaturation(argumentValue));
	public static final GSFunctionI SET_PEN_SATURATION = new SingleArgAppGSFunction("setPenSaturation", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenSaturationTo(argumentValue));

	public static final GSFunctionI CHANGE_PEN_SHADE = new SingleArgAppGSFunction("changePenShade", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenShade(argumentValue));
	public static final GSFunctionI SET_PEN_SHADE = new SingleArgAppGSFunction("setPenShade", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenShade(argumentValue));

	public static final GSFunctionI SET_PEN_COLOUR = new SingleArgAppGSFunction("setPenColor", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenColour(argumentValue));

	public static final GSFunctionI CHANGE_PEN_HUE_S2 = new SingleArgAppGSFunction("changePenHueS2", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHueS2(argumentValue));

	public static final GSFunctionI SET_PEN_HUE = new SingleArgAppGSFunction("setPenHue", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueTo(argumentValue));
	public static final GSFunctionI SET_PEN_HUE_S2 = new SingleArgAppGSFunction("setPenHueS2", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueToS2(argumentValue));

	public static final GSFunctionI CHANGE_PEN_HUE = new SingleArgAppGSFunction("changePenHue", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHue(argumentValue));




	/**
	 * Builds a two-argument maths function whose result type is always DOUBLE_TYPE; the function
	 * name, the argument names and the expression object come from the caller, and the anonymous
	 * class captures these parameters.
	 */
	private static final GSFunctionI createSimpleTwoArgMaths(String functionName, String firstArgName, String secondArgName, TwoArgMathHandlerI handler){
		return new AbstractAppGSFunction() {
			@Override
			public String getFunctionName() {
				return functionName;
			}

			@Override
			public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
				try {
					// Both arguments are requested before the null check, so the second request
					// still runs when the first returns null.
					FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument(firstArgName, 0, environment);
					FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument(secondArgName, 1, environment);
					if (x != null && y != null) {
						CompiledAppExpressionI xFinal = null;
						CompiledAppExpressionI yFinal = null;
						// Each conversion has its own try. For example, if the first fails and the
						// second succeeds, the first error goes to x's output, yFinal is still
						// built, xFinal stays null, and no expression is set.
						try{
							xFinal = x.getResult().createAppExpressionFinal();
						}catch (ParsingException e) {e.updateError(x.getError());}
						try{
							yFinal = y.getResult().createAppExpressionFinal();
						}catch (ParsingException e) {e.updateError(y.getError());}
						// A fresh parse mark from functionError is passed to the handler along
						// with both converted arguments.
						if (xFinal != null && yFinal != null)
							target.setAppSpace(handler.createExpression(xFinal, yFinal, functionError.createParseMark()), StandardGTypes.DOUBLE_TYPE, functionError);
					}
				}catch (ParsingException e) {e.updateError(functionError);}
			}
		};
	}


	/**
	 * Both maths functions use the argument names first and second at positions 0 and 1; ATAN2
	 * wraps them in an ATan2Call and POWER in a PowerCall.
	 */
	public static final GSFunctionI ATAN2 = createSimpleTwoArgMaths("atan2", "first", "second", new TwoArgMathHandlerI() {
		@Override
		public AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark) {
			return new ATan2Call(first, second, parseMark);
		}
	});

	public static final GSFunctionI POWER = createSimpleTwoArgMaths("pow", "first", "second", new TwoArgMathHandlerI() {
		@Override
		public AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark) {
			return new PowerCall(first, second, parseMark);
		}
	});


	/**
	 * Requests x at position 0 and y at 1, then follows the same convert-each-then-check pattern
	 * as the maths functions, but yields a GoToCall of VOID_TYPE.
	 */
	public static final GSFunctionI GO_TO = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "goXY";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument("x", 0, environment);
				FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument("y", 1, environment);
				if (x != null && y != null) {
					CompiledAppExpressionI xFinal = null;
					CompiledAppExpressionI yFinal = null;
					try{
						xFinal = x.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(x.getError());}
					try{
						yFinal = y.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(y.getError());}
					if (xFinal != null && yFinal != null)
						target.setAppSpace(new StandardGSFunctions.GoToCall(xFinal, yFinal), StandardGTypes.VOID_TYPE, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};


	/**
	 * Same pattern with a third argument, time, at position 2; all three must convert before a
	 * GlideToCall is set.
	 */
	public static final GSFunctionI GLIDE_TO_X_Y = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "glideTo";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess x = arguments.requestScratchArgument("x", 0, environment);
				FunctionArgumentValueAccessI.AppAccess y = arguments.requestScratchArgument("y", 1, environment);
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 2, environment);
				if (x != null && y != null && time != null) {
					CompiledAppExpressionI xFinal = null;
					CompiledAppExpressionI yFinal = null;
					CompiledAppExpressionI timeFinal = null;
					try{
						xFinal = x.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(x.getError());}
					try{
						yFinal = y.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(y.getError());}
					try{
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					if (xFinal != null && yFinal != null && timeFinal != null)
						target.setAppSpace(new StandardGSFunctions.GlideToCall(xFinal, yFinal, timeFinal), StandardGTypes.VOID_TYPE, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};


	public static final GSFunctionI GLIDE_TO_SPRITE = new AbstractAppGSFunction() {
		@Override
		public String getFunctionName() {
			return "glideToSprite";
		}
		@Override
		public void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				// The sprite is requested as a macro argument through requestMacroArgumentQuiet,
				// with true and functionError passed along, rather than as a scratch argument;
				// time is a scratch argument at position 1.
				FunctionArgumentValueAccessI.MacroAccess sprite = arguments.requestMacroArgumentQuiet("sprite", 0, true, functionError, environment);
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 1, environment);
				if (sprite != null && time != null) {
					CompiledAppExpressionI timeFinal = null;
					// time is converted first and on its own, so its error is recorded even when
					// the sprite conversion below fails.
					try{
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					try {
						// The sprite result becomes a SpriteAccessExpressionI marked at the sprite
						// argument's position; a ParsingException here is reported on the sprite's
						// error output, and no call is set.
						SpriteAccessExpressionI spriteExpression = sprite.getResult().convertToSpriteAccessExpression(sprite.getError().createParseMark());
						if (timeFinal != null)
							target.setAppSpace(new StandardGSFunctions.GlideToSpriteCall(spriteExpression, timeFinal), StandardGTypes.VOID_TYPE, functionError);
					}catch(ParsingException e){
						e.updateError(sprite.getError());
					}
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}
	};

	/**
	 * Template for glides whose only argument is time at position 0: the final buildUsage does the
	 * request and conversion, then passes the converted time to finish, which each subclass
	 * implements to pick the call object.
	 */
	private static abstract class AbstractSimpleGlideTo extends AbstractAppGSFunction implements GSFunctionI {

		@Override
		public final void buildUsage(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				FunctionArgumentValueAccessI.AppAccess time = arguments.requestScratchArgument("time", 0, environment);
				if (time != null) {
					CompiledAppExpressionI timeFinal = null;
					try{
						timeFinal = time.getResult().createAppExpressionFinal();
					}catch (ParsingException e) {e.updateError(time.getError());}
					if (timeFinal != null)
						finish(timeFinal, target, functionError);
				}
			}catch (ParsingException e) {e.updateError(functionError);}
		}

		/**
		 * Called only with a non-null timeFinal; it must set the target itself, because buildUsage
		 * does nothing after it returns.
		 */
		abstract void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError);

	}



	/**
	 * Supplies only the function name and the call object that finish passes to setAppSpace;
	 * GLIDE_TO_MOUSE below differs only in these two.
	 */
	public static final GSFunctionI GLIDE_TO_RANDOM = new AbstractSimpleGlideTo() {

		@Override
		public String getFunctionName() {
			return "glideToRandom";
		}
		@Override
		void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError) {
			target.setAppSpace(new StandardGSFunctions.GlideToRandomCall(timeFinal), StandardGTypes.VOID_TYPE, functionError);
		}
	};


	public static final GSFunctionI GLIDE_TO_MOUSE = new AbstractSimpleGlideTo() {
		@Override
		public String getFunctionName() {
			return "glideToMouse";
		}
		@Override
		void finish(CompiledAppExpressionI timeFinal, ExpressionTargetI target, ErrorOutput functionError) {
			target.setAppSpace(new StandardGSFunctions.GlideToMouseCall(timeFinal), StandardGTypes.VOID_TYPE, functionError);
		}
	};

}
