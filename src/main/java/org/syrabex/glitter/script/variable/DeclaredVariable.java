package org.syrabex.glitter.script.variable;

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
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.OpAssignmentHandler;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A variable declared in a script ("int x;"). Its value has two homes: the compile-time store of
 * the runtime environment, used while the blueprint is made (macro space), and the runner's slot
 * (app space). A variable no script assigns stays a compile-time variable, and scripts read the
 * value it has when their blueprint is made. Once a script assigns it, it is an app variable:
 * scripts use the runner's slot, and only root level code, which runs while the blueprint is
 * made, still works on the compile-time value, its starting value.
 */
public abstract class DeclaredVariable implements GeneralVariableI {
	private final String name_;
	private final GTypeI type_;
	/**
	 * An assignment from another macro scope does not run in order with this scope's code, so it
	 * makes the variable an app variable.
	 */
	private final MacroExScopeMark declarationScope_;
	/**
	 * Settled before the build pass, by the inform calls of the resolution pass.
	 */
	private boolean isApp_ = false;

	protected DeclaredVariable(String name, GTypeI type, MacroExScopeMark declarationScope) {
		name_ = name;
		type_ = type;
		declarationScope_ = declarationScope;
	}

	protected final String getName() {
		return name_;
	}

	/**
	 * The live holder of the variable's compile-time value in the given runtime environment.
	 */
	protected abstract GRuntimeValue findCompileTimeValue(GRuntimeEnvironmentI environment);

	/**
	 * The blueprint read of the variable, from its own object or from another one.
	 */
	protected abstract BPItemI createGetItem(CompileObjectMark parseMark, boolean isFromOtherObject);

	/**
	 * The blueprint command that sets the variable of the running object.
	 */
	protected abstract void addSet(BPImmediateCommandSetTargetI commands, BPItemI value, CompileObjectMark parseMark);

	/**
	 * Whether another object's code may set the variable; then addSetFromOtherObject writes it.
	 */
	protected boolean isSetFromOtherObjectAllowed() {
		return false;
	}

	protected void addSetFromOtherObject(BPImmediateCommandSetTargetI commands, BPItemI value,
			CompileObjectMark parseMark) {
		throw new IllegalStateException("The variable " + name_ + " is set only by its own object");
	}

	/**
	 * Only a file variable can be reached from another object's code.
	 */
	protected boolean isUsedFromOtherObject(GSExecutionEnvironmentI environment) {
		return false;
	}

	/**
	 * Root level code runs while the blueprint is made, so it has only the compile-time value.
	 */
	private boolean isCompileTimeIn(GSExecutionEnvironmentI environment) {
		return !isApp_ || environment.isRootLevel();
	}

	/**
	 * A variable declared without a value holds its type's default until it is set.
	 */
	private GRuntimeValue getCompileTimeValue(GRuntimeEnvironmentI environment) {
		final GRuntimeValue value = findCompileTimeValue(environment);
		if(value.getKind() == GRuntimeValue.Kind.VOID) {
			type_.getDefaultValueRuntime().copyTo(value, value.getMark());
		}
		return value;
	}

	/**
	 * A whole-number variable drops the fraction of a value it is given, and a double variable
	 * keeps a whole number as a double, as the runner does with its slots.
	 */
	private void fitToType(GRuntimeValue value) {
		final boolean isDoubleVariable = (type_ == StandardGTypes.DOUBLE_TYPE);
		if(isDoubleVariable && (value.getKind() == GRuntimeValue.Kind.INT)) {
			value.setAsDouble(value.getIntValue(), value.getMark());
		} else if(!isDoubleVariable && type_.isStrictlyNumberType() && (value.getKind() == GRuntimeValue.Kind.DOUBLE)) {
			value.setAsInt((long)value.getDoubleValue(), value.getMark());
		}
	}

