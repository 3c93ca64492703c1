package org.syrabex.glitter.gscript;

import org.syrabex.gjava.austenx.peg.base.BlockParameterDefPatternPeer;
import org.syrabex.gjava.austenx.peg.base.JExpressionPeer;
import org.syrabex.gjava.austenx.peg.base.JStatementPeer;
import org.syrabex.glitter.blueprint.BCommandSet;
import org.syrabex.glitter.blueprint.BPEventInfo;
import org.syrabex.glitter.blueprint.BPParameter;
import org.syrabex.glitter.blueprint.BPStructureSet;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.SpecificExecutionRootUserI;
import org.syrabex.glitter.blueprint.StandardExecuteBlueprintRootData;
import org.syrabex.glitter.c64.compiled.SpecificExceuteRootC64EnvironmentI;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.ExecuteBlueprintRootEnvironmentI;
import org.syrabex.glitter.compiled.GSpriteInSceneCompiling;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.EventIndex;
import org.syrabex.glitter.general.index.LocalFunctionIndex;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.general.index.RootBlockIndex;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.script.GeneralBuildEnvironment;
import org.syrabex.glitter.script.access.ConstructorDefinitionI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.FileBuildEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceBox;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.env.GeneralFileEnvironment;
import org.syrabex.glitter.script.env.GeneralProjectEnvironment;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractAppStatementExpression;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.library.statement.BroadcastStatement;
import org.syrabex.glitter.script.variable.FileVariable;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.SpecificCommonErrorOutput;

/**
 * A statement list and the parser's peer for it. The file's root list holds the variable
 * declarations, events, custom blocks and the constructor; every other list is the body of one
 * of those, or of an if, loop or promise. Statements are recorded while parsing, resolve their
 * names in the resolution pass and are built afterwards: at the root into statements that run
 * while the blueprint is made, in a body into app statements.
 */
public class GSStatementBlock implements JStatementPeer.Indirect {
	private final Scope scope_;
	private final GExecutionSpaceType exSpace_;
	/**
	 * Where errors about the list as a whole go: the construct that owns it.
	 */
	private final ErrorOutput blockError_;
	private final SimpleVector<Statement> statements_ = new SimpleVector<Statement>();

	/**
	 * The root list of a file. fileError carries the file's name, which every positioned error of
	 * the file is made with.
	 */
	public GSStatementBlock(ErrorOutput fileError, GeneralFileEnvironment.CompileEnvironment rootEnvironment,
			GExecutionSpaceBox exSpaceBox) {
		this(new Scope(new FileContext(fileError, rootEnvironment), rootEnvironment, false, false, false),
				exSpaceBox.getType(), fileError);
	}

	private GSStatementBlock(Scope scope, GExecutionSpaceType exSpace, ErrorOutput blockError) {
		scope_ = scope;
		exSpace_ = exSpace;
		blockError_ = blockError;
	}

	/**
	 * An if branch or a promise part: the names of this list plus its own, in the same runtime
	 * block.
	 */
	private GSStatementBlock createNestedList(ErrorOutput error, boolean isLoop) {
		return new GSStatementBlock(scope_.createNestedList(isLoop), createAppSpace(), error);
	}

	/**
	 * The body of an event, custom block or constructor: a runtime block of its own.
	 */
	private GSStatementBlock createBody(ErrorOutput error, boolean isTurbo) {
		return new GSStatementBlock(scope_.createBody(isTurbo), createAppSpace(), error);
	}

	/**
	 * Every list but the file's root belongs to a script, which runs in the app.
	 */
	private static GExecutionSpaceType createAppSpace() {
		final GExecutionSpaceType space = new GExecutionSpaceType();
		space.setIsApp();
		return space;
	}

	private ErrorOutput createError(int line, int character) {
		return scope_.createError(line, character);
	}

	private GSExpressionNode createExpression(ErrorOutput error) {
		return new GSExpressionNode(scope_, error, exSpace_);
	}

	/**
	 * Events, custom blocks and constructors stand only at file level. The parser never puts them
	 * anywhere else; should one arrive, it is reported and kept out of the list.
	 */
	private boolean checkFileLevel(ErrorOutput error, String construct) {
		if(scope_.isApp_) {
			error.generalSemanticError("'" + construct + "' is only allowed at file level");
			return false;
		}
		return true;
	}

	// ---- the parser's calls

	@Override
	public JStatementPeer.VariableDefinitionPatternPeer createVariableDefinition(String type, int typeLine,
			int typeCharacter, String name, int nameLine, int nameCharacter) {
		final VariableDefinition statement = new VariableDefinition(type, createError(typeLine, typeCharacter), name,
				createError(nameLine, nameCharacter), scope_, exSpace_);
		statements_.addElement(statement);
		return statement;
	}

	@Override
	public JStatementPeer.EventPatternPeer createEvent(JStatementPeer.EventType type, String name, int line,
			int character) {
		final ErrorOutput error = createError(line, character);
		final EventDefinition statement = new EventDefinition(type, name, error, createBody(error, false));
		if(checkFileLevel(error, "when")) {
			if(type == JStatementPeer.EventType.MESSAGE) {
				scope_.file_.ensureMessage(name, error);
			}
			statements_.addElement(statement);
		}
		return statement;
	}

	@Override
	public JStatementPeer.BlockDefinitionPatternPeer createBlockDefinition(String name, boolean turbo, int line,
			int character) {
		final ErrorOutput error = createError(line, character);
		final BlockDefinition statement = new BlockDefinition(name, turbo, error, createBody(error, turbo), scope_.file_);
		if(checkFileLevel(error, "block")) {
			// Registered now, so calls anywhere in the file find it, those before it included.
			if(scope_.file_.findBlock(name) != null) {
				error.repeatedObjectError("block", name);
			} else {
				scope_.file_.blocks_.addElement(statement);
			}
			statements_.addElement(statement);
		}
		return statement;
	}

	@Override
	public JStatementPeer.BlockDefinitionPatternPeer createConstructor(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final BlockDefinition statement = new BlockDefinition(null, false, error, createBody(error, false), scope_.file_);
		if(checkFileLevel(error, "constructor")) {
			statements_.addElement(statement);
		}
		return statement;
	}

	@Override
	public JExpressionPeer.Indirect createExpressionStatement(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final ExpressionStatement statement = new ExpressionStatement(error, createExpression(error), scope_);
		statements_.addElement(statement);
		return statement.expression_;
	}

