/*
 * Defines the script language's built-in functions as shared GSFunctionI constants, collects them
 * into two arrays, and indexes the larger array by name. Most constants come from small factories
 * or from SingleArgAppGSFunction wrappers whose lambdas write one command into a blueprint command
 * set for the compiled argument. A static block turns NORMAL_FUNCTIONS into NORMAL_FUNCTIONS_MAP
 * and then adds shorthand aliases, while buildC64FunctionMap builds a new map on every call. All
 * of this runs during class initialization in textual order, so each constant must be assigned
 * before the arrays and the map read it.
 */
package org.syrabex.glitter.script.library;

import java.util.HashMap;
import org.syrabex.glitter.blueprint.BPImmediateCommandSetTargetI;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.gscript.GSFunctionI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.solar.language.CompileObjectMark;

/**
 * This defines the standard library for the
 * 'server script' language.
 */
public class StandardGSFunctions {

	/**
	 * SAY and THINK come from one factory; only the boolean flag differs, and it is true for
	 * THINK.
	 */
	public static final GSFunctionI SAY = createSayThink(false);
	public static final GSFunctionI THINK = createSayThink(true);

	/**
	 * Both print functions share AbstractPrintBase and differ only in what isCommandLinePrint
	 * returns, which is false here and true for LPRINT_SCRATCH.
	 */
	public static final GSFunctionI PRINT_SCRATCH =  new AbstractPrintBase() {
		protected boolean isCommandLinePrint() {
			return false;
		}
	};
	public static final GSFunctionI LPRINT_SCRATCH =  new AbstractPrintBase() {
		protected boolean isCommandLinePrint() {
			return true;
		}
	};
	
	/**
	 * Each pen lambda gets the command set and the compiled argument. It first switches the set to
	 * the general app target, then appends one pen command. NULL_MARK is passed instead of a
	 * source position, so no script location is attached to that call.
	 */
	public static final GSFunctionI CHANGE_PEN_SATURATION = new SingleArgAppGSFunction(
		"changePenSaturation", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenSaturation(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_SATURATION = new SingleArgAppGSFunction(
		"setPenSaturation", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenSaturationTo(argumentValue);
			}
	);
	
	public static final GSFunctionI CHANGE_PEN_SHADE = new SingleArgAppGSFunction(
		"changePenShade", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenShade(argumentValue);
			}
	);
	
