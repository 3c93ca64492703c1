/*
 * Exposes a single script object whose instance methods turn network calls into commands at
 * compile time. useAsInstanceMethodAccess matches the method name, compiles any arguments with a
 * type check to int or string, and installs a statement function on the call target together with
 * its result type. When such a function runs, it appends one network command to the current
 * immediate command set. Commands with no arguments share static function objects, while commands
 * with arguments are built per call by factory methods that capture the compiled argument. The two
 * read-only instance variables passed to the superclass both read the found-host count.
 */
package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.library.StandardGSFunctions;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

public final class NetVariable extends AbstractSystemAccessVariable implements AppExpressionI, GeneralVariableI, GeneralExpressionI {
	/**
	 * Both names form their expression from the same GetFoundHostCountCall instance, so
	 * "foundHostCount" and "hostCount" yield the same int value. This array must be initialised
	 * before INSTANCE, because the constructor hands it to the superclass.
	 */
	private static final InstanceVariableI[] NET_VARIABLES = new InstanceVariableI[]
	{
		new ReadOnlyVariable("foundHostCount", StandardGSFunctions.GetFoundHostCountCall.INSTANCE, StandardGTypes.INT_TYPE),
		new ReadOnlyVariable("hostCount", StandardGSFunctions.GetFoundHostCountCall.INSTANCE, StandardGTypes.INT_TYPE)
	};

