/*
 * Models one parameter of a function block, linked to the parameter declared before it, so the
 * last parameter heads a chain that covers the whole list. Each parameter takes the next
 * LocalParameterIndex after its predecessor. resolutionPass, buildPass and createArguments are
 * called on the last parameter; each recurses back to the first and then acts in declaration
 * order, filling arrays sized from the last lookup index. Construction registers the name as a
 * block parameter variable, and resolutionPass then looks up the declared type, which the build,
 * argument and access steps read, so resolutionPass has to run before them. Reads of the parameter
 * become a ParamterVariableAccess, an app-space expression that turns into a get-parameter
 * blueprint item.
 */
package org.syrabex.glitter.gscript;

import org.syrabex.gjava.austenx.peg.base.BlockParameterDefPatternPeer;
import org.syrabex.gjava.austenx.peg.base.JExpressionPeer;
import org.syrabex.glitter.blueprint.BPParameter;
import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.blueprint.library.StandardBPExpressions;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.LocalParameterIndex;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.VariableSetIndex;
import org.syrabex.glitter.script.access.BlockParameterVariableAccessI;
import org.syrabex.glitter.script.access.FunctionArgumentValueAccessI;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.CompileEnvironmentI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

public final class FunctionParameter implements BlockParameterDefPatternPeer, GeneralVariableI {
	// contract: previous_ is null iff index_ is 0, otherwise it has it's index as the precessor
	private final String type_;
	/**
	 * Receives the error when the declared type can't be found or isn't accepted as a block
	 * parameter type.
	 */
	private final ErrorOutput typeError_;
	private final String name_;
	/**
	 * Also serves as the error position for the default value expression.
	 */
	private final ErrorOutput nameError_;
	private final FunctionParameter previous_;
	/**
	 * Set only by getJExpressionForDefaultValue; while it is null, every call must supply this
	 * argument.
	 */
	private GSExpressionNode defaultValueMaybeNull_;
	/**
	 * Null until resolutionPass finds the type; until then, instance variable lookups get
	 * NULL_ACCESS.
	 */
	private GTypeI foundType_;
	private final LocalParameterIndex index_;
	private final BlockParameterVariableAccessI variableAccess_;
	private final VariableSetIndex variableSetIndex_;
	private final GExecutionSpaceType myExSpace_;