	// ---- GeneralVariableI

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
		return type_.getInstanceVariableSpaceAccess(variableName);
	}

	@Override
	public void informMethodCalledOn(String methodName, MacroExScopeMark myScope) {
	}

	@Override
	public void informBeingUsedAsAppVariableBeforeBuildPass() {
		isApp_ = true;
	}

	@Override
	public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope) {
		if(scope != declarationScope_) {
			isApp_ = true;
		}
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {
		isApp_ = true;
	}

	/**
	 * A compile-time variable fits either space, since its value can be handed to the app.
	 */
	@Override
	public void queryExSpace(GSExecutionSpaceStateUser user) {
		if(isApp_) {
			user.setIsApp();
		} else {
			user.setIsGeneral();
		}
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment) {
		final GeneralExpressionI access = createAccess(usageError.createParseMark(), environment);
		if(access instanceof MacroAccess) {
			target.setMacroSpace((MacroAccess)access, type_, usageError);
		} else {
			target.setAppSpace((AppAccess)access, type_, usageError);
		}
	}

	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException {
		return createAccess(usageError.createParseMark(), environment);
	}

	/**
	 * Another object's code reaches the variable only through the runner, which keeps the
	 * variable of each object.
	 */
	private GeneralExpressionI createAccess(CompileObjectMark parseMark, GSExecutionEnvironmentI environment) {
		if(isUsedFromOtherObject(environment)) {
			return new AppAccess(parseMark, true);
		}
		if(isCompileTimeIn(environment)) {
			return new MacroAccess(parseMark);
		}
		return new AppAccess(parseMark, false);
	}

	// ---- macro space

	/**
	 * The variable's compile-time value.
	 */
	private final class MacroAccess extends AbstractGeneralCompiledMacroExpression {
		private final CompileObjectMark parseMark_;

		private MacroAccess(CompileObjectMark parseMark) {
			parseMark_ = parseMark;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			getCompileTimeValue(environment).copyTo(target, parseMark_);
		}

		@Override
		public CompiledMacroStatementI convertToMacroStatement() throws ParsingException {
			throw GlitterCompileErrors.createVariableCannotBeAStatement(name_);
		}

		@Override
		public ExpressionTargetI useAsAssignmentTargetForMacro(ExpressionTargetI resultUser, boolean messy,
				GSExecutionEnvironmentI environment) {
			return new MacroAssignmentTarget(null, resultUser, messy, environment);
		}

		@Override
		public ExpressionTargetI useAsOpAssignmentTargetForMacro(OpAssignmentHandler handler,
				ExpressionTargetI resultUser, GSExecutionEnvironmentI environment) {
			return new MacroAssignmentTarget(handler, resultUser, false, environment);
		}

		@Override
		public void useAsInstanceMethodAccess(ExpressionTargetI target, String name,
				FunctionArgumentValueAccessI arguments, ErrorOutput usageError, boolean useMacroVersionIfAvailable,
				GTypeI expressionResultType, GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
			type_.useAsInstanceMethodApp(MacroExpressionI.createAppExpressionFinal(this, usageError), target, name,
					arguments, usageError, useMacroVersionIfAvailable, executionEnvironment);
		}
	}

	/**
	 * Takes the value of "x = value" or "x op= value", checked against the variable's type.
	 */
	private abstract class AssignmentTarget extends AbstractGeneralExpressionTarget {
		/**
		 * Null for a plain assignment.
		 */
		protected final OpAssignmentHandler handlerOrNull_;
		protected final ExpressionTargetI resultUser_;
		private final boolean isMessy_;
		private final GSExecutionEnvironmentI environment_;

		protected AssignmentTarget(OpAssignmentHandler handlerOrNull, ExpressionTargetI resultUser, boolean isMessy,
				GSExecutionEnvironmentI environment) {
			handlerOrNull_ = handlerOrNull;
			resultUser_ = resultUser;
			isMessy_ = isMessy;
			environment_ = environment;
		}

		protected void checkType(GTypeI type, ErrorTarget expressionError) {
			GlitterCompileErrors.checkInvalidTypes(type_, type, isMessy_, expressionError, environment_);
		}
	}

	/**
	 * The assignment target when x is a compile-time variable. The value must be known while
	 * compiling too.
	 */
	private final class MacroAssignmentTarget extends AssignmentTarget {
		private MacroAssignmentTarget(OpAssignmentHandler handlerOrNull, ExpressionTargetI resultUser, boolean isMessy,
				GSExecutionEnvironmentI environment) {
			super(handlerOrNull, resultUser, isMessy, environment);
		}

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
			checkType(type, expressionError);
			try {
				resultUser_.setMacroSpace(new MacroAssignment(handlerOrNull_, result.createMacroExpressionFinal(),
						expressionError.createParseMark()), StandardGTypes.VOID_TYPE, expressionError);
			} catch(ParsingException e) {
				e.updateError(expressionError);
			}
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
			GlitterCompileErrors.setExpressionRequiresMarcoSpace(expressionError);
		}
	}

	/**
	 * Sets the compile-time value, in whichever runtime environment the statement runs.
	 */
	private final class MacroAssignment extends AbstractGeneralExpression implements MacroExpressionI,
			CompiledMacroStatementI {
		private final OpAssignmentHandler handlerOrNull_;
		private final CompiledMacroExpressionI value_;
		private final CompileObjectMark parseMark_;

		private MacroAssignment(OpAssignmentHandler handlerOrNull, CompiledMacroExpressionI value,
				CompileObjectMark parseMark) {
			handlerOrNull_ = handlerOrNull;
			value_ = value;
			parseMark_ = parseMark;
		}

		@Override
		public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
			throw GlitterCompileErrors.createExpressionMustBeAStatement();
		}

		@Override
		public CompiledMacroStatementI convertToMacroStatement() {
			return this;
		}

		private void assign(GRuntimeEnvironmentI environment) {
			// Worked out into a holder of its own first, since the value may read the variable.
			final GRuntimeValue value = value_.calculateMacroValue(environment);
			final GRuntimeValue store;
			if(handlerOrNull_ == null) {
				store = findCompileTimeValue(environment);
				value.copyTo(store, parseMark_);
			} else {
				store = getCompileTimeValue(environment);
				handlerOrNull_.calculateMacroInto(store, value, parseMark_);
			}
			fitToType(store);
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback) {
			assign(data.getRuntimeEnvironment());
		}

		@Override
		public void executeGeneralSprite(GSpriteDetailsI spriteDetails, GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) {
			assign(environment);
		}

		@Override
		public void executeGeneralStage(GStageDetailsI stageDetails, GRuntimeEnvironmentI environment,
				AlgorithmCallback algorithmCallback) {
			assign(environment);
		}

		@Override
		public void executeC64Stage(GRuntimeEnvironmentI environment, AlgorithmCallback algorithmCallback) {
			assign(environment);
		}
	}

	// ---- app space

	/**
	 * The variable's slot while the program runs.
	 */
	private final class AppAccess extends AbstractGeneralExpression implements AppExpressionI, CompiledAppExpressionI {
		private final CompileObjectMark parseMark_;
		private final boolean isFromOtherObject_;

		private AppAccess(CompileObjectMark parseMark, boolean isFromOtherObject) {
			parseMark_ = parseMark;
			isFromOtherObject_ = isFromOtherObject;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() {
			return this;
		}

		@Override
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment,
				AlgorithmCallback algorithmCallback) {
			return createGetItem(parseMark_, isFromOtherObject_);
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
			throw GlitterCompileErrors.createVariableCannotBeAStatement(name_);
		}

		/**
		 * The blueprint sets variables of the running object, and the stage's from any object.
		 */
		@Override
		public ExpressionTargetI useAsAssignmentTargetForAppSpace(ExpressionTargetI resultUser, boolean messy,
				GSExecutionEnvironmentI environment) throws ParsingException {
			if(isFromOtherObject_ && !isSetFromOtherObjectAllowed()) {
				throw GlitterCompileErrors.createObjectVariablesNotAssignableInContext(name_);
			}
			return new AppAssignmentTarget(null, resultUser, messy, environment, isFromOtherObject_);
		}

		@Override
		public ExpressionTargetI useAsOpAssignmentTargetForScratch(OpAssignmentHandler handler,
				ExpressionTargetI resultUser, GSExecutionEnvironmentI environment, ErrorTarget operationError) {
			if(isFromOtherObject_ && !isSetFromOtherObjectAllowed()) {
				GlitterCompileErrors.createObjectVariablesNotAssignableInContext(name_).updateError(operationError);
				return ExpressionTargetI.NULL_TARGET;
			}
			return new AppAssignmentTarget(handler, resultUser, false, environment, isFromOtherObject_);
		}

		@Override
		public void useAsInstanceMethodAccess(ExpressionTargetI target, String name,
				FunctionArgumentValueAccessI arguments, ErrorOutput usageError, boolean useMacroVersionIfAvailable,
				GTypeI expressionResultType, GSExecutionEnvironmentI executionEnvironment) throws ParsingException {
			type_.useAsInstanceMethodApp(this, target, name, arguments, usageError, useMacroVersionIfAvailable,
					executionEnvironment);
		}
	}

	/**
	 * The assignment target when x lives in the runner; a value known while compiling goes into
	 * the blueprint as a fixed value.
	 */
	private final class AppAssignmentTarget extends AssignmentTarget {
		private final boolean isFromOtherObject_;

		private AppAssignmentTarget(OpAssignmentHandler handlerOrNull, ExpressionTargetI resultUser, boolean isMessy,
				GSExecutionEnvironmentI environment, boolean isFromOtherObject) {
			super(handlerOrNull, resultUser, isMessy, environment);
			isFromOtherObject_ = isFromOtherObject;
		}

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
			checkType(type, expressionError);
			setValue(MacroExpressionI.createAppExpressionFinal(result, expressionError), expressionError);
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
			checkType(type, expressionError);
			setValue(AppExpressionI.createAppExpressionFinal(result, expressionError), expressionError);
		}

		private void setValue(CompiledAppExpressionI value, ErrorTarget expressionError) {
			resultUser_.setAppSpace(new AppAssignment(handlerOrNull_, value, expressionError.createParseMark(),
					isFromOtherObject_), StandardGTypes.VOID_TYPE, expressionError);
		}
	}

	/**
	 * Writes the command that sets the slot; for "op=" the new value is the slot's current value
	 * combined with the change, in the variable's type.
	 */
	private final class AppAssignment extends AbstractGeneralExpression implements AppExpressionI,
			CompiledAppStatementI {
		private final OpAssignmentHandler handlerOrNull_;
		private final CompiledAppExpressionI value_;
		private final CompileObjectMark parseMark_;
		private final boolean isFromOtherObject_;

		private AppAssignment(OpAssignmentHandler handlerOrNull, CompiledAppExpressionI value,
				CompileObjectMark parseMark, boolean isFromOtherObject) {
			handlerOrNull_ = handlerOrNull;
			value_ = value;
			parseMark_ = parseMark;
			isFromOtherObject_ = isFromOtherObject;
		}

		@Override
		public CompiledAppStatementI convertToCompiledScratchStatement() {
			return this;
		}

		@Override
		public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException {
			throw GlitterCompileErrors.createExpressionMustBeAStatement();
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			// The value first, so the commands it needs come before the set that uses it.
			BPItemI value = value_.calculateBlueprintValue(data, algorithmCallback);
			if(handlerOrNull_ != null) {
				value = handlerOrNull_.createBPValue(createGetItem(parseMark_, isFromOtherObject_), value,
						type_.toBlueprint(), parseMark_);
			}
			if(isFromOtherObject_) {
				addSetFromOtherObject(data.getCurrentImmedateCommandSet(), value, parseMark_);
			} else {
				addSet(data.getCurrentImmedateCommandSet(), value, parseMark_);
			}
		}
	}
}