	/**
	 * Private, so INSTANCE is the only object of this class.
	 */
	private NetVariable() {
		super(NET_VARIABLES, StandardGTypes.NET_TYPE);
	}

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
		// Returns the null access for every name, whatever variableName is.
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	/**
	 * Resolves a method call by exact, case-sensitive name. Every branch except foundHostCount
	 * gives the void type. An unknown name throws instead of reporting through functionError.
	 */
	@Override
	public void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget, String functionName, FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable, GTypeI expressionResultType, GSExecutionEnvironmentI environment) throws ParsingException {
		if (functionName.equals("startAdvertising")) {
			// The IfAvailable request returns null when no "port" argument is given at position 0.
			// In that case the shared default function, which carries no port, is used.
			FunctionArgumentValueAccessI.AppAccess portVariableOrNull = arguments.requestScratchArgumentIfAvailable("port", 0, environment);
			if (portVariableOrNull == null) {
				methodCallTarget.setAppSpace(START_ADVERTISE_DEFUALT_FUNCTION, StandardGTypes.VOID_TYPE, functionError);
			} else {
				// The port expression is compiled and checked or corrected to int before being
				// captured by a new function built for this call.
				CompiledAppExpressionI compiledPort = portVariableOrNull.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
				methodCallTarget.setAppSpace(createStartAdvertiseFunction(compiledPort), StandardGTypes.VOID_TYPE, functionError);
			}
		} else if (functionName.equals("stopAdvertising")) {
			// The stop and clear commands take no arguments, and checkNoArguments reports any
			// extra ones through functionError.
			arguments.checkNoArguments(functionError);
			methodCallTarget.setAppSpace(STOP_ADVERTISE_FUNCTION, StandardGTypes.VOID_TYPE, functionError);
		} else if (functionName.equals("startDiscover")) {
			FunctionArgumentValueAccessI.AppAccess portVariableOrNull = arguments.requestScratchArgumentIfAvailable("port", 0, environment);
			if (portVariableOrNull == null) {
				methodCallTarget.setAppSpace(START_DISCOVER_DEFAULT_FUNCTION, StandardGTypes.VOID_TYPE, functionError);
			} else {
				CompiledAppExpressionI compiledPort = portVariableOrNull.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
				methodCallTarget.setAppSpace(createStartDiscoverFunction(compiledPort), StandardGTypes.VOID_TYPE, functionError);
			}
		} else if (functionName.equals("stopDiscover")) {
			arguments.checkNoArguments(functionError);
			methodCallTarget.setAppSpace(STOP_DISCOVER_FUNCTION, StandardGTypes.VOID_TYPE, functionError);
		} else if (functionName.equals("clearFoundHosts")) {
			arguments.checkNoArguments(functionError);
			methodCallTarget.setAppSpace(CLEAR_FOUND_HOST_FUNCTION, StandardGTypes.VOID_TYPE, functionError);
		} else if (functionName.equals("setNetID")) {
			// Here the id argument is requested without the IfAvailable variant, so setNetID has
			// no default form, and the value is compiled as a string.
			FunctionArgumentValueAccessI.AppAccess netIDValue = arguments.requestScratchArgument("id", 0, environment);
			CompiledAppExpressionI compiledNetID = netIDValue.getCompiledCheckTypeAndCorrect(StandardGTypes.STRING_TYPE, environment);
			methodCallTarget.setAppSpace(createSetNetIDFunction(compiledNetID), StandardGTypes.VOID_TYPE, functionError);
		} else if (functionName.equals("foundHostCount")) {
			// The same call object as the read-only variables, given the int type, so the call
			// yields a value rather than acting as a statement.
			methodCallTarget.setAppSpace(StandardGSFunctions.GetFoundHostCountCall.INSTANCE, StandardGTypes.INT_TYPE, functionError);
		} else if (functionName.equals("join")) {
			FunctionArgumentValueAccessI.AppAccess hostIndexValue = arguments.requestScratchArgument("index", 0, environment);
			CompiledAppExpressionI compiledHostIndex = hostIndexValue.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
			methodCallTarget.setAppSpace(createJoinFoundHostFunction(compiledHostIndex), StandardGTypes.VOID_TYPE, functionError);
		} else if (functionName.equals("host")) {
			// host reads port at position 0 and maxConnections at position 1. Both are requested
			// first, then both are compiled to int and captured in a new HostCall.
			FunctionArgumentValueAccessI.AppAccess portValue = arguments.requestScratchArgument("port", 0, environment);
			FunctionArgumentValueAccessI.AppAccess maxConnectionsValue = arguments.requestScratchArgument("maxConnections", 1, environment);
			CompiledAppExpressionI compiledPort = portValue.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
			CompiledAppExpressionI compiledMaxConnections = maxConnectionsValue.getCompiledCheckTypeAndCorrect(StandardGTypes.INT_TYPE, environment);
			methodCallTarget.setAppSpace(new StandardGSFunctions.HostCall(compiledPort, compiledMaxConnections), StandardGTypes.VOID_TYPE, functionError);
		} else {
			throw GlitterCompileErrors.createInstanceMethodNotFound(functionName);
		}
	}

	/**
	 * The captured port expression is evaluated each time the function runs, not when it is
	 * created. Its blueprint value then goes to addStartAdvertise on the command set, which is
	 * first targeted as a general app target with the null mark.
	 */
	private static final SimpleInstanceStatementFunction createStartAdvertiseFunction(CompiledAppExpressionI compiledPort) {
		return new SimpleInstanceStatementFunction((data, algorithmCallback) -> {
			BPItemI advertPortValue = compiledPort.calculateBlueprintValue(data, algorithmCallback);
			data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStartAdvertise(advertPortValue);
		});
	}

	/**
	 * Same pattern as the advertise factory, but the port value goes to addStartHostDiscover.
	 */
	private static final SimpleInstanceStatementFunction createStartDiscoverFunction(CompiledAppExpressionI compiledPort) {
		return new SimpleInstanceStatementFunction((data, algorithmCallback) -> {
			BPItemI discoverPortValue = compiledPort.calculateBlueprintValue(data, algorithmCallback);
			data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStartHostDiscover(discoverPortValue);
		});
	}

	/**
	 * The net id is computed from the string expression when the function runs and is then passed
	 * to addSetNetID.
	 */
	private static final SimpleInstanceStatementFunction createSetNetIDFunction(CompiledAppExpressionI compiledNetID) {
		return new SimpleInstanceStatementFunction((data, algorithmCallback) -> {
			BPItemI netIDValue = compiledNetID.calculateBlueprintValue(data, algorithmCallback);
			data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addSetNetID(netIDValue);
		});
	}

	/**
	 * The host index is evaluated when the function runs. The int was checked at compile time, but
	 * no range is checked here before addJoinFoundHost.
	 */
	private static final SimpleInstanceStatementFunction createJoinFoundHostFunction(CompiledAppExpressionI compiledHostIndex) {
		return new SimpleInstanceStatementFunction((data, algorithmCallback) -> {
			BPItemI hostIndexValue = compiledHostIndex.calculateBlueprintValue(data, algorithmCallback);
			data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addJoinFoundHost(hostIndexValue);
		});
	}

	/**
	 * A fixed name, type and expression, with no way to assign. isMatchingName uses exact
	 * String.equals, and formExpression hands back the same operation object on every call.
	 */
	@SuppressWarnings("unused")
	private static final class ReadOnlyVariable implements InstanceVariableI {
		private final String variableName_;
		private final AppExpressionI operation_;
		private final GTypeI type_;
		public ReadOnlyVariable(String variableName, AppExpressionI operation, GTypeI type) {
			variableName_ = variableName;
			operation_ = operation;
			type_ = type;
		}
		@Override
		public GTypeI getType() {
			return type_;
		}
		@Override
		public boolean isMatchingName(String name) {
			return variableName_.equals(name);
		}
		@Override
		public AppExpressionI formExpression() {
			return operation_;
		}
	}

	/**
	 * These functions capture no state, so one instance each is shared by every call site. Their
	 * lambdas ignore the callback and only add a command with no arguments.
	 */
	private static final SimpleInstanceStatementFunction STOP_ADVERTISE_FUNCTION
		= new SimpleInstanceStatementFunction((data, callback) -> data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStopAdvertise());
	private static final SimpleInstanceStatementFunction START_DISCOVER_DEFAULT_FUNCTION
		= new SimpleInstanceStatementFunction((data, callback) -> data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStartHostDiscover());
	private static final SimpleInstanceStatementFunction STOP_DISCOVER_FUNCTION
		= new SimpleInstanceStatementFunction((data, callback) -> data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStopHostDiscover());
	private static final SimpleInstanceStatementFunction START_ADVERTISE_DEFUALT_FUNCTION
		= new SimpleInstanceStatementFunction((data, callback) -> data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addStartAdvertise());
	private static final SimpleInstanceStatementFunction CLEAR_FOUND_HOST_FUNCTION
		= new SimpleInstanceStatementFunction((data, callback) -> data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK).addClearFoundHosts());

	/**
	 * Declared after NET_VARIABLES. Static fields initialise in text order, so moving this line
	 * above that array would pass null to the superclass.
	 */
	public static final NetVariable INSTANCE = new NetVariable();

	/**
	 * Thread.dumpStack writes to standard error and returns normally, so the assignment is not
	 * rejected here.
	 */
	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {
		// Assignment is not expected here; print the call stack for diagnosis
		Thread.dumpStack();
	}
}