	@Override
	public JStatementPeer.IfPatternPeer createIf(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final IfStatement statement = new IfStatement(error, this);
		statements_.addElement(statement);
		return statement;
	}

	@Override
	public JStatementPeer.RepeatPatternPeer createRepeat(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final RepeatStatement statement = new RepeatStatement(error, createExpression(error), createNestedList(error, true),
				scope_);
		statements_.addElement(statement);
		return statement;
	}

	@Override
	public JStatementPeer.WhilePatternPeer createWhile(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final WhileStatement statement = new WhileStatement(error, createExpression(error), createNestedList(error, true),
				scope_);
		statements_.addElement(statement);
		return statement;
	}

	@Override
	public JStatementPeer.Indirect createForever(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final ForeverStatement statement = new ForeverStatement(error, createNestedList(error, true), scope_);
		statements_.addElement(statement);
		return statement.body_;
	}

	@Override
	public JExpressionPeer.Indirect createWaitUntil(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final WaitStatement statement = new WaitStatement(error, createExpression(error), true, scope_);
		statements_.addElement(statement);
		return statement.condition_;
	}

	@Override
	public JExpressionPeer.Indirect createWaitWhile(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final WaitStatement statement = new WaitStatement(error, createExpression(error), false, scope_);
		statements_.addElement(statement);
		return statement.condition_;
	}

	@Override
	public JStatementPeer.PromisePatternPeer createPromise(int line, int character) {
		final ErrorOutput error = createError(line, character);
		final PromiseStatement statement = new PromiseStatement(error, this);
		statements_.addElement(statement);
		return statement;
	}

	@Override
	public void createBroadcast(String message, boolean andWait, int line, int character) {
		addBroadcast(message, andWait, false, line, character);
	}

	@Override
	public void createNetBroadcast(String message, int line, int character) {
		addBroadcast(message, false, true, line, character);
	}

	private void addBroadcast(String message, boolean andWait, boolean isNet, int line, int character) {
		final ErrorOutput error = createError(line, character);
		scope_.file_.ensureMessage(message, error);
		statements_.addElement(new LibraryStatement(error,
				new BroadcastStatement(message, andWait, isNet, error, scope_.environment_)));
	}

	@Override
	public void createGoToScene(String scene, int line, int character) {
		statements_.addElement(new GoToSceneStatement(createError(line, character), scene, scope_));
	}

	@Override
	public void createStop(JStatementPeer.StopType type, int line, int character) {
		final Command command;
		switch(type) {
			case ALL:
				command = Command.STOP_ALL;
				break;
			case OTHER_SCRIPTS:
				command = Command.STOP_OTHER_SCRIPTS;
				break;
			default:
				command = Command.STOP_THIS_SCRIPT;
				break;
		}
		statements_.addElement(new CommandStatement(createError(line, character), command, scope_));
	}

	@Override
	public void createPause(int line, int character) {
		statements_.addElement(new CommandStatement(createError(line, character), Command.PAUSE, scope_));
	}

	@Override
	public void createBreak(int line, int character) {
		statements_.addElement(new CommandStatement(createError(line, character), Command.BREAK, scope_));
	}

	@Override
	public void createYield(int line, int character) {
		statements_.addElement(new CommandStatement(createError(line, character), Command.YIELD, scope_));
	}

	@Override
	public void createDeleteClone(int line, int character) {
		statements_.addElement(new CommandStatement(createError(line, character), Command.DELETE_CLONE, scope_));
	}

	// ---- scenes

	/**
	 * Notes that the file's sprite takes part in the scene named sceneVarName, at the given
	 * placements. Only the scene name is checked: the blueprint has no per-scene sprite setup to
	 * write yet.
	 */
	@Deprecated
	public void createActiveSceneSetupSprite(SceneIndex sceneIndex, String sceneVarName, BaseSpriteIndexType spriteIndex,
			GSpriteInSceneCompiling[] spritesInScene) {
		statements_.addElement(new SceneSetupStatement(blockError_, sceneVarName, scope_));
	}

	/**
	 * Notes that the file's sprite is absent from the scene named sceneVarName.
	 */
	@Deprecated
	public void createInactiveSceneSprite(SceneIndex sceneIndex, String sceneVarName, BaseSpriteIndexType spriteIndex) {
		statements_.addElement(new SceneSetupStatement(blockError_, sceneVarName, scope_));
	}

	// ---- passes

	/**
	 * Everything declared at file level is visible in the whole file, so the declarations are
	 * made before any statement is resolved.
	 */
	public void resolutionPassInFileRoot() {
		for(Statement statement : statements_) {
			statement.declare();
		}
		for(Statement statement : statements_) {
			statement.resolutionPass();
		}
	}

	/**
	 * In a body a name is visible from its declaration on, so each statement declares as it is
	 * resolved.
	 */
	private void resolutionPassInBody() {
		for(Statement statement : statements_) {
			statement.resolutionPass();
		}
	}

	/**
	 * Builds the root list into store, in file order. A statement that fails adds nothing, its
	 * error having been reported.
	 */
	public void buildPassRoot(GeneralBuildEnvironment buildEnvironment, boolean isTopLevel,
			SimpleVector<RootLevelMacroStatementI> store) {
		final BuildScope build = new BuildScope(buildEnvironment, isTopLevel);
		for(Statement statement : statements_) {
			final RootLevelMacroStatementI result = statement.buildRoot(build);
			if(result != null) {
				store.addElement(result);
			}
		}
	}

	private CompiledAppStatementI buildBody(BuildScope build) {
		final SimpleVector<CompiledAppStatementI> result = new SimpleVector<CompiledAppStatementI>();
		for(Statement statement : statements_) {
			final CompiledAppStatementI compiled = statement.buildApp(build);
			if(compiled != null) {
				result.addElement(compiled);
			}
		}
		return new CompiledStatementList(result.copyInto(new CompiledAppStatementI[result.size()]));
	}

	/**
	 * The data a script whose body is this list writes its commands with, in the runtime block
	 * of the list's own.
	 */
	private ExecuteBlueprintGeneralData createScriptData(ExecuteBlueprintRootEnvironmentI data, BCommandSet commands) {
		final GeneralFileEnvironment.CompileEnvironment space = scope_.environment_;
		return data.createChild(space.getNumberOfAllocatedLocalVariables(), space.getVariableSpaceID(), commands);
	}

