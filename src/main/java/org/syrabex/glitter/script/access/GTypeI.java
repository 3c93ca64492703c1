package org.syrabex.glitter.script.access;

import org.syrabex.glitter.blueprint.BPTypeI;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GRuntimeValue;

/**
 * A type of the script language, as the compiler checks and converts values with it.
 */
public interface GTypeI {

	boolean isStrictlyNumberType();

	/**
	 * True when a value of this type may stand where requiredType is asked for.
	 */
	boolean isCanSupply(GTypeI requiredType);

	GTypeI getCommonAncestor(GTypeI other);

	String getNormalTypeName();

	boolean isScratchListType();

	GTypeI getArrayVersion(int arrayStartIndex) throws ParsingException;

	boolean isArray();

	BPTypeI toBlueprint();

	/**
	 * For an array the type of its elements; other types answer themselves.
	 */
	GTypeI getComponentType();

	boolean isJSONQuoted();

	String getJSONDefaultValue();

	GRuntimeValue getDefaultValueRuntime();

	/**
	 * Throws when a block parameter may not be declared with this type.
	 */
	void checkAsBlockParameterType() throws ParsingException;

	GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName);

	/**
	 * A method called on an app value of this type. Most types have no methods, so only those that
	 * do override this.
	 */
	default void useAsInstanceMethodApp(CompiledAppExpressionI value, ExpressionTargetI methodCallTarget,
			String functionName, FunctionArgumentValueAccessI arguments, ErrorOutput functionError,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) throws ParsingException {
		throw GlitterCompileErrors.createInstanceMethodNotFound(functionName);
	}
}
