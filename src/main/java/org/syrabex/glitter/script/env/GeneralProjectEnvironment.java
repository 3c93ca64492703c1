/*
 * Holds the compile-time state shared by a whole project: a named variable store created from the
 * base environment, counters that hand out variable-set, object, global variable and global
 * function indexes, and an ordered list of message names whose positions serve as message indexes.
 * Variable lookups ask the specific project environment first and fall back to the shared store.
 * GUI variable errors are kept as they are formed. Scenes become visible to scripts through a
 * private expression type that evaluates to the scene's lookup index and compiles goScene calls.
 * The count getters report how many indexes have been handed out so far.
 */
package org.syrabex.glitter.script.env;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.index.GlobalFunctionIndex;
import org.syrabex.glitter.general.index.GlobalVariableIndex;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.expression.SceneExpressionI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.library.statement.GoSceneAppExpression;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.compile.GlobalEnvironment;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.AccessStoreX;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

public class GeneralProjectEnvironment {
	/**
	 * Shared name-to-variable store. Entries put with force include scenes and "stage";
	 * specific-environment variables take precedence over these entries at lookup.
	 */
	private final AccessStoreX<GeneralVariableI> variables_;

	private final GlobalEnvironment baseEnvironment_;

	private final SimpleVector<String> messageLookup_ = new SimpleVector<String>();
	/**
	 * Starts at 1, so the first allocateVariableSetIndex call returns index 1, the second 2.
	 */
	private int variableSetIndexCount_ = 1;
	/**
	 * Both the next object index to hand out and the number handed out so far. A fresh counter
	 * gives 0 first, which the MPU environment takes for its stage.
	 */
	private int objectCounter_ = 0;

	/**
	 * The index the next allocation will return. The totals getters read its number rather than
	 * keeping a separate count.
	 */
	private GlobalVariableIndex nextVariableIndex_ = GlobalVariableIndex.createZero();
	private GlobalFunctionIndex nextFunctionIndex_ = GlobalFunctionIndex.createZero();

	public VariableSetIndex allocateVariableSetIndex() {
		return new VariableSetIndex(variableSetIndexCount_++);
	}

	private final SimpleVector<GUIVariableError> guiErrors_ = new SimpleVector<GUIVariableError>();

	private final SpecificProjectEnvironmentI specificsEnvironment_;

	public GeneralProjectEnvironment(
		GlobalEnvironment baseEnvironment,
		SpecificProjectEnvironmentI specificsEnvironment
	) {
		baseEnvironment_= baseEnvironment;
		specificsEnvironment_ = specificsEnvironment;

		variables_ = baseEnvironment.createEntityStore("variable");
	}

	public final boolean isCauseErrorOnErrorVars() {
		return specificsEnvironment_.isCauseErrorOnErrorVars();
	}

	protected void forceSpecificVariable(String name, GeneralVariableI variable) {
		variables_.force(name, variable);
	}

	public ErrorTarget formGUIVariableError(
		String objectName,
		String guiVariableName,
		CompileObjectMark parseMark
	) {
		// The error takes the base environment's error former and tracker. It is both recorded in
		// guiErrors_ and returned, so the caller can report against it.
		final GUIVariableError error = new GUIVariableError(
			objectName,
			guiVariableName,
			baseEnvironment_.getErrorFormer(),
			parseMark,
			baseEnvironment_.getBaseTracker()
		);

		guiErrors_.addElement(error);

		return error;
	}

	public void querySpecificEnvironment(SpecificProjectEnvironmentUserI user) {
		specificsEnvironment_.querySpecifics(user);
	}

	public GlobalVariableIndex allocateGlobalVariableIndex() {
		// The current value is captured before advancing, so the caller gets the unused index and
		// the field moves on to the following one. Swapping these steps would skip an index.
		final GlobalVariableIndex result = nextVariableIndex_;
		nextVariableIndex_ = nextVariableIndex_.allocateNext();
		return result;
	}

	public GlobalFunctionIndex allocateGlobalFunctionIndex() {
		final GlobalFunctionIndex result = nextFunctionIndex_;
		nextFunctionIndex_ = nextFunctionIndex_.allocateNext();
		return result;
	}

	public GSCompilingSpriteInfoI getSprite(String spriteName, CompileObjectMark opParseMark) throws ParsingException {
		return specificsEnvironment_.getSprite(spriteName, opParseMark);
	}

	public int getTotalNumberOfUniqueVariables() {
		return nextVariableIndex_.getIndex();
	}

	public int getTotalNumberOfUniqueFunctions() {
		return nextFunctionIndex_.getIndex();
	}

	public ObjectIndex nextObjectIndex() {
		return new ObjectIndex(objectCounter_++);
	}

	public int getObjectCount() {
		return objectCounter_;
	}

	public int getNumberOfMessages() {
		return messageLookup_.size();
	}

	public GlobalEnvironment getSolarEnvironment() {
		return baseEnvironment_;
	}

