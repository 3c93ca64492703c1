package org.syrabex.glitter.gscript;

import org.syrabex.gjava.austenx.peg.base.JExpressionPeer;
import org.syrabex.gjava.austenx.peg.base.VariableReferencePeer;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.CompiledMacroStatementI;
import org.syrabex.glitter.compiled.GSpriteDetailsI;
import org.syrabex.glitter.compiled.GStageDetailsI;
import org.syrabex.glitter.compiled.env.GRuntimeEnvironmentI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.BaseSpriteIndexType;
import org.syrabex.glitter.general.index.GlobalSceneSpriteIndex;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.SceneIndex;
import org.syrabex.glitter.script.GSExpressionEndpointI;
import org.syrabex.glitter.script.VariableReferenceBlock;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.binfunc.ScratchNotFunctionExpression;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralCompiledMacroExpression;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.DynamicExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.library.StandardGSFunctions;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * One slot of an expression and the parser's peer for it. The parser fills it with exactly one
 * create call, which fixes the kind of node. The node resolves its names in the resolution pass
 * and, in the build pass, hands its result to a target: in macro space when it is known while
 * compiling, in app space otherwise.
 */
public class GSExpressionNode implements JExpressionPeer.Indirect, GSExpressionI, GSExpressionResolvedI,
		GSExpressionEndpointI {
	/**
	 * Leads to the statement list the expression stands in (see GSStatementBlock.Scope); nodes
	 * below this one get the same user.
	 */
	private final GSSettledExecutionSpaceUser spaceUser_;
	/**
	 * Used until the create call gives the node its own position, and when there is no file to
	 * position errors in.
	 */
	private final ErrorOutput parentError_;
	private final GExecutionSpaceType exSpace_;
	private Node node_;
	private boolean isResolved_ = false;

	public GSExpressionNode(GSSettledExecutionSpaceUser spaceUser, ErrorOutput parentError, GExecutionSpaceType exSpace) {
		spaceUser_ = spaceUser;
		parentError_ = parentError;
		exSpace_ = exSpace;
	}

	private ErrorOutput createError(int line, int character) {
		return GSStatementBlock.Scope.createError(spaceUser_, parentError_, line, character);
	}

	private GSExpressionNode createChild(ErrorOutput error) {
		return new GSExpressionNode(spaceUser_, error, exSpace_);
	}

	/**
	 * Null when a name could not be resolved; the error has been reported.
	 */
	public GSExpressionResolvedI resolutionPass(ExpressionCompileEnvironmentI environment) {
		if(node_ == null) {
			parentError_.generalSemanticError("An expression is missing");
			return null;
		}
		isResolved_ = node_.resolve(environment);
		return isResolved_ ? this : null;
	}

	/**
	 * Gives the target nothing when resolution failed, or when building failed with an error
	 * already reported.
	 */
	@Override
	public void buildPass(ExpressionTargetI target, boolean useMacroVersionIfAvailable,
			GSExecutionEnvironmentI environment) {
		if(isResolved_) {
			node_.build(target, useMacroVersionIfAvailable, environment);
		}
	}

	/**
	 * Builds "target = value" into resultTarget: the target is built first, and the space it ends
	 * up in decides which assignment target the value is built into.
	 */
	static void buildAssignment(GSExpressionEndpointI targetEndpoint, final GSExpressionNode value,
			final ExpressionTargetI resultTarget, final boolean useMacroVersionIfAvailable,
			final GSExecutionEnvironmentI environment) {
		targetEndpoint.buildPass(new AbstractGeneralExpressionTarget() {
			@Override
			public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
				try {
					value.buildPass(result.useAsAssignmentTargetForMacro(resultTarget, environment.isSloppy(), environment),
							useMacroVersionIfAvailable, environment);
				} catch(ParsingException e) {
					e.updateError(expressionError);
				}
			}

			@Override
			public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
				try {
					value.buildPass(result.useAsAssignmentTargetForAppSpace(resultTarget, environment.isSloppy(),
							environment), useMacroVersionIfAvailable, environment);
				} catch(ParsingException e) {
					e.updateError(expressionError);
				}
			}
		}, useMacroVersionIfAvailable, environment);
	}

	/**
	 * Makes node the one this slot holds, and gives it back for the parser to fill.
	 */
	private <T extends Node> T setNode(T node) {
		node_ = node;
		return node;
	}

	// ---- the parser's calls

	@Override
	public void createInteger(long value, int line, int character) {
		node_ = new IntegerNode(createError(line, character), value);
	}

	@Override
	public void createDouble(double value, int line, int character) {
		final ErrorOutput error = createError(line, character);
		node_ = new ConstantNode(error, new GRuntimeValue().setAsDouble(value, error.createParseMark()),
				StandardGTypes.DOUBLE_TYPE);
	}

	@Override
	public void createString(String value, int line, int character) {
		final ErrorOutput error = createError(line, character);
		node_ = new ConstantNode(error, new GRuntimeValue().setAsString(value, error.createParseMark()),
				StandardGTypes.STRING_TYPE);
	}

	@Override
	public void createBoolean(boolean value, int line, int character) {
		node_ = new BooleanNode(createError(line, character), value);
	}

	@Override
	public void createVariable(String name, int line, int character) {
		node_ = new VariableNode(createError(line, character), name);
	}

	/**
	 * "this" is the variable the file binds to its own object.
	 */
	@Override
	public void createThis(int line, int character) {
		node_ = new VariableNode(createError(line, character), "this");
	}

	@Override
	public JExpressionPeer.Indirect createParenthesised(int line, int character) {
		return setNode(new ParenthesisedNode(createError(line, character))).inner_;
	}

	@Override
	public JExpressionPeer.Indirect createUnaryOperation(String symbol, int line, int character) {
		return setNode(new UnaryNode(createError(line, character), symbol)).operand_;
	}

	@Override
	public JExpressionPeer.BinaryOperationPatternPeer createBinaryOperation(String symbol, int line, int character) {
		return setNode(new BinaryNode(createError(line, character), symbol));
	}

	@Override
	public JExpressionPeer.CallPatternPeer createCall(String name, int line, int character) {
		return setNode(new CallNode(createError(line, character), name));
	}

	@Override
	public JExpressionPeer.CallPatternPeer createNew(String spriteName, int line, int character) {
		return setNode(new NewNode(createError(line, character), spriteName));
	}

	@Override
	public JExpressionPeer.Indirect createMemberAccess(String name, int line, int character) {
		return setNode(new MemberAccessNode(createError(line, character), name)).object_;
	}

	@Override
	public JExpressionPeer.MethodCallPatternPeer createMethodCall(String name, int line, int character) {
		return setNode(new MethodCallNode(createError(line, character), name));
	}

	@Override
	public JExpressionPeer.AssignmentPatternPeer createAssignment(int line, int character) {
		return setNode(new AssignmentNode(createError(line, character)));
	}

	@Override
	public JExpressionPeer.OpAssignOperationPatternPeer createOpAssignOperation(String symbol, int line, int character) {
		return setNode(new OpAssignNode(createError(line, character), symbol)).operation_;
	}

	// ---- nodes

	private abstract static class Node {
		protected final ErrorOutput error_;

		protected Node(ErrorOutput error) {
			error_ = error;
		}

		/**
		 * False when a name could not be resolved, the error having been reported. Child nodes
		 * are all resolved even after one fails, so every error shows in one pass.
		 */
		abstract boolean resolve(ExpressionCompileEnvironmentI environment);

		abstract void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment);
	}

	/**
	 * A value written in the script, which has no names to resolve.
	 */
	private abstract static class LiteralNode extends Node {
		protected LiteralNode(ErrorOutput error) {
			super(error);
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			return true;
		}
	}

	private static final class IntegerNode extends LiteralNode {
		private final long value_;

		private IntegerNode(ErrorOutput error, long value) {
			super(error);
			value_ = value;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			target.setIntegerPrimitive(value_, error_);
		}
	}

	private static final class BooleanNode extends LiteralNode {
		private final boolean value_;

		private BooleanNode(ErrorOutput error, boolean value) {
			super(error);
			value_ = value;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			target.setBooleanPrimitive(value_, error_);
		}
	}

	/**
	 * A number with a fraction or a string: a value known while compiling.
	 */
	private static final class ConstantNode extends LiteralNode {
		private final ConstantValue value_;
		private final GTypeI type_;

		private ConstantNode(ErrorOutput error, GRuntimeValue value, GTypeI type) {
			super(error);
			value_ = new ConstantValue(value);
			type_ = type;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			target.setMacroSpace(value_, type_, error_);
		}
	}

	private static final class ConstantValue extends AbstractGeneralCompiledMacroExpression {
		/**
		 * Only ever copied out, so every use gets a value of its own.
		 */
		private final GRuntimeValue value_;

		private ConstantValue(GRuntimeValue value) {
			value_ = value;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			value_.copyTo(target, value_.getMark());
		}
	}

	private final class VariableNode extends Node {
		private final String name_;
		private GeneralVariableI variable_;
		private MacroExScopeMark macroScope_;

		private VariableNode(ErrorOutput error, String name) {
			super(error);
			name_ = name;
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			macroScope_ = environment.getMacroExecutionScope();
			try {
				variable_ = GSStatementBlock.Scope.findVariable(spaceUser_, environment, name_);
				variable_.queryExSpace(exSpace_);
				return true;
			} catch(ParsingException e) {
				e.updateError(error_);
				return false;
			}
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			variable_.createAccessExpression(target, error_, useMacroVersionIfAvailable, macroScope_, environment);
		}
	}

	private final class ParenthesisedNode extends Node {
		private final GSExpressionNode inner_;

		private ParenthesisedNode(ErrorOutput error) {
			super(error);
			inner_ = createChild(error);
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			return inner_.resolutionPass(environment) != null;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			inner_.buildPass(target, useMacroVersionIfAvailable, environment);
		}
	}

	/**
	 * Looks up the library's operator for the operand types and has it build the operation; the
	 * operands are its arguments 0 and 1.
	 */
	private static void buildBinary(String symbol, Result left, Result right, ExpressionTargetI target,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment, ErrorOutput operatorError) {
		final GSFunctionI operation;
		try {
			operation = StandardGSFunctions.getBinaryOperationQuiet(left.type_, right.type_, symbol, environment,
					operatorError.createParseMark());
		} catch(ParsingException e) {
			e.updateError(operatorError);
			return;
		}
		if(operation == null) {
			operatorError.objectNotFoundError("operator", symbol);
			return;
		}
		operation.buildUsage(target, new CollectedArguments(new Result[] {left, right}), operatorError,
				useMacroVersionIfAvailable, environment);
	}

	/**
	 * "-x" is built as 0 - x and "~x" as x ^ -1, so they use the library's operators; "!x" negates
	 * the operand itself.
	 */
	private final class UnaryNode extends Node {
		private final String symbol_;
		private final GSExpressionNode operand_;

		private UnaryNode(ErrorOutput error, String symbol) {
			super(error);
			symbol_ = symbol;
			operand_ = createChild(error);
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isOperandResolved = (operand_.resolutionPass(environment) != null);
			if(!symbol_.equals("-") && !symbol_.equals("!") && !symbol_.equals("~")) {
				error_.objectNotFoundError("operator", symbol_);
				return false;
			}
			return isOperandResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			final Result operand = new Result();
			operand_.buildPass(operand, useMacroVersionIfAvailable, environment);
			if(!operand.isSet()) {
				return;
			}
			if(symbol_.equals("!")) {
				buildNot(target, operand, environment);
			} else if(symbol_.equals("-")) {
				final Result zero = new Result();
				zero.setIntegerPrimitive(0, error_);
				buildBinary("-", zero, operand, target, useMacroVersionIfAvailable, environment, error_);
			} else {
				final Result allBits = new Result();
				allBits.setIntegerPrimitive(-1, error_);
				buildBinary("^", operand, allBits, target, useMacroVersionIfAvailable, environment, error_);
			}
		}

		private void buildNot(ExpressionTargetI target, Result operand, GSExecutionEnvironmentI environment) {
			GlitterCompileErrors.checkInvalidTypes(StandardGTypes.BOOLEAN_TYPE, operand.type_, operand.error_, environment);
			try {
				if(operand.macro_ != null) {
					target.setMacroSpace(new MacroNot(operand.macro_.createMacroExpressionFinal(), error_.createParseMark()),
							StandardGTypes.BOOLEAN_TYPE, error_);
				} else if((operand.type_ == StandardGTypes.BOOLEAN_TYPE)
						&& !(operand.app_ instanceof ScratchNotFunctionExpression)) {
					// A value typed boolean (a variable, a parameter, keyPressed, ...) is a yes or
					// no answer whatever built it; getNotted only decides for the other types.
					target.setAppSpace(new ScratchNotFunctionExpression(operand.app_), StandardGTypes.BOOLEAN_TYPE, error_);
				} else {
					target.setAppSpace(operand.app_.getNotted(environment), StandardGTypes.BOOLEAN_TYPE, error_);
				}
			} catch(ParsingException e) {
				e.updateError(error_);
			}
		}
	}

	private static final class MacroNot extends AbstractGeneralCompiledMacroExpression {
		private final CompiledMacroExpressionI operand_;
		private final CompileObjectMark parseMark_;

		private MacroNot(CompiledMacroExpressionI operand, CompileObjectMark parseMark) {
			operand_ = operand;
			parseMark_ = parseMark;
		}

		@Override
		public void calculateMacroValueInto(GRuntimeEnvironmentI environment, GRuntimeValue target) {
			operand_.calculateMacroValueInto(environment, target);
			final boolean value = target.getBooleanValue();
			target.setAsBoolean(!value, parseMark_);
		}
	}

	private final class BinaryNode extends Node implements JExpressionPeer.BinaryOperationPatternPeer {
		private final String symbol_;
		private final GSExpressionNode left_;
		private final GSExpressionNode right_;

		private BinaryNode(ErrorOutput error, String symbol) {
			super(error);
			symbol_ = symbol;
			left_ = createChild(error);
			right_ = createChild(error);
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForLeft() {
			return left_;
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForRight() {
			return right_;
		}

		@Override
		public void end() {
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isLeftResolved = (left_.resolutionPass(environment) != null);
			final boolean isRightResolved = (right_.resolutionPass(environment) != null);
			return isLeftResolved && isRightResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			// Both operands are built first: the operator is chosen by their types.
			final Result left = new Result();
			left_.buildPass(left, useMacroVersionIfAvailable, environment);
			final Result right = new Result();
			right_.buildPass(right, useMacroVersionIfAvailable, environment);
			if(left.isSet() && right.isSet()) {
				buildBinary(symbol_, left, right, target, useMacroVersionIfAvailable, environment, error_);
			}
		}
	}

	/**
	 * The arguments of a call: positional ones, then named ones.
	 */
	private final class ArgumentList implements JExpressionPeer.CallPatternPeer {
		private final ErrorOutput callError_;
		private final SimpleVector<GSExpressionNode> unnamed_ = new SimpleVector<GSExpressionNode>();
		private final SimpleVector<String> names_ = new SimpleVector<String>();
		private final SimpleVector<GSExpressionNode> named_ = new SimpleVector<GSExpressionNode>();
		private final SimpleVector<ErrorOutput> nameErrors_ = new SimpleVector<ErrorOutput>();

		private ArgumentList(ErrorOutput callError) {
			callError_ = callError;
		}

		@Override
		public JExpressionPeer.Indirect addJExpressionForArguments() {
			final GSExpressionNode argument = createChild(callError_);
			unnamed_.addElement(argument);
			return argument;
		}

		@Override
		public JExpressionPeer.Indirect addJExpressionForNamedArguments(String name, int nameLine, int nameCharacter) {
			final ErrorOutput nameError = createError(nameLine, nameCharacter);
			if(names_.containsByEquality(name)) {
				nameError.repeatedObjectError("argument", name);
			}
			final GSExpressionNode argument = createChild(nameError);
			names_.addElement(name);
			nameErrors_.addElement(nameError);
			named_.addElement(argument);
			return argument;
		}

		@Override
		public void end() {
		}

		private boolean resolve(ExpressionCompileEnvironmentI environment) {
			boolean isResolved = true;
			for(GSExpressionNode argument : unnamed_) {
				isResolved &= (argument.resolutionPass(environment) != null);
			}
			for(GSExpressionNode argument : named_) {
				isResolved &= (argument.resolutionPass(environment) != null);
			}
			return isResolved;
		}

		/**
		 * Each argument is built once, here, and handed out from then on. Null when one of them
		 * could not be built.
		 */
		private CollectedArguments collect(boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			final Result[] unnamed = collect(unnamed_, useMacroVersionIfAvailable, environment);
			final Result[] named = collect(named_, useMacroVersionIfAvailable, environment);
			for(Result result : unnamed) {
				if(!result.isSet()) {
					return null;
				}
			}
			for(Result result : named) {
				if(!result.isSet()) {
					return null;
				}
			}
			return new CollectedArguments(unnamed, names_.copyInto(new String[names_.size()]), named,
					nameErrors_.copyInto(new ErrorOutput[nameErrors_.size()]));
		}

		private Result[] collect(SimpleVector<GSExpressionNode> arguments, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment) {
			final Result[] results = new Result[arguments.size()];
			for(int i = 0; i < results.length; i++) {
				results[i] = new Result();
				arguments.elementAt(i).buildPass(results[i], useMacroVersionIfAvailable, environment);
			}
			return results;
		}
	}

	/**
	 * A node that takes a list of arguments: a call, a new or a method call.
	 */
	private abstract class ArgumentsNode extends Node implements JExpressionPeer.CallPatternPeer {
		protected final ArgumentList arguments_;

		protected ArgumentsNode(ErrorOutput error) {
			super(error);
			arguments_ = new ArgumentList(error);
		}

		@Override
		public JExpressionPeer.Indirect addJExpressionForArguments() {
			return arguments_.addJExpressionForArguments();
		}

		@Override
		public JExpressionPeer.Indirect addJExpressionForNamedArguments(String name, int nameLine, int nameCharacter) {
			return arguments_.addJExpressionForNamedArguments(name, nameLine, nameCharacter);
		}

		@Override
		public void end() {
		}

		/**
		 * Builds the arguments, then has call build from them; the arguments are judged afterwards.
		 */
		protected void buildWithArguments(ExpressionTargetI target, boolean useMacroVersionIfAvailable,
				GSExecutionEnvironmentI environment, CallBuilder call) {
			final CollectedArguments arguments = arguments_.collect(useMacroVersionIfAvailable, environment);
			if(arguments == null) {
				return;
			}
			final BuildRecorder recorder = new BuildRecorder(target);
			try {
				call.build(recorder, arguments);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
			arguments.reportUnused(error_, recorder.isBuilt_);
		}
	}

	/**
	 * What a call, a new or a method call makes of its built arguments.
	 */
	private interface CallBuilder {
		void build(ExpressionTargetI target, CollectedArguments arguments) throws ParsingException;
	}

	/**
	 * "name(arguments)": a custom block of the file, which takes precedence, or a library
	 * function.
	 */
	private final class CallNode extends ArgumentsNode {
		private final String name_;
		private GSStatementBlock.BlockDefinition blockOrNull_;
		private GSFunctionI functionOrNull_;

		private CallNode(ErrorOutput error, String name) {
			super(error);
			name_ = name;
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isResolved = arguments_.resolve(environment);
			final GSStatementBlock.Scope scope = GSStatementBlock.Scope.find(spaceUser_);
			blockOrNull_ = (scope == null) ? null : scope.findBlock(name_);
			if(blockOrNull_ != null) {
				// A custom block is a script of its own, so only the app can run it.
				exSpace_.setIsApp();
				return isResolved;
			}
			functionOrNull_ = StandardGSFunctions.getNormalFunctionQuiet(name_);
			if(functionOrNull_ == null) {
				error_.objectNotFoundError("function", name_);
				return false;
			}
			functionOrNull_.queryExecutionSpace(exSpace_);
			return isResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			buildWithArguments(target, useMacroVersionIfAvailable, environment, (recorder, arguments) -> {
				if(blockOrNull_ != null) {
					blockOrNull_.buildCall(recorder, arguments, error_, environment);
				} else {
					functionOrNull_.buildUsage(recorder, arguments, error_, useMacroVersionIfAvailable, environment);
				}
			});
		}
	}

	/**
	 * "new Sprite(arguments)": the sprite's name gives the constructor.
	 */
	private final class NewNode extends ArgumentsNode {
		private final String spriteName_;
		private GeneralVariableI sprite_;
		private MacroExScopeMark macroScope_;

		private NewNode(ErrorOutput error, String spriteName) {
			super(error);
			spriteName_ = spriteName;
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isResolved = arguments_.resolve(environment);
			macroScope_ = environment.getMacroExecutionScope();
			try {
				sprite_ = GSStatementBlock.Scope.findVariable(spaceUser_, environment, spriteName_);
			} catch(ParsingException e) {
				e.updateError(error_);
				return false;
			}
			// A new sprite is made while the program runs.
			exSpace_.setIsApp();
			return isResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			buildWithArguments(target, useMacroVersionIfAvailable, environment,
					(recorder, arguments) -> sprite_.createGeneralAccessExpression(macroScope_, error_, environment)
							.useAsNewObjectExpression(recorder, arguments, environment, error_));
		}
	}

	/**
	 * "object.name". The node's position is that of the name.
	 */
	private final class MemberAccessNode extends Node {
		private final String name_;
		private final GSExpressionNode object_;
		private ExpressionCompileEnvironmentI compileEnvironment_;

		private MemberAccessNode(ErrorOutput error, String name) {
			super(error);
			name_ = name;
			object_ = createChild(error);
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			compileEnvironment_ = environment;
			return object_.resolutionPass(environment) != null;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			final Result object = new Result();
			object_.buildPass(object, useMacroVersionIfAvailable, environment);
			if(!object.isSet()) {
				return;
			}
			try {
				object.getExpression().useAsInstanceVariableAccess(name_, target, compileEnvironment_, error_, object.type_,
						useMacroVersionIfAvailable, environment);
			} catch(ParsingException e) {
				e.updateError(error_);
			}
		}
	}

	/**
	 * "object.name(arguments)". The node's position is that of the name.
	 */
	private final class MethodCallNode extends ArgumentsNode implements JExpressionPeer.MethodCallPatternPeer {
		private final String name_;
		private final GSExpressionNode object_;

		private MethodCallNode(ErrorOutput error, String name) {
			super(error);
			name_ = name;
			object_ = createChild(error);
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForObject() {
			return object_;
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isObjectResolved = (object_.resolutionPass(environment) != null);
			final boolean isResolved = arguments_.resolve(environment) && isObjectResolved;
			// A method called straight on a variable is told to it, as the interface asks.
			if(isObjectResolved && (object_.node_ instanceof VariableNode)) {
				((VariableNode)object_.node_).variable_.informMethodCalledOn(name_, environment.getMacroExecutionScope());
			}
			return isResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			final Result object = new Result();
			object_.buildPass(object, useMacroVersionIfAvailable, environment);
			if(!object.isSet()) {
				return;
			}
			buildWithArguments(target, useMacroVersionIfAvailable, environment,
					(recorder, arguments) -> object.getExpression().useAsInstanceMethodAccess(recorder, name_, arguments,
							error_, useMacroVersionIfAvailable, object.type_, environment));
		}
	}

	/**
	 * "target = value". The node's position is that of the "=".
	 */
	private final class AssignmentNode extends Node implements JExpressionPeer.AssignmentPatternPeer {
		private final VariableReferenceBlock target_;
		private final GSExpressionNode value_;

		private AssignmentNode(ErrorOutput error) {
			super(error);
			target_ = new VariableReferenceBlock(spaceUser_, error, exSpace_);
			value_ = createChild(error);
		}

		@Override
		public VariableReferencePeer.Indirect getVariableReferenceForTarget() {
			return target_;
		}

		@Override
		public JExpressionPeer.Indirect getJExpressionForValue() {
			return value_;
		}

		@Override
		public void end() {
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			final boolean isTargetResolved = (target_.resolutionPass(environment) != null);
			final boolean isValueResolved = (value_.resolutionPass(environment) != null);
			return isTargetResolved && isValueResolved;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			try {
				buildAssignment(target_.getAsExpressionEndpointAfterResolution(), value_, target,
						useMacroVersionIfAvailable, environment);
			} catch(ParsingException e) {
				e.updateError(target_.getBestError());
			}
		}
	}

	/**
	 * "target op= adjustment", which GSOpAssignBlock handles.
	 */
	private final class OpAssignNode extends Node {
		private final GSOpAssignBlock operation_;

		private OpAssignNode(ErrorOutput error, String symbol) {
			super(error);
			operation_ = new GSOpAssignBlock(symbol, spaceUser_, error, exSpace_);
		}

		@Override
		boolean resolve(ExpressionCompileEnvironmentI environment) {
			return operation_.resolutionPass(environment) != null;
		}

		@Override
		void build(ExpressionTargetI target, boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
			operation_.buildPass(target, useMacroVersionIfAvailable, environment);
		}
	}

	// ---- results

	/**
	 * Keeps what an expression built into, in whichever space, so it can be used afterwards: as a
	 * statement, as a value, or handed on as an argument.
	 */
	static final class Result extends AbstractGeneralExpressionTarget {
		private MacroExpressionI macro_;
		private AppExpressionI app_;
		private GTypeI type_;
		private ErrorTarget error_;

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
			macro_ = result;
			app_ = null;
			type_ = type;
			error_ = expressionError;
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
			app_ = result;
			macro_ = null;
			type_ = type;
			error_ = expressionError;
		}

		boolean isSet() {
			return (macro_ != null) || (app_ != null);
		}

		private GeneralExpressionI getExpression() {
			return (macro_ != null) ? macro_ : app_;
		}

		private void replayInto(ExpressionTargetI target) {
			if(macro_ != null) {
				target.setMacroSpace(macro_, type_, error_);
			} else {
				target.setAppSpace(app_, type_, error_);
			}
		}

		private FunctionArgumentValueAccessI.AppAccess toAppAccess() {
			if(app_ != null) {
				return new FunctionArgumentValueAccessI.AppAccess(app_, type_, error_);
			}
			return new FunctionArgumentValueAccessI.AppAccess(MacroExpressionI.doSafeConvertToScratchExpressionI(macro_,
					error_), type_, error_);
		}

		/**
		 * The value as the running script works it out, checked against requiredTypeOrNull. Null
		 * when nothing was built.
		 */
		CompiledAppExpressionI toAppValue(GTypeI requiredTypeOrNull, GSExecutionEnvironmentI environment) {
			if(!isSet()) {
				return null;
			}
			if(requiredTypeOrNull != null) {
				GlitterCompileErrors.checkInvalidTypes(requiredTypeOrNull, type_, error_, environment);
			}
			if(app_ != null) {
				return AppExpressionI.createAppExpressionFinal(app_, error_);
			}
			return MacroExpressionI.createAppExpressionFinal(macro_, error_);
		}

		/**
		 * As a statement of a script. A macro statement there (such as debug) runs while the
		 * blueprint is made, on the object the script belongs to.
		 */
		CompiledAppStatementI toAppStatement() {
			try {
				if(app_ != null) {
					return app_.convertToCompiledScratchStatement();
				}
				if(macro_ != null) {
					return new MacroStatementInScript(macro_.convertToMacroStatement());
				}
			} catch(ParsingException e) {
				e.updateError(error_);
			}
			return null;
		}

		/**
		 * As a statement of the file's root, where only macro statements can run.
		 */
		RootLevelMacroStatementI toRootStatement(ErrorOutput statementError) {
			if(app_ != null) {
				GlitterCompileErrors.setRequiresAppSpace(statementError);
				return null;
			}
			if(macro_ == null) {
				return null;
			}
			try {
				final CompiledMacroStatementI statement = macro_.convertToMacroStatement();
				if(statement instanceof RootLevelMacroStatementI) {
					return (RootLevelMacroStatementI)statement;
				}
				return statement::executeToBlueprint;
			} catch(ParsingException e) {
				e.updateError(error_);
				return null;
			}
		}
	}

	/**
	 * A macro statement written in a script. It acts once, on the details of the object the
	 * script's data belongs to.
	 */
	private static final class MacroStatementInScript implements CompiledAppStatementI {
		private final CompiledMacroStatementI statement_;

		private MacroStatementInScript(CompiledMacroStatementI statement) {
			statement_ = statement;
		}

		@Override
		public void executeToBlueprint(final ExecuteBlueprintGeneralData data, final AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			final GRuntimeEnvironmentI environment = data.getEnvironment();
			data.queryObjectTypeX(new ExecuteBlueprintGeneralData.ObjectTypeUserX() {
				@Override
				public void setIsC64Stage() throws AlgorithmHaltedException {
					statement_.executeC64Stage(environment, algorithmCallback);
				}

				@Override
				public void setIsStage(GStageDetailsI details) throws AlgorithmHaltedException {
					statement_.executeGeneralStage(details, environment, algorithmCallback);
				}

				@Override
				public void setIsSprite(GSpriteDetailsI details, BaseSpriteIndexType spriteIndex)
						throws AlgorithmHaltedException {
					statement_.executeGeneralSprite(details, environment, algorithmCallback);
				}

				/**
				 * A scene's copy of a sprite has no starting details of its own to change.
				 */
				@Override
				public void setIsSceneSprite(GlobalSceneSpriteIndex spriteIndex) throws AlgorithmHaltedException {
					statement_.executeGeneralSprite(GSpriteDetailsI.NULL_DETAILS, environment, algorithmCallback);
				}

				@Override
				public void setIsSceneStage(SceneIndex sceneIndex) throws AlgorithmHaltedException {
					statement_.executeGeneralStage(NULL_STAGE_DETAILS, environment, algorithmCallback);
				}
			});
		}
	}

	/**
	 * The scene counterpart of GSpriteDetailsI.NULL_DETAILS.
	 */
	private static final GStageDetailsI NULL_STAGE_DETAILS = () -> {
	};

	/**
	 * Hands every result on to the call's target and notes that one came, so the arguments are
	 * only judged for a call that was built.
	 */
	private static final class BuildRecorder implements ExpressionTargetI {
		private final ExpressionTargetI target_;
		private boolean isBuilt_ = false;

		private BuildRecorder(ExpressionTargetI target) {
			target_ = target;
		}

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
			isBuilt_ = true;
			target_.setMacroSpace(result, type, expressionError);
		}

		@Override
		public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorOutput expressionError) {
			isBuilt_ = true;
			target_.setMacroSpace(result, type, expressionError);
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
			isBuilt_ = true;
			target_.setAppSpace(result, type, expressionError);
		}

		@Override
		public void setAppSpace(AppExpressionI result, GTypeI type, ErrorOutput expressionError) {
			isBuilt_ = true;
			target_.setAppSpace(result, type, expressionError);
		}

		@Override
		public void setIntegerPrimitive(long value, ErrorTarget expressionError) {
			isBuilt_ = true;
			target_.setIntegerPrimitive(value, expressionError);
		}

		@Override
		public void setBooleanPrimitive(boolean value, ErrorTarget expressionError) {
			isBuilt_ = true;
			target_.setBooleanPrimitive(value, expressionError);
		}

		@Override
		public void setDynamicSpace(DynamicExpressionI result, GTypeI type, ErrorTarget expressionError) {
			isBuilt_ = true;
			target_.setDynamicSpace(result, type, expressionError);
		}
	}

	/**
	 * The arguments of one call, each built already. A name or position is looked up among the
	 * named arguments first, then among the positional ones. What the function asks for is noted,
	 * so that afterwards the call can be told of what it was given and had no use for.
	 */
	private static final class CollectedArguments implements FunctionArgumentValueAccessI {
		private static final String[] NO_NAMES = new String[0];
		private static final Result[] NO_RESULTS = new Result[0];
		private static final ErrorOutput[] NO_ERRORS = new ErrorOutput[0];

		private final Result[] unnamed_;
		private final String[] names_;
		private final Result[] named_;
		private final ErrorOutput[] nameErrors_;
		private final boolean[] isUnnamedAsked_;
		private final boolean[] isNamedAsked_;
		/**
		 * A named argument whose position was also filled by a positional one.
		 */
		private final boolean[] isNamedRepeated_;
		/**
		 * Asked for through requestArgument and not given; the quiet requests leave it to the
		 * function.
		 */
		private final SimpleVector<String> missing_ = new SimpleVector<String>();
		private boolean isAsked_ = false;
		/**
		 * The function looked at the count itself, so it has judged the positional arguments.
		 */
		private boolean isCounted_ = false;

		private CollectedArguments(Result[] unnamed) {
			this(unnamed, NO_NAMES, NO_RESULTS, NO_ERRORS);
		}

		private CollectedArguments(Result[] unnamed, String[] names, Result[] named, ErrorOutput[] nameErrors) {
			unnamed_ = unnamed;
			names_ = names;
			named_ = named;
			nameErrors_ = nameErrors;
			isUnnamedAsked_ = new boolean[unnamed.length];
			isNamedAsked_ = new boolean[named.length];
			isNamedRepeated_ = new boolean[named.length];
		}

		private Result find(String name, int position) {
			isAsked_ = true;
			final boolean isPositionGiven = (position >= 0) && (position < unnamed_.length);
			if(isPositionGiven) {
				isUnnamedAsked_[position] = true;
			}
			for(int i = 0; i < names_.length; i++) {
				if(names_[i].equals(name)) {
					isNamedAsked_[i] = true;
					isNamedRepeated_[i] |= isPositionGiven;
					return named_[i];
				}
			}
			return isPositionGiven ? unnamed_[position] : null;
		}

		/**
		 * A repeated argument is always an error. An argument asked for and not given is reported
		 * when the call could not be built without it. Once built, a call whose function asked for
		 * arguments but did not count them itself is told of each named argument it did not ask
		 * for and of the first positional one past those it asked for. A function that asked for
		 * none takes whatever it is given.
		 */
		void reportUnused(ErrorOutput callError, boolean isBuilt) {
			for(int i = 0; i < named_.length; i++) {
				if(isNamedRepeated_[i]) {
					nameErrors_[i].repeatedObjectError("argument", names_[i]);
				}
			}
			if(!isBuilt) {
				final SimpleVector<String> reported = new SimpleVector<String>();
				for(String name : missing_) {
					if(!reported.containsByEquality(name)) {
						reported.addElement(name);
						ParsingException.createMissingArgument(name).updateError(callError);
					}
				}
				return;
			}
			if(!isAsked_ || isCounted_) {
				return;
			}
			for(int i = 0; i < named_.length; i++) {
				if(!isNamedAsked_[i]) {
					nameErrors_[i].objectNotFoundError("argument", names_[i]);
				}
			}
			int count = unnamed_.length;
			while((count > 0) && !isUnnamedAsked_[count - 1]) {
				count--;
			}
			if(count < unnamed_.length) {
				final ParsingException error = (count == 0) ? GlitterCompileErrors.createExpectingNoArguments()
						: GlitterCompileErrors.createExpectingXArguments(count);
				error.updateError(unnamed_[count].error_);
			}
		}

		@Override
		public AppAccess requestScratchArgumentIfAvailable(String paramName, int pos, GSExecutionEnvironmentI environment) {
			final Result result = find(paramName, pos);
			return (result == null) ? null : result.toAppAccess();
		}

		@Override
		public AppAccess[] requestAllUnnamedScratch(GSExecutionEnvironmentI environment) {
			isAsked_ = true;
			final AppAccess[] result = new AppAccess[unnamed_.length];
			for(int i = 0; i < result.length; i++) {
				isUnnamedAsked_[i] = true;
				result[i] = unnamed_[i].toAppAccess();
			}
			return result;
		}

		@Override
		public void requestAllUnnamed(ExpressionTargetI target, boolean canCallByValue, GSExecutionEnvironmentI environment) {
			isAsked_ = true;
			for(int i = 0; i < unnamed_.length; i++) {
				isUnnamedAsked_[i] = true;
				unnamed_[i].replayInto(target);
			}
		}

		/**
		 * Quiet: a missing argument, or one built in app space, gives null and no error, so the
		 * caller can fall back to its app form or treat the argument as optional.
		 */
		@Override
		public MacroAccess requestMacroArgumentQuiet(String paramName, int pos, boolean implicitOkayToBeUnknown,
				ErrorTarget parameterCompileError, GSExecutionEnvironmentI environment) {
			final Result result = find(paramName, pos);
			if((result == null) || (result.macro_ == null)) {
				return null;
			}
			return new MacroAccess(result.macro_, result.type_, result.error_);
		}

		/**
		 * Looks the argument up once, without counting the arguments.
		 */
		@Override
		public MacroAccess requestMacroArgument(String paramName, int pos, boolean implicitOkayToBeUnknown,
				ErrorTarget parameterCompileError, GSExecutionEnvironmentI environment) throws ParsingException {
			final Result result = find(paramName, pos);
			if(result == null) {
				throw ParsingException.createMissingArgument(paramName);
			}
			return (result.macro_ == null) ? null : new MacroAccess(result.macro_, result.type_, result.error_);
		}

		@Override
		public int getUnnamedArgumentCount() {
			isCounted_ = true;
			return unnamed_.length;
		}

		@Override
		public boolean requestArgument(String parameterName, int position, ExpressionTargetI target,
				boolean canCallByValue, GSExecutionEnvironmentI environment) {
			final Result result = find(parameterName, position);
			if(result == null) {
				missing_.addElement(parameterName);
				return false;
			}
			result.replayInto(target);
			return true;
		}
	}
}