	public static final GSFunctionI SET_PEN_SHADE = new SingleArgAppGSFunction(
		"setPenShade", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
					commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenShade(argumentValue);
			}
	);
	
	public static final GSFunctionI SET_PEN_COLOUR = new SingleArgAppGSFunction(
		"setPenColor", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
				commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenColour(argumentValue);
		}
	);
	
	/**
	 * The S2 hue variants go through separate command-set methods (addChangePenHueS2,
	 * addSetPenHueToS2) from the plain hue ones, so the two families can be changed independently.
	 */
	public static final GSFunctionI CHANGE_PEN_HUE_S2 = new SingleArgAppGSFunction(
		"changePenHueS2", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHueS2(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_HUE = new SingleArgAppGSFunction(
		"setPenHue", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueTo(argumentValue);
		}
	);
	
	public static final GSFunctionI SET_PEN_HUE_S2 = new SingleArgAppGSFunction(
		"setPenHueS2", "value", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
			commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetPenHueToS2(argumentValue);
		}
	);
	
	public static final GSFunctionI CHANGE_PEN_HUE = new SingleArgAppGSFunction(
		"changePenHue", "adjust", StandardGTypes.VOID_TYPE, (commandSet, argumentValue) -> {
				commandSet.setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addChangePenHue(argumentValue);
		}
	);
	
	/**
	 * The casts fix each constructor reference to TwoArgMathHandlerI. Each call then builds a new
	 * ATan2Call or PowerCall from the two compiled arguments and the parse mark.
	 */
	public static final GSFunctionI
		ATAN2 = createSimpleTwoArgMaths("atan2", "first", "second", (TwoArgMathHandlerI)ATan2Call::new),
		POWER = createSimpleTwoArgMaths("pow", "first", "second", (TwoArgMathHandlerI)PowerCall::new);
	
	/**
	 * Both key tests use the same factory and differ in result type: KEY_PRESSED is boolean and
	 * SCRATCH_KEY_PRESSED uses the dynamic Scratch type.
	 */
	public static final GSFunctionI
		KEY_PRESSED = createKeyPressed("keyPressed", StandardGTypes.BOOLEAN_TYPE),
		SCRATCH_KEY_PRESSED = createKeyPressed("sKeyPressed", StandardGTypes.SCRATCH_DYNAMIC);
	
	/**
	 * These two sound constants are private, so scripts reach them only through the arrays and the
	 * map below. They differ only in the flag passed to addPlaySound, which is true here and false
	 * for PLAY_SOUND.
	 */
	private static final GSFunctionI PLAY_SOUND_AND_WAIT = new SingleArgAppGSFunction(
		"playSoundUntilDone", "sound", StandardGTypes.STRING_TYPE, (commandSet, argument) -> {
			commandSet.addPlaySound(argument, true);
	});
	
	private static final GSFunctionI PLAY_SOUND = new SingleArgAppGSFunction(
		"playSound", "sound", StandardGTypes.STRING_TYPE, (commandSet, argument) -> {
			commandSet.addPlaySound(argument, false);		
	});
	
	/**
	 * The short lambda names (s, e) stand for the same command set and compiled argument as in the
	 * pen functions.
	 */
	public static final GSFunctionI STRING_LENGTH = new SingleArgAppGSFunction(
		"strLength", "string", StandardGTypes.INTEGER_TYPE, (s, e) -> s.addStrLength(e));
	
	/**
	 * The DummyFunction entries register the names given to them, so those calls resolve during
	 * lookup. The array holds references, not copies, so the same instances also appear in
	 * C64_FUNCTIONS and in the map. Static fields initialize in textual order, so every constant
	 * listed must already be assigned when this array is built.
	 */
	public static final GSFunctionI[] NORMAL_FUNCTIONS = {
		new DummyFunction("changePitch"),
		new DummyFunction("setPitch"),
		new DummyFunction("clearSoundsEffects"),
		new DummyFunction("setVolume"),
		new DummyFunction("changeVolume"),
		new DummyFunction("stopSounds"),
		PLAY_SOUND_AND_WAIT,
		PLAY_SOUND,
		GET_VOLUME,
		SAY,
		THINK,
		ASK,
		MOVE_FORWARD,
		TURN_LEFT,
		TURN_RIGHT,
		GO_TO,
		SET_HEADING,
		SET_SIZE,
		GET_SIZE,
		CHANGE_SIZE,
		SET_COSTUME,
		SET_BACKDROP,
		SET_PEN_BRIGHTNESS,
		SET_PEN_SATURATION,
		CHANGE_PEN_SATURATION,
		CHANGE_PEN_BRIGHTNESS,
		SET_PEN_FADE,
		CHANGE_PEN_FADE,
		CONNECT,
		HOST,
		GET_CURRENT_DATE,
		GET_CURRENT_DAY,
		GET_CURRENT_SECOND,
		GET_CURRENT_MINUTE,
		GET_CURRENT_HOUR,
		GET_CURRENT_MONTH,
		GET_CURRENT_YEAR,
		STRING_LENGTH,
		SCRATCH_STRING_CHAR_AT,
		SET_PEN_SIZE,
		SET_PEN_COLOUR,
		SET_PEN_HUE,
		SET_PEN_SHADE,
		SET_PEN_HUE_S2,
		CHANGE_PEN_SIZE,
		CHANGE_PEN_HUE,
		CHANGE_PEN_SHADE,
		CHANGE_PEN_HUE_S2,
		POINT_TO_SPRITE,
		GO_TO_SPRITE,
		CLONE_SELF,
		SET_GHOST_VALUE,
		CHANGE_GHOST_VALUE,
		WAIT_TIME,
		CHECK_EDGE_BOUNCE,
		HIDE,
		SHOW,
		RESET_TIMER,
		STOP_ALL_SCRIPTS,
		STOP_OBJECT_SCRIPTS,
		STOP_OTHER_SCRIPTS,
		STOP_THIS_SCRIPT,
		NEXT_COSTUME,
		NEXT_BACKGROUND,
		SCRATCH_KEY_PRESSED,
		KEY_PRESSED,
		IS_MOUSE_PRESSED,
		SET_PEN_DOWN,
		SET_PEN_UP,
		CLEAR_GRAPHICS,
		IS_SHOWN,
		DISPLAY_UPDATE,
		TOUCHING_MOUSE,
		TOUCHING_EDGE,
		DISTANCE_TO_MOUSE,
		DISTANCE_TO_SPRITE,
		TOUCHING_SPRITE,
		TOUCHING_COLOUR,
		COLOUR_TOUCHING_COLOUR,
		TOUCHING_POINT,
		GO_TO_RANDOM,
		GO_TO_MOUSE,
		POINT_TO_MOUSE,
		GLIDE_TO_X_Y,
		GLIDE_TO_RANDOM,
		GLIDE_TO_MOUSE,
		GLIDE_TO_SPRITE,
		FIND_SPRITE,
		GET_USER_NAME,
		JOIN_FUNCTION,
		IS_CLONE,
		IS_SERVER,
		IS_CLIENT,
		ATAN2,
		POWER,
		new ComputeFunction(ComputeFunctionType.ABS),
		new ComputeFunction(ComputeFunctionType.ACOS),
		new ComputeFunction(ComputeFunctionType.ASIN),
		new ComputeFunction(ComputeFunctionType.ATAN),
		new IntComputeFunction(IntComputeFunctionType.CEILING),
		new IntComputeFunction(IntComputeFunctionType.ROUND),
		new ComputeFunction(ComputeFunctionType.COS),
		new IntComputeFunction(IntComputeFunctionType.FLOOR),
		new ComputeFunction(ComputeFunctionType.LOG_10),
		new ComputeFunction(ComputeFunctionType.NATURAL_LOG),
		new ComputeFunction(ComputeFunctionType.SIN),
		new ComputeFunction(ComputeFunctionType.SQUARE_ROOT),
		new ComputeFunction(ComputeFunctionType.TAN),
		new ComputeFunction(ComputeFunctionType.TEN_POWER),
		new ComputeFunction(ComputeFunctionType.E_POWER),
		RANDOM_INT,
		RANDOM_FLOAT,
		SET_NO_ROTATE,
		SET_NORMAL_ROTATE,
		SET_LEFT_RIGHT_ROTATE,
		STAMP_COSTUME,
		TO_FRONT,
		TO_BACK,
		DUMP_ALL_VARS,
		DUMP_STAGE_VARS,
		DUMP_MY_VARS,
		STEP_FORWARD,
		STEP_BACKWARD,
		C64_POKE_FUNCTION,
		C64_HALT_FUNCTION,
		C64_PEEK_FUNCTION,
		C64_STOP_LOGGING_FUNCTION,
		C64_START_LOGGING_FUNCTION,
		C64_DEBUG_PRINT_FUNCTION,
		C64_JOY_UP_FUNCTION,
		C64_JOY_DOWN_FUNCTION,
		C64_JOY_LEFT_FUNCTION,
		C64_JOY_RIGHT_FUNCTION,
		C64_JOY_FIRE_FUNCTION,
		WAIT_UNTIL,
		PRINT_SCRATCH,
		LPRINT_SCRATCH,
		DEBUG
	};
	
	/**
	 * A smaller list that reuses many of the same constants. The ComputeFunction and
	 * IntComputeFunction entries are new objects, separate from the matching entries in
	 * NORMAL_FUNCTIONS.
	 */
	public static final GSFunctionI[] C64_FUNCTIONS = {
		STRING_LENGTH,
		SCRATCH_STRING_CHAR_AT,
		WAIT_TIME,
		CHECK_EDGE_BOUNCE,
		HIDE,
		SHOW,
		RESET_TIMER,
		STOP_ALL_SCRIPTS,
		STOP_OBJECT_SCRIPTS,
		STOP_OTHER_SCRIPTS,
		STOP_THIS_SCRIPT,
		NEXT_COSTUME,
		NEXT_BACKGROUND,
		SCRATCH_KEY_PRESSED,
		KEY_PRESSED,
		IS_MOUSE_PRESSED,
		SET_PEN_DOWN,
		SET_PEN_UP,
		CLEAR_GRAPHICS,
		IS_SHOWN,
		DISPLAY_UPDATE,
		TOUCHING_MOUSE,
		TOUCHING_EDGE,
		DISTANCE_TO_MOUSE,
		DISTANCE_TO_SPRITE,
		TOUCHING_SPRITE,
		TOUCHING_COLOUR,
		COLOUR_TOUCHING_COLOUR,
		TOUCHING_POINT,
		GO_TO_RANDOM,
		GO_TO_MOUSE,
		POINT_TO_MOUSE,
		GLIDE_TO_X_Y,
		GLIDE_TO_RANDOM,
		GLIDE_TO_MOUSE,
		GLIDE_TO_SPRITE,
		GET_USER_NAME,
		JOIN_FUNCTION,
		IS_CLONE,
		IS_SERVER,
		IS_CLIENT,
		new ComputeFunction(ComputeFunctionType.ABS),
		new ComputeFunction(ComputeFunctionType.ACOS),
		new ComputeFunction(ComputeFunctionType.ASIN),
		new ComputeFunction(ComputeFunctionType.ATAN),
		new IntComputeFunction(IntComputeFunctionType.CEILING),
		new IntComputeFunction(IntComputeFunctionType.ROUND),
		new ComputeFunction(ComputeFunctionType.COS),
		new IntComputeFunction(IntComputeFunctionType.FLOOR),
		new ComputeFunction(ComputeFunctionType.LOG_10),
		new ComputeFunction(ComputeFunctionType.NATURAL_LOG),
		new ComputeFunction(ComputeFunctionType.SIN),
		new ComputeFunction(ComputeFunctionType.SQUARE_ROOT),
		new ComputeFunction(ComputeFunctionType.TAN),
		new ComputeFunction(ComputeFunctionType.TEN_POWER),
		new ComputeFunction(ComputeFunctionType.E_POWER),
		RANDOM_INT,
		RANDOM_FLOAT,
		SET_NO_ROTATE,
		SET_NORMAL_ROTATE,
		SET_LEFT_RIGHT_ROTATE,
		STAMP_COSTUME,
		TO_FRONT,
		TO_BACK,
		STEP_FORWARD,
		STEP_BACKWARD,
		C64_POKE_FUNCTION,
		C64_HALT_FUNCTION,
		C64_PEEK_FUNCTION,
		C64_STOP_LOGGING_FUNCTION,
		C64_START_LOGGING_FUNCTION,
		C64_DEBUG_PRINT_FUNCTION,
		WAIT_UNTIL,
		PRINT_SCRATCH,
		LPRINT_SCRATCH,
		DEBUG
	};
	
	/**
	 * Filled once during class initialization. It is a plain HashMap with no synchronization, so
	 * it is only safe to read concurrently if nothing writes to it after initialization.
	 */
	public static final HashMap<String, GSFunctionI> NORMAL_FUNCTIONS_MAP = new HashMap<>();
	static {
		// The loop runs from last to first, so when two entries share a name, the one earlier in
		// the array is put last and wins. For example, if index 3 and index 40 both used "move",
		// the entry at index 3 would stay in the map.
		for(int i= NORMAL_FUNCTIONS.length-1; i >= 0; i--) {
			final GSFunctionI f = NORMAL_FUNCTIONS[i];
			NORMAL_FUNCTIONS_MAP.put(f.getFunctionName(), f);
		}
		// Aliases are put after the loop, so an alias replaces any array function that has the
		// same name. Several aliases can map to one instance; "fd" and "move" both return
		// MOVE_FORWARD.
		NORMAL_FUNCTIONS_MAP.put("fd", MOVE_FORWARD);
		NORMAL_FUNCTIONS_MAP.put("move", MOVE_FORWARD);
		
		NORMAL_FUNCTIONS_MAP.put("moveTo", GO_TO);
		
		NORMAL_FUNCTIONS_MAP.put("tl", TURN_LEFT);
		NORMAL_FUNCTIONS_MAP.put("left", TURN_LEFT);
		
		NORMAL_FUNCTIONS_MAP.put("tr", TURN_RIGHT);
		NORMAL_FUNCTIONS_MAP.put("right", TURN_RIGHT);
		
		NORMAL_FUNCTIONS_MAP.put("setDirection", SET_HEADING);
		
		NORMAL_FUNCTIONS_MAP.put("clone", CLONE_SELF);
		
		NORMAL_FUNCTIONS_MAP.put("lowerLayer", STEP_BACKWARD);
		NORMAL_FUNCTIONS_MAP.put("raiseLayer", STEP_FORWARD);
	}
	
	/**
	 * Builds a map from function name to function for the functions
	 * in NORMAL_FUNCTIONS
	 */
	public static final HashMap<String, GSFunctionI> buildC64FunctionMap() {
		// A new map is built on every call, so a caller may add to or remove from it without
		// touching NORMAL_FUNCTIONS_MAP.
		final HashMap<String, GSFunctionI> result = new HashMap<>();
		// Same reverse order as the static block, so on duplicate names the earlier array entry
		// wins here too. No aliases are added, so "fd", "tl" and similar shorthands are not in the
		// returned map.
		for(int i= NORMAL_FUNCTIONS.length-1; i >= 0; i--) {
			final GSFunctionI f = NORMAL_FUNCTIONS[i];
			result.put(f.getFunctionName(), f);
		}		
		return result;
	}
	
	/**
	 * Creates the expression for a two-argument maths call from both compiled operands and the
	 * parse mark of the call.
	 */
	private static interface TwoArgMathHandlerI {
		public AppExpressionI createExpression(CompiledAppExpressionI first, CompiledAppExpressionI second, CompileObjectMark parseMark);
	}
	
	/**
	 * Matches the lambdas passed to SingleArgAppGSFunction: they receive the blueprint command set
	 * and the argument item and append commands to the set rather than returning a value.
	 */
	private static interface SingleArgFunctionFactory {
		public void executeToBlueprint(BPImmediateCommandSetTargetI commandSet, BPItemI argument);
	}

	/**
	 * Takes an item and returns the item to use as the result.
	 */
	private static interface GetViaSpriteNameHandler {
		public BPItemI foormResult(BPItemI originalValue);
	}
}