	/**
	 * Global (stage) variables from the specific environment shadow project variables of the same
	 * name. A null from the quiet lookup means "not a global" and drops through to the project
	 * lookup.
	 */
	public GeneralVariableI getProjectVariableIncludingGlobals(String name) throws ParsingException {
		final GeneralVariableI stageVariable = specificsEnvironment_.getGlobalVariableQuiet(name);
		if(stageVariable != null)return stageVariable;

		return getProjectVariable(name);
	}

	public GeneralVariableI getProjectVariable(String name) throws ParsingException {
		// Variables the specific environment defines itself, such as the MPU "led", win over store
		// entries with the same name.
		final GeneralVariableI specificVariable = specificsEnvironment_.getProjectVariableOrNull(name);
		if(specificVariable != null)
			return specificVariable;

		return variables_.get(name);
	}

	/**
	 * A scene, as scripts name it. The scene's own registration rejects repeated names, so this
	 * only makes the name visible.
	 */
	public void registerSceneVariable(String name, SceneIndex index) {
		variables_.force(name, new SceneVariable(index));
	}

	public void registerStage(GeneralVariableI stageVariable) {
		// Stored under the fixed name "stage", replacing any earlier entry put with that name.
		variables_.force("stage", stageVariable);
	}

	public MessageIndex registerMessage(String name) throws ParsingException {
		// The check compares by equals, so each message name can be registered at most once.
		if (messageLookup_.containsByEquality(name))
			throw ParsingException.createRepeatedObject("message", name);

		// The index is the list size before appending. For example, the third distinct message
		// gets 2, matching its position in getOrderedMessageNames.
		final int messageIndex = messageLookup_.size();
		messageLookup_.addElement(name);
		return new MessageIndex(messageIndex);
	}

	public String[] getOrderedMessageNames() {
		return messageLookup_.copyInto(new String[messageLookup_.size()]);
	}

	public MessageIndex getMessageIndex(String messageID) throws ParsingException {
		// A negative result means the name was never registered.
		final int index = messageLookup_.indexOfByEqualityQuiet(messageID);

		if(index < 0)throw ParsingException.createObjectNotFound("message", messageID);

		return new MessageIndex(index);
	}

	/**
	 * A scene name acts as a variable, an expression and a compiled macro at once, so the access
	 * and finalising methods return this same object. Its value is fixed by the scene index.
	 */
	private static final class SceneVariable extends AbstractGeneralExpression implements
		GeneralVariableI,
		GeneralExpressionI,
		MacroExpressionI,
		CompiledMacroExpressionI
	{
		private final SceneIndex index_;

		public SceneVariable(
			SceneIndex index
		) {
			index_ = index;
		}

		@Override
		public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
			// Scenes have no instance variables, so any name gets the null access.
			return GeneralVariableSpaceAccessI.NULL_ACCESS;
		}
		@Override
		public void informMethodCalledOn(String methodName, MacroExScopeMark myScope) {
		}
		@Override
		public final void queryExSpace(GSExecutionSpaceStateUser user) { // always app
			// Scene references always run in app space, whatever the caller's context.
			user.setIsApp();
		}
		@Override
		public void informBeingUsedAsAppVariableBeforeBuildPass() {
		}
		@Override
		public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope) {
		}
		@Override
		public GeneralExpressionI createGeneralAccessExpression(
			MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError,
			GSExecutionEnvironmentI environment
		) throws ParsingException {
			return this;
		}
		@Override
		public void createAccessExpression(
			ExpressionTargetI target,
			ErrorOutput usageError,
			boolean useMacroVersionIfAvailable,
			MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment
		) {
			// Read as a value, the scene is a macro-space expression of scene type, evaluated by
			// calculateMacroValueInto.
			target.setMacroSpace(this, StandardGTypes.SCENE_TYPE, usageError);
		}
		@Override
		public void useAsInstanceMethodAccess(
			ExpressionTargetI methodCallTarget,
			String functionName,
			FunctionArgumentValueAccessI arguments,
			ErrorOutput functionError,
			boolean useMacroVersionIfAvailable,
			GTypeI expressionResultType,
			GSExecutionEnvironmentI environment
		) throws ParsingException {
			// goScene is the only instance method; its arguments are not read. Any other name
			// throws a not-found error naming the function.
			if(functionName.equals("goScene")) {
				methodCallTarget.setAppSpace(
					new GoSceneAppExpression(index_, functionError.createParseMark()),
					StandardGTypes.VOID_TYPE,
					functionError
				);
			} else {
				throw ParsingException.createObjectNotFound("function", functionName);
			}
		}
		@Override
		public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException {
			return this;
		}
		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			// The runtime value is the scene's lookup index as an int, with no extra data.
			target.setAsInt(index_.getLookupIndex(), null);
		}
		@Override
		public void useAsGoScene(StatementTargetI target) throws ParsingException {
			// The statement form has no error output to take a parse mark from, so it passes
			// NULL_MARK.
			target.setAppSpace(
				new GoSceneAppExpression(index_, CompileObjectMark.NULL_MARK)
			);
		}
		@Override
		public SceneExpressionI createAsSceneExpression() throws ParsingException {
			return SceneExpressionI.createGivenValue(index_);
		}
		@Override
		public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {
		}
	}
}