	public FunctionParameter(String type, ErrorOutput typeError, String name, ErrorOutput nameError,
	        CompileEnvironmentI myEnvironment, VariableSetIndex variableSetIndex, FunctionParameter previous,
	        GExecutionSpaceType myExSpace) {
		type_ = type;
		typeError_ = typeError;
		name_ = name;
		nameError_ = nameError;
		variableSetIndex_ = variableSetIndex;
		previous_ = previous;
		myExSpace_ = myExSpace;
		// The first parameter starts at index 0 and each later one derives its index from its
		// predecessor, so indexes follow declaration order.
		index_ = (previous == null) ? new LocalParameterIndex(0) : previous.index_.createNextIndex();
		BlockParameterVariableAccessI va = null;
		// A failed registration is reported at the name and leaves the access null, instead of
		// aborting construction.
		try {
			va = myEnvironment.registerBlockParameterVariable(name_, this);
		} catch (ParsingException e) {
			e.updateError(nameError);
		}
		variableAccess_ = va;
	}

	
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
		if (foundType_ != null) {
			return foundType_.getInstanceVariableSpaceAccess(variableName);
		}
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	
	/**
	 * Usage notifications need no bookkeeping for a parameter and are ignored here and in the next
	 * three methods.
	 */
	public void informBeingUsedAsAppVariableBeforeBuildPass() {
	}

	
	public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope) {
	}

	
	public void informMethodCalledOn(String methodName, MacroExScopeMark myScope) {
	}

	
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace) {
	}

	
	/**
	 * A parameter always reports app space, whatever the caller is asking about.
	 */
	public final void queryExSpace(GSExecutionSpaceStateUser user) {
		user.setIsApp();
	}

	
	public void resolutionPass(CompileEnvironmentI environment) {
		// Earlier parameters resolve first, so their errors are reported in declaration order.
		if (previous_ != null) {
			previous_.resolutionPass(environment);
		}
		try {
			foundType_ = environment.getType(type_);
			// Even a type that is found fails here if it is not accepted as a block parameter
			// type; both failures go to the type position.
			foundType_.checkAsBlockParameterType();
		} catch (ParsingException e) {
			e.updateError(typeError_);
		}
		// The default value is resolved among the block's names; its environment is also an
		// expression environment.
		if (defaultValueMaybeNull_ != null) {
			defaultValueMaybeNull_.resolutionPass((ExpressionCompileEnvironmentI) environment);
		}
	}

	/**
	 * Writes each parameter's blueprint into the slot at its own lookup index, predecessors first.
	 */
	private final void fillInBuildPass(BPParameter[] result) {
		if (previous_ != null) {
			previous_.fillInBuildPass(result);
		}
		result[index_.getLookupIndex()] = new BPParameter(name_, index_, foundType_.toBlueprint());
	}

	public BPParameter[] buildPass() {
		// Sized from this parameter's lookup index, so the array covers the whole list only when
		// buildPass is called on the last parameter.
		BPParameter[] result = new BPParameter[index_.getLookupIndex() + 1];
		fillInBuildPass(result);
		return result;
	}

	private final void fillInArguments(CompiledAppExpressionI[] result, FunctionArgumentValueAccessI arguments,
	        ErrorOutput callError, GSExecutionEnvironmentI environment) {
		if (previous_ != null) {
			previous_.fillInArguments(result, arguments, callError, environment);
		}
		try {
			// A failed request is reported at the call and leaves the slot null. A parameter left
			// out takes its default value, built at the call.
			FunctionArgumentValueAccessI.AppAccess access = arguments.requestScratchArgumentIfAvailable(name_, index_
			        .getLookupIndex(), environment);
			if ((access == null) && (defaultValueMaybeNull_ != null)) {
				final GSExpressionNode.Result defaultValue = new GSExpressionNode.Result();
				defaultValueMaybeNull_.buildPass(defaultValue, true, environment);
				final CompiledAppExpressionI value = defaultValue.toAppValue(foundType_, environment);
				// A default value that can't be converted to the parameter's type is stored as the
				// ERROR placeholder rather than null.
				result[index_.getLookupIndex()] = (value == null) ? CompiledAppExpressionI.ERROR : value;
				return;
			}
			if (access == null) {
				// Caught by the outer handler, so a missing argument that has no default is
				// reported at the call.
				throw ParsingException.createMissingArgument(name_);
			}
			try {
				// Checks the argument's type against the declared type and reports at the argument
				// itself; a mismatch stores ERROR in the slot.
				GlitterCompileErrors.checkInvalidTypes(foundType_, access.getResultType(), access.getError(), environment);
				result[index_.getLookupIndex()] = access.getResult().createAppExpressionFinal();
			} catch (ParsingException e) {
				e.updateError(access.getError());
				result[index_.getLookupIndex()] = CompiledAppExpressionI.ERROR;
			}
		} catch (ParsingException e) {
			e.updateError(callError);
		}
	}

	public CompiledAppExpressionI[] createArguments(FunctionArgumentValueAccessI arguments, ErrorOutput callError,
	        GSExecutionEnvironmentI environment) {
		// Uses the same sizing rule as buildPass: one slot per parameter up to this one, filled in
		// declaration order.
		CompiledAppExpressionI[] result = new CompiledAppExpressionI[index_.getLookupIndex() + 1];
		fillInArguments(result, arguments, callError, environment);
		return result;
	}

	
	public void end() {
	}

	
	/**
	 * Creates and keeps a fresh default-value node for the parser to fill; its errors go to the
	 * name position, and it takes no action on execution-space settling.
	 */
	public JExpressionPeer.Indirect getJExpressionForDefaultValue() {
		return (defaultValueMaybeNull_ = new GSExpressionNode(GSSettledExecutionSpaceUser.NO_ACTION, nameError_,
		        myExSpace_));
	}

	
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
	        boolean useMacroVersionIfAvailable,
	        MacroExScopeMark variableUserMacroScope, GSExecutionEnvironmentI environment) {
		// A read hands the target an app-space access that carries the usage position as its parse
		// mark.
		target.setAppSpace(new ParamterVariableAccess(name_, variableSetIndex_, index_, foundType_, usageError
		        .createParseMark()), foundType_, usageError);
	}

	
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
	        ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException {
		return new ParamterVariableAccess(name_, variableSetIndex_, index_, foundType_, usageError.createParseMark());
	}

	/**
	 * Reads a parameter by its variable set and lookup index; the class is both the app expression
	 * and its compiled form, so createAppExpressionFinal returns itself.
	 */
	private static final class ParamterVariableAccess extends AbstractGeneralExpression implements AppExpressionI,
	        CompiledAppExpressionI {
		private final VariableSetIndex variableSetIndex_;
		private final LocalParameterIndex variableIndex_;
		private final String variableID_;
		private final GTypeI valueType_;
		private final CompileObjectMark opParseMark_;

		public ParamterVariableAccess(String variableID, VariableSetIndex variableSetIndex,
		        LocalParameterIndex variableIndex, GTypeI valueType, CompileObjectMark opParseMark) {
			variableID_ = variableID;
			variableSetIndex_ = variableSetIndex;
			variableIndex_ = variableIndex;
			valueType_ = valueType;
			opParseMark_ = opParseMark;
		}

		
		public CompiledAppStatementI convertToCompiledScratchStatement() throws ParsingException {
			// A bare parameter read is always refused as a statement.
			throw GlitterCompileErrors.createExpressionCannotBeAStatement();
		}

		
		public CompiledAppExpressionI createAppExpressionFinal() {
			return this;
		}

		
		public void useAsInstanceMethodAccess(ExpressionTargetI methodCallTarget, String functionName,
		        FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
		        boolean useMacroVersionIfAvailable, GTypeI expressionResultType, GSExecutionEnvironmentI environment)
		        throws ParsingException {
			// Method calls on the parameter are dispatched through its value type.
			valueType_.useAsInstanceMethodApp(createAppExpressionFinal(), methodCallTarget, functionName, arguments,
			        functionError, useMacroVersionIfAvailable, environment);
		}

		
		public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
		        throws AlgorithmHaltedException {
			// Each evaluation yields a new get-parameter item naming the set, the index, the
			// blueprint type and the parse mark.
			return StandardBPExpressions.createGetParameter(variableSetIndex_, variableIndex_,
			        valueType_.toBlueprint(), opParseMark_);
		}
	}
}