	// ---- where a list is

	/**
	 * What every statement list and expression of one file share.
	 */
	private static final class FileContext {
		/**
		 * Positioned errors are made from it. The file's script error only carries the file name,
		 * so the base is rebuilt from that name and the compile's error tracker.
		 */
		private final GeneralCommonErrorOutput baseError_;
		private final GeneralFileEnvironment fileEnvironment_;
		private final SimpleVector<BlockDefinition> blocks_ = new SimpleVector<BlockDefinition>();

		private FileContext(ErrorOutput fileError, GeneralFileEnvironment.CompileEnvironment rootEnvironment) {
			fileEnvironment_ = rootEnvironment.getFileEnvironment();
			baseError_ = new GeneralCommonErrorOutput(fileError.createParseMark().getFileName(),
					fileEnvironment_.getProjectEnvironment().getSolarEnvironment().getBaseTracker());
		}

		private GeneralProjectEnvironment getProjectEnvironment() {
			return fileEnvironment_.getProjectEnvironment();
		}

		private BlockDefinition findBlock(String name) {
			for(BlockDefinition block : blocks_) {
				if(block.name_.equals(name)) {
					return block;
				}
			}
			return null;
		}

		/**
		 * Messages are named by the scripts that send or wait for them, so the first script to
		 * name one registers it. Registering while parsing means every file has them before any
		 * file is resolved.
		 */
		private void ensureMessage(String name, ErrorOutput error) {
			final GeneralProjectEnvironment project = getProjectEnvironment();
			try {
				project.getMessageIndex(name);
			} catch(ParsingException notYetRegistered) {
				try {
					project.registerMessage(name);
				} catch(ParsingException e) {
					e.updateError(error);
				}
			}
		}
	}

	/**
	 * Where one statement list is: its file, its names, and what kind of code it holds. A list's
	 * expressions get it as their space user, and nodes made elsewhere (op-assignments, parameter
	 * defaults) pass that user on, so every node can find its list through find.
	 */
	public static final class Scope implements GSSettledExecutionSpaceUser {
		private final FileContext file_;
		private final GeneralFileEnvironment.CompileEnvironment environment_;
		/**
		 * False only for the file's root list, which runs while the blueprint is made.
		 */
		private final boolean isApp_;
		private final boolean isInLoop_;
		/**
		 * Inside a turbo block, which runs without yielding.
		 */
		private final boolean isTurbo_;

		private Scope(FileContext file, GeneralFileEnvironment.CompileEnvironment environment, boolean isApp,
				boolean isInLoop, boolean isTurbo) {
			file_ = file;
			environment_ = environment;
			isApp_ = isApp;
			isInLoop_ = isInLoop;
			isTurbo_ = isTurbo;
		}

		private Scope createNestedList(boolean isLoop) {
			return new Scope(file_, environment_.createChildBlock(), true, isInLoop_ || isLoop, isTurbo_);
		}

		private Scope createBody(boolean isTurbo) {
			return new Scope(file_, environment_.createChildSpace(), true, false, isTurbo);
		}

		private ErrorOutput createError(int line, int character) {
			return new SpecificCommonErrorOutput(file_.baseError_, line, character);
		}

		BlockDefinition findBlock(String name) {
			return file_.findBlock(name);
		}

		/**
		 * Null when the user does not lead to a statement list, as for a parameter's default
		 * value.
		 */
		public static Scope find(GSSettledExecutionSpaceUser user) {
			if(user instanceof Scope) {
				return (Scope)user;
			}
			if(user instanceof ExecutionSpaceToAppCatcher) {
				return find(((ExecutionSpaceToAppCatcher)user).getOuter());
			}
			return null;
		}

		/**
		 * An error at the given place of the user's file; without a file, the fallback.
		 */
		public static ErrorOutput createError(GSSettledExecutionSpaceUser user, ErrorOutput fallback, int line,
				int character) {
			final Scope scope = find(user);
			return (scope == null) ? fallback : scope.createError(line, character);
		}

		/**
		 * A name as the user's statement list sees it: its own and enclosing lists' names, the
		 * file's, then the project's. Without a list only the current object's variables are
		 * known.
		 */
		public static GeneralVariableI findVariable(GSSettledExecutionSpaceUser user,
				ExpressionCompileEnvironmentI fallback, String name) throws ParsingException {
			final Scope scope = find(user);
			return (scope == null) ? fallback.getObjectVariable(name) : scope.environment_.getVariable(name);
		}

		/**
		 * Code outside any list (a parameter's default value) runs with its block, in app space.
		 */
		public static boolean isAppSpace(GSSettledExecutionSpaceUser user) {
			final Scope scope = find(user);
			return (scope == null) || scope.isApp_;
		}
	}

	/**
	 * The build pass as one statement list sees it.
	 */
	private static final class BuildScope {
		private final GeneralBuildEnvironment buildEnvironment_;
		private final boolean isRootLevel_;

		private BuildScope(GeneralBuildEnvironment buildEnvironment, boolean isRootLevel) {
			buildEnvironment_ = buildEnvironment;
			isRootLevel_ = isRootLevel;
		}

		private BuildScope createScript() {
			return new BuildScope(buildEnvironment_, false);
		}

		private FileBuildEnvironmentI getFileEnvironment() {
			return buildEnvironment_;
		}

		private GSExecutionEnvironmentI getExecution() {
			return isRootLevel_ ? buildEnvironment_ : buildEnvironment_.getAppExecutionEnvironment();
		}
	}

	// ---- statements

	private abstract static class Statement {
		protected final ErrorOutput error_;

		protected Statement(ErrorOutput error) {
			error_ = error;
		}

		/**
		 * At the file's root, run for every statement before any is resolved.
		 */
		void declare() {
		}

		abstract void resolutionPass();

		/**
		 * Null when nothing was built, the reason having been reported.
		 */
		abstract CompiledAppStatementI buildApp(BuildScope build);

