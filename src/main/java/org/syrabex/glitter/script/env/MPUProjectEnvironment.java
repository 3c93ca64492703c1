/*
 * Project environment for MPU targets. Its constructor builds the general environment with itself
 * as the specific half, so general lookups call back into it. It then takes the first object index
 * for the stage and builds the stage's file environment. The only project-level variable it adds
 * is "led", typed as an output pin. Global lookups go to the stage's local variables, and the
 * general environment learns the project kind through querySpecifics.
 */
package org.syrabex.glitter.script.env;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.blueprint.StandardBPTypes;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.access.AbstractAppVariable;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SceneExpressionI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.compile.GlobalEnvironment;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GRuntimeValue;

public class MPUProjectEnvironment implements SpecificProjectEnvironmentI {
	private final GeneralProjectEnvironment generalEnvironment_;
	private final ObjectIndex stageObjectIndex_;
	private final GeneralFileEnvironment stageEnvironment_;

	/**
	 * Field initialisers run before the constructor body, so ledVar_ already exists when the
	 * general environment is created with this.
	 */
	private final LedVar ledVar_ = new LedVar("led");

	public MPUProjectEnvironment(
		GlobalEnvironment globalEnvironment
	) {
		generalEnvironment_ = new GeneralProjectEnvironment(
			globalEnvironment,
			this
		);

		// This is the first allocation on a fresh general environment, so the stage's object index
		// is 0.
		stageObjectIndex_ = generalEnvironment_.nextObjectIndex();

		stageEnvironment_ = GeneralFileEnvironment.createStage(
			stageObjectIndex_,
			generalEnvironment_
		);
	}

	@Override
	public final boolean isCauseErrorOnErrorVars() {
		// MPU projects report false, so the general environment's isCauseErrorOnErrorVars does
		// too.
		return false;
	}

	@Override
	public GSCompilingSpriteInfoI getSprite(
		String spriteName,
		CompileObjectMark opParseMark
	) throws ParsingException {
		throw GlitterCompileErrors.createNotImplementedYet();
	}

	public ObjectIndex getStageObjectIndex() {
		return stageObjectIndex_;
	}

	public GeneralProjectEnvironment getGeneralEnvironment() {
		return generalEnvironment_;
	}

	public GlobalEnvironment getSolarEnvironment() {
		return generalEnvironment_.getSolarEnvironment();
	}

	@Override
	public GeneralVariableI getProjectVariableOrNull(String name) {
		// The match is exact and case-sensitive. Any other name returns null, letting the general
		// environment fall back to its own store.
		if(name.equals("led"))return ledVar_;
		return null;
	}

	/**
	 * Type of the led pin. It is compatible only with itself, cannot become an array, and maps to
	 * the blueprint ANY type.
	 */
	private static final GTypeI OUTPUT_PIN_TYPE = new GTypeI() {

		@Override
		public boolean isStrictlyNumberType() {
			return false;
		}
		@Override
		public boolean isCanSupply(GTypeI requiredType) {
			// The check compares by identity, so only this very instance can supply it.
			if(requiredType == this)return true;
			return false;
		}
		@Override
		public GTypeI getCommonAncestor(GTypeI other) {
			// Combining with any other type, for example a number, widens to ANY_TYPE.
			return other == this ? this : StandardGTypes.ANY_TYPE;
		}
		@Override
		public String getNormalTypeName() {
			return "output";
		}
		@Override
		public boolean isScratchListType() {
			return false;
		}
		@Override
		public GTypeI getArrayVersion(int arrayStartIndex) throws ParsingException {
			throw GlitterCompileErrors.createTypeCannotBeAnArray();
		}
		@Override
		public boolean isArray() {
			return false;
		}
		@Override
		public BPTypeI toBlueprint() {
			return StandardBPTypes.ANY_TYPE;
		}
		@Override
		public GTypeI getComponentType() {
			// As it is not an array, its component type is itself.
			return this;
		}
		@Override
		public boolean isJSONQuoted() {
			return false;
		}
		@Override
		public String getJSONDefaultValue() {
			// Emitted without quotes, since isJSONQuoted is false.
			return "pin";
		}
		@Override
		public GRuntimeValue getDefaultValueRuntime() {
			return new GRuntimeValue();
		}
		@Override
		public void checkAsBlockParameterType() throws ParsingException {
		}

		@Override
		public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
			return GeneralVariableSpaceAccessI.NULL_ACCESS;
		}
	};

	/**
	 * The led as an app variable. It is only readable as a value; method calls, scene use, object
	 * construction and direct macro access all throw compile errors.
	 */
	private static final class LedVar extends AbstractAppVariable implements GeneralVariableI, GeneralExpressionI, MacroExpressionI {
		public LedVar(String name) {
			// The variable's type is fixed to the output pin type.
			super(OUTPUT_PIN_TYPE);
		}
		@Override
		public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope, ErrorOutput usageError,
			GSExecutionEnvironmentI environment) throws ParsingException {
			return this;
		}
		@Override
		public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment) {
			// Reads resolve as a macro-space expression of the output pin type.
			target.setMacroSpace(this, OUTPUT_PIN_TYPE, usageError);
		}
		@Override
		public void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget, String functionName,
			FunctionArgumentValueAccessI arguments, ErrorOutput functionError, boolean useMacroVersionIfAvailable,
			GTypeI expressionResultType, GSExecutionEnvironmentI environment) throws ParsingException {
			// The type has no instance methods, so every method name is rejected.
			throw GlitterCompileErrors.createInstanceMethodNotFound(functionName);
		}
		@Override
		public void useAsGoScene(StatementTargetI target) throws ParsingException {
			throw GlitterCompileErrors.createNotASceneExpression();
		}
		@Override
		public SceneExpressionI createAsSceneExpression() throws ParsingException {
			throw GlitterCompileErrors.createNotASceneExpression();
		}
		@Override
		public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
			throw GlitterCompileErrors.createExpressionNotDirectAccess();
		}
		@Override
		public void useAsNewObjectExpression(
			ExpressionTargetI target,
			FunctionArgumentValueAccessI arguments,
			GSExecutionEnvironmentI environment,
			ErrorOutput callError
		) throws ParsingException {
			throw GlitterCompileErrors.createExpressionIsNotAnObjectRef();
		}
	}

	@Override
	public void querySpecifics(SpecificProjectEnvironmentUserI user) {
		// Tells the caller this is an MPU project and hands over this environment.
		user.setIsMPU(this);
	}

	@Override
	public GeneralVariableI getGlobalVariableQuiet(String name) {
		// Project globals are the stage's local variables. A null result makes
		// getProjectVariableIncludingGlobals fall back to project variables.
		return getStageEnvironment().getLocalVariableQuiet(name);
	}

	public GeneralFileEnvironment getStageEnvironment() {
		return stageEnvironment_;
	}

	public void registerStage(GeneralVariableI stageVariable) {
		// Has the same effect as GeneralProjectEnvironment.registerStage: an entry forced under
		// "stage" in the shared store.
		generalEnvironment_.forceSpecificVariable("stage", stageVariable);
	}
}