		/**
		 * At the root only what runs while the blueprint is made can stand; most statements need
		 * a script.
		 */
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			GlitterCompileErrors.setRequiresAppSpace(error_);
			return null;
		}
	}

	/**
	 * Builds a value a statement needs while the script runs, such as a condition; null when it
	 * could not be built.
	 */
	private static CompiledAppExpressionI buildAppValue(GSExpressionNode expression, boolean isResolved,
			GTypeI requiredType, BuildScope build) {
		if(!isResolved) {
			return null;
		}
		final GSExpressionNode.Result result = new GSExpressionNode.Result();
		expression.buildPass(result, false, build.getExecution());
		return result.toAppValue(requiredType, build.getExecution());
	}

	/**
	 * Builds a statement list into a command set of its own, as the body of a compound command.
	 */
	private static BCommandSet buildCommands(CompiledAppStatementI statements, ExecuteBlueprintGeneralData data,
			boolean isStrong, AlgorithmCallback algorithmCallback) throws AlgorithmHaltedException {
		final BCommandSet commands = new BCommandSet();
		statements.executeToBlueprint(data.createNewCommandSet(commands, isStrong), algorithmCallback);
		return commands;
	}

	private static final class CompiledStatementList implements CompiledAppStatementI {
		private final CompiledAppStatementI[] statements_;

		private CompiledStatementList(CompiledAppStatementI[] statements) {
			statements_ = statements;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			for(CompiledAppStatementI statement : statements_) {
				algorithmCallback.queryPleaseStop();
				statement.executeToBlueprint(data, algorithmCallback);
			}
		}
	}

	/**
	 * "type name;" or "type name = value;". The value is an assignment built like any other, so
	 * at file level it must be something known while compiling.
	 */
	private static final class VariableDefinition extends Statement implements JStatementPeer.VariableDefinitionPatternPeer {
		private final String typeName_;
		private final ErrorOutput typeError_;
		private final String name_;
		private final Scope scope_;
		private final GExecutionSpaceType exSpace_;
		private GSExpressionNode initialValueOrNull_;
		private boolean isDeclared_ = false;
		private boolean isValueResolved_ = false;
		private GeneralVariableI variable_;

		private VariableDefinition(String typeName, ErrorOutput typeError, String name, ErrorOutput nameError,
				Scope scope, GExecutionSpaceType exSpace) {
			super(nameError);
			typeName_ = typeName;
			typeError_ = typeError;
			name_ = name;
			scope_ = scope;
			exSpace_ = exSpace;
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForInitialValue() {
			return (initialValueOrNull_ = new GSExpressionNode(scope_, error_, exSpace_));
		}

		@Override
		public void end() {
		}

		@Override
		void declare() {
			isDeclared_ = true;
			final GTypeI type;
			try {
				type = scope_.environment_.getType(typeName_);
			} catch(ParsingException e) {
				e.updateError(typeError_);
				return;
			}
			try {
				variable_ = scope_.environment_.declareVariable(name_, type);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
		}

		@Override
		void resolutionPass() {
			if(initialValueOrNull_ != null) {
				isValueResolved_ = (initialValueOrNull_.resolutionPass(scope_.environment_) != null);
			}
			// In a body the value is resolved first, so it cannot see the variable it sets.
			if(!isDeclared_) {
				declare();
			}
			if((variable_ != null) && (initialValueOrNull_ != null)) {
				variable_.informBeingAssignedBeforeBuildPass(scope_.environment_.getMacroExecutionScope());
				if(scope_.isApp_) {
					variable_.informBeinAssignedInAppSpace(exSpace_);
				}
			}
		}

		/**
		 * Null when there is nothing to set.
		 */
		private GSExpressionNode.Result buildInitialisation(BuildScope build) {
			if((initialValueOrNull_ == null) || (variable_ == null) || !isValueResolved_) {
				return null;
			}
			final GSExecutionEnvironmentI execution = build.getExecution();
			final GSExpressionNode.Result result = new GSExpressionNode.Result();
			GSExpressionNode.buildAssignment(
					(target, useMacroVersionIfAvailable, environment) -> variable_.createAccessExpression(target, error_,
							useMacroVersionIfAvailable, scope_.environment_.getMacroExecutionScope(), environment),
					initialValueOrNull_, result, build.isRootLevel_, execution);
			return result;
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final GSExpressionNode.Result result = buildInitialisation(build);
			return (result == null) ? null : result.toAppStatement();
		}

		/**
		 * A file variable also gives its name to the blueprint, so the runner can read it by name.
		 */
		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			final GSExpressionNode.Result result = buildInitialisation(build);
			final RootLevelMacroStatementI initialOrNull = (result == null) ? null : result.toRootStatement(error_);
			if(!(variable_ instanceof FileVariable)) {
				return initialOrNull;
			}
			final FileVariable variable = (FileVariable)variable_;
			return (data, algorithmCallback) -> {
				variable.nameIn(BPStructureSet.formAllVariables(data.getPrimaryStructureSet()));
				if(initialOrNull != null) {
					initialOrNull.executeToBlueprint(data, algorithmCallback);
				}
			};
		}
	}

	/**
	 * "expression;": a call, an assignment or anything else that may stand as a statement.
	 */
	private static final class ExpressionStatement extends Statement {
		private final GSExpressionNode expression_;
		private final Scope scope_;
		private boolean isResolved_ = false;

		private ExpressionStatement(ErrorOutput error, GSExpressionNode expression, Scope scope) {
			super(error);
			expression_ = expression;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			isResolved_ = (expression_.resolutionPass(scope_.environment_) != null);
		}

		private GSExpressionNode.Result build(BuildScope build) {
			final GSExpressionNode.Result result = new GSExpressionNode.Result();
			if(isResolved_) {
				expression_.buildPass(result, build.isRootLevel_, build.getExecution());
			}
			return result;
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			return build(build).toAppStatement();
		}

		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			return build(build).toRootStatement(error_);
		}
	}

	/**
	 * A statement of the library, such as a broadcast.
	 */
	private static final class LibraryStatement extends Statement {
		private final GSStatementI statement_;

		private LibraryStatement(ErrorOutput error, GSStatementI statement) {
			super(error);
			statement_ = statement;
		}

		@Override
		void resolutionPass() {
			statement_.resolutionPass();
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompiledAppStatementI[] result = new CompiledAppStatementI[1];
			statement_.buildPass(statement -> result[0] = statement, build.getFileEnvironment());
			return result[0];
		}

		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			return statement_.buildPassRoot(build.getFileEnvironment(), build.isRootLevel_);
		}
	}

	/**
	 * "when event { ... }". Each event block is a runtime block of the file: it gets a slot while
	 * resolving, and its commands are written when the blueprint is made.
	 */
	private static final class EventDefinition extends Statement implements JStatementPeer.EventPatternPeer {
		private final JStatementPeer.EventType type_;
		/**
		 * The message, key, backdrop or scene name; null for the other events.
		 */
		private final String nameOrNull_;
		private final GSStatementBlock body_;
		private GSExpressionNode valueOrNull_;
		private boolean isValueResolved_ = false;
		private RootBlockIndex blockIndex_;
		private MessageIndex messageIndexOrNull_;

		private EventDefinition(JStatementPeer.EventType type, String nameOrNull, ErrorOutput error,
				GSStatementBlock body) {
			super(error);
			type_ = type;
			nameOrNull_ = nameOrNull;
			body_ = body;
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForValue() {
			// Worked out by the event's script, so it is an app value of the body's list.
			return (valueOrNull_ = body_.createExpression(error_));
		}

		@Override
		public JStatementPeer.Indirect getJStatementForBody() {
			return body_;
		}

		@Override
		public void end() {
		}

		@Override
		void declare() {
			blockIndex_ = body_.scope_.file_.fileEnvironment_.allocateEventBlockIndex();
		}

		@Override
		void resolutionPass() {
			final Scope scope = body_.scope_;
			if(type_ == JStatementPeer.EventType.MESSAGE) {
				try {
					messageIndexOrNull_ = scope.file_.getProjectEnvironment().getMessageIndex(nameOrNull_);
				} catch(ParsingException e) {
					e.updateError(error_);
				}
			} else if(type_ == JStatementPeer.EventType.SCENE_START) {
				// Scenes are names of the project; the blueprint finds the scene by the same name.
				try {
					scope.environment_.getVariable(nameOrNull_);
				} catch(ParsingException e) {
					e.updateError(error_);
				}
			}
			if(valueOrNull_ != null) {
				isValueResolved_ = (valueOrNull_.resolutionPass(scope.environment_) != null);
			}
			body_.resolutionPassInBody();
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			// Never in a body, see checkFileLevel.
			return null;
		}

		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			final BuildScope script = build.createScript();
			CompiledAppExpressionI value = null;
			if(valueOrNull_ != null) {
				value = buildAppValue(valueOrNull_, isValueResolved_, StandardGTypes.DOUBLE_TYPE, script);
				if(value == null) {
					return null;
				}
			}
			return new CompiledEvent(this, value, body_.buildBody(script), error_.createParseMark());
		}

		private BPEventInfo.EventKind getKind() {
			switch(type_) {
				case MESSAGE:
					return BPEventInfo.EventKind.MESSAGE;
				case KEY:
					return BPEventInfo.EventKind.KEY;
				case BACKDROP:
					return BPEventInfo.EventKind.BACKDROP;
				case TIMER:
					return BPEventInfo.EventKind.TIMER;
				case LOUDNESS:
					return BPEventInfo.EventKind.LOUDNESS;
				case CLICKED:
					return BPEventInfo.EventKind.CLICKED;
				case CLONE_START:
					return BPEventInfo.EventKind.CLONE_START;
				case SCENE_START:
					return BPEventInfo.EventKind.SCENE_START;
				case SERVER_STARTED:
					return BPEventInfo.EventKind.SERVER_STARTED;
				case SERVER_FAILED:
					return BPEventInfo.EventKind.SERVER_FAILED;
				case SERVER_LOST:
					return BPEventInfo.EventKind.SERVER_LOST;
				case CLIENT_STARTED:
					return BPEventInfo.EventKind.CLIENT_STARTED;
				case CLIENT_FAILED:
					return BPEventInfo.EventKind.CLIENT_FAILED;
				case CLIENT_FOUND:
					return BPEventInfo.EventKind.CLIENT_FOUND;
				case CLIENT_LOST:
					return BPEventInfo.EventKind.CLIENT_LOST;
				default:
					return BPEventInfo.EventKind.FLAG;
			}
		}

		/**
		 * The event's number within its kind, which also counts it in the object's event info.
		 * The C64 stage only knows flag and message events, so other kinds give null there.
		 */
		private EventIndex allocateEventIndex(ExecuteBlueprintRootEnvironmentI data) throws AlgorithmHaltedException {
			switch(type_) {
				case FLAG:
					return data.allocateFlagEvent();
				case MESSAGE:
					return data.allocateMessageEvent();
				default:
					break;
			}
			final EventIndex[] result = new EventIndex[1];
			data.querySpecifics(new SpecificExecutionRootUserI() {
				@Override
				public void setIsStandard(StandardExecuteBlueprintRootData root) {
					result[0] = allocateStandardEventIndex(root);
				}

				@Override
				public void setIsC64(SpecificExceuteRootC64EnvironmentI root) {
				}
			});
			return result[0];
		}

		private EventIndex allocateStandardEventIndex(StandardExecuteBlueprintRootData root) {
			switch(type_) {
				case KEY:
					return root.allocateKeyEvent();
				case BACKDROP:
					return root.allocateBackdropChangedEvent();
				case TIMER:
					return root.allocateTimerEvent();
				case LOUDNESS:
					return root.allocateLoudnessEvent();
				case CLICKED:
					return root.allocateClickedEvent();
				case CLONE_START:
					return root.allocateClonedEvent();
				case SCENE_START:
					return root.allocateSceneStartIndex();
				case SERVER_STARTED:
					return root.allocateServerStartedEvent();
				case SERVER_FAILED:
					return root.allocateServerFailedEvent();
				case SERVER_LOST:
					return root.allocateServerLostEvent();
				case CLIENT_STARTED:
					return root.allocateClientStartedEvent();
				case CLIENT_FAILED:
					return root.allocateClientFailedEvent();
				case CLIENT_FOUND:
					return root.allocateClientFoundEvent();
				case CLIENT_LOST:
					return root.allocateClientLostEvent();
				case MESSAGE:
					return root.allocateMessageEvent();
				default:
					return root.allocateFlagEvent();
			}
		}
	}

	private static final class CompiledEvent implements RootLevelMacroStatementI {
		private final EventDefinition definition_;
		private final CompiledAppExpressionI valueOrNull_;
		private final CompiledAppStatementI body_;
		private final CompileObjectMark parseMark_;

		private CompiledEvent(EventDefinition definition, CompiledAppExpressionI valueOrNull, CompiledAppStatementI body,
				CompileObjectMark parseMark) {
			definition_ = definition;
			valueOrNull_ = valueOrNull;
			body_ = body;
			parseMark_ = parseMark;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			final BCommandSet commands = new BCommandSet();
			final ExecuteBlueprintGeneralData script = definition_.body_.createScriptData(data, commands);
			final BPItemI valueOrNull = (valueOrNull_ == null) ? null
					: valueOrNull_.calculateBlueprintValue(script, algorithmCallback);
			body_.executeToBlueprint(script, algorithmCallback);
			final MessageIndex messageIndex = definition_.messageIndexOrNull_;
			if(messageIndex != null) {
				data.registerGlobalMessageName(messageIndex, definition_.nameOrNull_, definition_.nameOrNull_);
			}
			final EventIndex eventIndex = definition_.allocateEventIndex(data);
			if(eventIndex == null) {
				script.addError("This event is not available for this kind of project", parseMark_);
				return;
			}
			data.getPrimaryStructureSet().setEventBlock(definition_.blockIndex_, definition_.getKind(), eventIndex,
					messageIndex, definition_.nameOrNull_, valueOrNull, commands);
		}
	}

	/**
	 * A custom block ("[turbo] block name(parameters) { ... }") or, with no name, the sprite's
	 * constructor. The parameters form a FunctionParameter chain registered in the body's names.
	 */
	static final class BlockDefinition extends Statement implements JStatementPeer.BlockDefinitionPatternPeer,
			ConstructorDefinitionI {
		/**
		 * Null for the constructor.
		 */
		private final String name_;
		private final boolean isTurbo_;
		private final GSStatementBlock body_;
		private final FileContext file_;
		/**
		 * The parameters of one block are read together, as one variable set.
		 */
		private final VariableSetIndex variableSetIndex_;
		private FunctionParameter lastParameterOrNull_;
		private LocalFunctionIndex functionIndex_;

		private BlockDefinition(String name, boolean isTurbo, ErrorOutput error, GSStatementBlock body, FileContext file) {
			super(error);
			name_ = name;
			isTurbo_ = isTurbo;
			body_ = body;
			file_ = file;
			variableSetIndex_ = file.getProjectEnvironment().allocateVariableSetIndex();
		}

		private boolean isConstructor() {
			return name_ == null;
		}

		@Override
		public BlockParameterDefPatternPeer addBlockParameterDefForParameters(
				String type, int typeLine, int typeCharacter, String name, int nameLine, int nameCharacter) {
			final Scope scope = body_.scope_;
			lastParameterOrNull_ = new FunctionParameter(type, scope.createError(typeLine, typeCharacter), name,
					scope.createError(nameLine, nameCharacter), scope.environment_, variableSetIndex_, lastParameterOrNull_,
					body_.exSpace_);
			return lastParameterOrNull_;
		}

		@Override
		public JStatementPeer.Indirect getJStatementForBody() {
			return body_;
		}

		@Override
		public void end() {
		}

		@Override
		void declare() {
			if(isConstructor()) {
				try {
					file_.fileEnvironment_.registerConstructor(this);
				} catch(ParsingException e) {
					e.updateError(error_);
				}
			} else {
				functionIndex_ = file_.fileEnvironment_.allocateScratchBlockIndex();
			}
		}

		@Override
		void resolutionPass() {
			if(lastParameterOrNull_ != null) {
				lastParameterOrNull_.resolutionPass(body_.scope_.environment_);
			}
			body_.resolutionPassInBody();
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			// Never in a body, see checkFileLevel.
			return null;
		}

		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			return new CompiledBlockDefinition(this, body_.buildBody(build.createScript()));
		}

		/**
		 * Read when the blueprint is made, which only happens for a build without errors, so
		 * every parameter has its type by then.
		 */
		private BPParameter[] getBlueprintParameters() {
			return (lastParameterOrNull_ == null) ? new BPParameter[0] : lastParameterOrNull_.buildPass();
		}

		/**
		 * One compiled value per parameter, in declaration order. Failures are reported to
		 * callError.
		 */
		@Override
		public CompiledAppExpressionI[] createArguments(FunctionArgumentValueAccessI arguments, ErrorOutput callError,
				GSExecutionEnvironmentI environment) {
			if(lastParameterOrNull_ == null) {
				arguments.checkNoArguments(callError);
				return new CompiledAppExpressionI[0];
			}
			return lastParameterOrNull_.createArguments(arguments, callError, environment);
		}

		/**
		 * A call of this block by name. A custom block gives no value, so the call is a statement.
		 */
		void buildCall(ExpressionTargetI target, FunctionArgumentValueAccessI arguments, ErrorOutput callError,
				GSExecutionEnvironmentI environment) {
			final CompiledAppExpressionI[] values = createArguments(arguments, callError, environment);
			target.setAppSpace(new LocalBlockCall(this, values, callError.createParseMark()), StandardGTypes.VOID_TYPE,
					callError);
		}
	}

	private static final class CompiledBlockDefinition implements RootLevelMacroStatementI {
		private final BlockDefinition definition_;
		private final CompiledAppStatementI body_;

		private CompiledBlockDefinition(BlockDefinition definition, CompiledAppStatementI body) {
			definition_ = definition;
			body_ = body;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintRootEnvironmentI data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			final BCommandSet commands = new BCommandSet();
			body_.executeToBlueprint(definition_.body_.createScriptData(data, commands), algorithmCallback);
			if(definition_.isConstructor()) {
				data.registerConstructor(definition_.getBlueprintParameters(), commands, definition_.variableSetIndex_,
						false);
			} else {
				data.getPrimaryStructureSet().setFunction(definition_.functionIndex_, commands);
			}
		}
	}

	private static final class LocalBlockCall extends AbstractAppStatementExpression {
		private final BlockDefinition definition_;
		private final CompiledAppExpressionI[] values_;
		private final CompileObjectMark parseMark_;

		private LocalBlockCall(BlockDefinition definition, CompiledAppExpressionI[] values, CompileObjectMark parseMark) {
			super(definition.name_);
			definition_ = definition;
			values_ = values;
			parseMark_ = parseMark;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			final BPItemI[] arguments = new BPItemI[values_.length];
			for(int i = 0; i < values_.length; i++) {
				arguments[i] = values_[i].calculateBlueprintValue(data, algorithmCallback);
			}
			data.addCallLocalBlock(definition_.functionIndex_, definition_.isTurbo_, arguments,
					definition_.variableSetIndex_, parseMark_);
		}
	}

	private static final class IfStatement extends Statement implements JStatementPeer.IfPatternPeer {
		private final GSStatementBlock parent_;
		private final GSExpressionNode condition_;
		private final GSStatementBlock then_;
		private GSStatementBlock elseOrNull_;
		private boolean isConditionResolved_ = false;

		private IfStatement(ErrorOutput error, GSStatementBlock parent) {
			super(error);
			parent_ = parent;
			condition_ = parent.createExpression(error);
			then_ = parent.createNestedList(error, false);
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForCondition() {
			return condition_;
		}

		@Override
		public JStatementPeer.Indirect getJStatementForThen() {
			return then_;
		}

		@Override
		public JStatementPeer.Indirect getJStatementForElse() {
			return (elseOrNull_ = parent_.createNestedList(error_, false));
		}

		@Override
		public void end() {
		}

		@Override
		void resolutionPass() {
			isConditionResolved_ = (condition_.resolutionPass(parent_.scope_.environment_) != null);
			then_.resolutionPassInBody();
			if(elseOrNull_ != null) {
				elseOrNull_.resolutionPassInBody();
			}
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompiledAppExpressionI condition = buildAppValue(condition_, isConditionResolved_,
					StandardGTypes.BOOLEAN_TYPE, build);
			final CompiledAppStatementI thenStatements = then_.buildBody(build);
			final CompiledAppStatementI elseStatements = (elseOrNull_ == null) ? null : elseOrNull_.buildBody(build);
			if(condition == null) {
				return null;
			}
			return new CompiledIf(condition, thenStatements, elseStatements, parent_.scope_.isTurbo_);
		}
	}

	private static final class CompiledIf implements CompiledAppStatementI {
		private final CompiledAppExpressionI condition_;
		private final CompiledAppStatementI then_;
		private final CompiledAppStatementI elseOrNull_;
		private final boolean isStrong_;

		private CompiledIf(CompiledAppExpressionI condition, CompiledAppStatementI then, CompiledAppStatementI elseOrNull,
				boolean isStrong) {
			condition_ = condition;
			then_ = then;
			elseOrNull_ = elseOrNull;
			isStrong_ = isStrong;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			final BPItemI condition = condition_.calculateBlueprintValue(data, algorithmCallback);
			final BCommandSet thenCommands = buildCommands(then_, data, isStrong_, algorithmCallback);
			if(elseOrNull_ == null) {
				data.addIfBlock(condition, thenCommands);
			} else {
				data.addIfElseBlock(condition, thenCommands, buildCommands(elseOrNull_, data, isStrong_, algorithmCallback));
			}
		}
	}

	/**
	 * A loop with a value in its head, the count of a repeat or the condition of a while, and a
	 * body.
	 */
	private abstract static class HeadedLoopStatement extends Statement {
		protected final GSExpressionNode head_;
		private final GTypeI headType_;
		private final GSStatementBlock body_;
		private final Scope scope_;
		private boolean isHeadResolved_ = false;

		protected HeadedLoopStatement(ErrorOutput error, GSExpressionNode head, GTypeI headType, GSStatementBlock body,
				Scope scope) {
			super(error);
			head_ = head;
			headType_ = headType;
			body_ = body;
			scope_ = scope;
		}

		public JStatementPeer.Indirect getJStatementForBody() {
			return body_;
		}

		public void end() {
		}

		@Override
		void resolutionPass() {
			isHeadResolved_ = (head_.resolutionPass(scope_.environment_) != null);
			body_.resolutionPassInBody();
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompiledAppExpressionI head = buildAppValue(head_, isHeadResolved_, headType_, build);
			final CompiledAppStatementI body = body_.buildBody(build);
			if(head == null) {
				return null;
			}
			return buildLoop(head, body, scope_.isTurbo_);
		}

		abstract CompiledAppStatementI buildLoop(CompiledAppExpressionI head, CompiledAppStatementI body,
				boolean isStrong);
	}

	private static final class RepeatStatement extends HeadedLoopStatement implements JStatementPeer.RepeatPatternPeer {
		private RepeatStatement(ErrorOutput error, GSExpressionNode count, GSStatementBlock body, Scope scope) {
			super(error, count, StandardGTypes.DOUBLE_TYPE, body, scope);
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForCount() {
			return head_;
		}

		@Override
		CompiledAppStatementI buildLoop(CompiledAppExpressionI count, CompiledAppStatementI body, boolean isStrong) {
			final CompileObjectMark parseMark = error_.createParseMark();
			return (data, algorithmCallback) -> data.addRepeatCountBlock(
					count.calculateBlueprintValue(data, algorithmCallback),
					buildCommands(body, data, isStrong, algorithmCallback), isStrong, parseMark);
		}
	}

	private static final class WhileStatement extends HeadedLoopStatement implements JStatementPeer.WhilePatternPeer {
		private WhileStatement(ErrorOutput error, GSExpressionNode condition, GSStatementBlock body, Scope scope) {
			super(error, condition, StandardGTypes.BOOLEAN_TYPE, body, scope);
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForCondition() {
			return head_;
		}

		@Override
		CompiledAppStatementI buildLoop(CompiledAppExpressionI condition, CompiledAppStatementI body, boolean isStrong) {
			return (data, algorithmCallback) -> data.addWhileLoopBlock(
					condition.calculateBlueprintValue(data, algorithmCallback),
					buildCommands(body, data, isStrong, algorithmCallback), isStrong);
		}
	}

	private static final class ForeverStatement extends Statement {
		private final GSStatementBlock body_;
		private final Scope scope_;

		private ForeverStatement(ErrorOutput error, GSStatementBlock body, Scope scope) {
			super(error);
			body_ = body;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			body_.resolutionPassInBody();
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompiledAppStatementI body = body_.buildBody(build);
			final boolean isStrong = scope_.isTurbo_;
			return (data, algorithmCallback) -> data.addForeverBlock(
					buildCommands(body, data, isStrong, algorithmCallback), isStrong);
		}
	}

	/**
	 * "waitUntil (condition);" and "waitWhile (condition);".
	 */
	private static final class WaitStatement extends Statement {
		private final GSExpressionNode condition_;
		private final boolean isUntil_;
		private final Scope scope_;
		private boolean isConditionResolved_ = false;

		private WaitStatement(ErrorOutput error, GSExpressionNode condition, boolean isUntil, Scope scope) {
			super(error);
			condition_ = condition;
			isUntil_ = isUntil;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			isConditionResolved_ = (condition_.resolutionPass(scope_.environment_) != null);
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompiledAppExpressionI condition = buildAppValue(condition_, isConditionResolved_,
					StandardGTypes.BOOLEAN_TYPE, build);
			if(condition == null) {
				return null;
			}
			if(isUntil_) {
				return (data, algorithmCallback) -> data.addWaitUntil(condition.calculateBlueprintValue(data, algorithmCallback));
			}
			return (data, algorithmCallback) -> data.addWaitWhile(condition.calculateBlueprintValue(data, algorithmCallback));
		}
	}

	/**
	 * "promise { expression; } then { ... } fail { ... }". The runner waits on a value, so the
	 * promise's body is the one expression that gives it.
	 */
	private static final class PromiseStatement extends Statement implements JStatementPeer.PromisePatternPeer {
		private final GSStatementBlock parent_;
		private final GSStatementBlock body_;
		private GSStatementBlock thenOrNull_;
		private GSStatementBlock failOrNull_;

		private PromiseStatement(ErrorOutput error, GSStatementBlock parent) {
			super(error);
			parent_ = parent;
			body_ = parent.createNestedList(error, false);
		}

		@Override
		public JStatementPeer.Indirect getJStatementForBody() {
			return body_;
		}

		@Override
		public JStatementPeer.Indirect getJStatementForThen() {
			return (thenOrNull_ = parent_.createNestedList(error_, false));
		}

		@Override
		public JStatementPeer.Indirect getJStatementForFail() {
			return (failOrNull_ = parent_.createNestedList(error_, false));
		}

		@Override
		public void end() {
		}

		/**
		 * Null, with the error reported, when the body is not a single expression.
		 */
		private ExpressionStatement getPromisedExpression() {
			if((body_.statements_.size() == 1) && (body_.statements_.elementAt(0) instanceof ExpressionStatement)) {
				return (ExpressionStatement)body_.statements_.elementAt(0);
			}
			error_.generalSemanticError("A promise holds exactly one expression");
			return null;
		}

		@Override
		void resolutionPass() {
			body_.resolutionPassInBody();
			if(thenOrNull_ != null) {
				thenOrNull_.resolutionPassInBody();
			}
			if(failOrNull_ != null) {
				failOrNull_.resolutionPassInBody();
			}
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final ExpressionStatement expression = getPromisedExpression();
			final CompiledAppStatementI thenOrNull = (thenOrNull_ == null) ? null : thenOrNull_.buildBody(build);
			final CompiledAppStatementI failOrNull = (failOrNull_ == null) ? null : failOrNull_.buildBody(build);
			if(expression == null) {
				return null;
			}
			final CompiledAppExpressionI value = buildAppValue(expression.expression_, expression.isResolved_, null,
					build);
			if(value == null) {
				return null;
			}
			final boolean isStrong = parent_.scope_.isTurbo_;
			return (data, algorithmCallback) -> {
				final BPItemI promised = value.calculateBlueprintValue(data, algorithmCallback);
				if(failOrNull == null) {
					// With neither branch written the promise is still waited for.
					data.addPromiseWithThenBlock(promised, (thenOrNull == null) ? new BCommandSet()
							: buildCommands(thenOrNull, data, isStrong, algorithmCallback));
				} else if(thenOrNull == null) {
					data.addPromiseWithFailBlock(promised, buildCommands(failOrNull, data, isStrong, algorithmCallback));
				} else {
					data.addPromiseWithThenAndFailBlock(promised, buildCommands(thenOrNull, data, isStrong, algorithmCallback),
							buildCommands(failOrNull, data, isStrong, algorithmCallback));
				}
			};
		}
	}

	/**
	 * "goToScene("name");": the scene is a name of the project, which turns itself into the
	 * statement.
	 */
	private static final class GoToSceneStatement extends Statement {
		private final String sceneName_;
		private final Scope scope_;
		private GeneralVariableI scene_;

		private GoToSceneStatement(ErrorOutput error, String sceneName, Scope scope) {
			super(error);
			sceneName_ = sceneName;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			try {
				scene_ = scope_.environment_.getVariable(sceneName_);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			if(scene_ == null) {
				return null;
			}
			final CompiledAppStatementI[] result = new CompiledAppStatementI[1];
			try {
				final GeneralExpressionI scene = scene_.createGeneralAccessExpression(
						scope_.environment_.getMacroExecutionScope(), error_, build.getExecution());
				scene.useAsGoScene(statement -> result[0] = statement);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
			return result[0];
		}
	}

	/**
	 * The statements that are a single command: stop, pause, break, yield and deleteClone.
	 */
	private enum Command {
		STOP_THIS_SCRIPT {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addStopThisScript();
			}
		},
		STOP_ALL {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addStopAllScripts();
			}
		},
		STOP_OTHER_SCRIPTS {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(parseMark).addStopOtherScripts();
			}
		},
		PAUSE {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addSimplePause(parseMark);
			}
		},
		BREAK {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addSimpleBreak(parseMark);
			}
		},
		YIELD {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addYield();
			}
		},
		DELETE_CLONE {
			@Override
			void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark) {
				data.addDeleteClone();
			}
		};

		abstract void addTo(ExecuteBlueprintGeneralData data, CompileObjectMark parseMark);
	}

	private static final class CommandStatement extends Statement {
		private final Command command_;
		private final Scope scope_;

		private CommandStatement(ErrorOutput error, Command command, Scope scope) {
			super(error);
			command_ = command;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			if((command_ == Command.BREAK) && !scope_.isInLoop_) {
				error_.generalSemanticError("'break' is only allowed inside a loop");
			}
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			final CompileObjectMark parseMark = error_.createParseMark();
			return (data, algorithmCallback) -> command_.addTo(data, parseMark);
		}
	}

	/**
	 * A sprite's part in a scene, from the deprecated scene setup calls.
	 */
	private static final class SceneSetupStatement extends Statement {
		private final String sceneVarName_;
		private final Scope scope_;

		private SceneSetupStatement(ErrorOutput error, String sceneVarName, Scope scope) {
			super(error);
			sceneVarName_ = sceneVarName;
			scope_ = scope;
		}

		@Override
		void resolutionPass() {
			try {
				scope_.environment_.getVariable(sceneVarName_);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
		}

		@Override
		CompiledAppStatementI buildApp(BuildScope build) {
			return null;
		}

		@Override
		RootLevelMacroStatementI buildRoot(BuildScope build) {
			return null;
		}
	}
}
