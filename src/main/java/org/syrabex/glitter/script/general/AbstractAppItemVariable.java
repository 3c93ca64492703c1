/*
 * Lets a built-in name stand for itself at every stage of compiling. Access hands this object to
 * the target as an app-space expression of the given type. The general and final forms are the
 * object too, and building the blueprint gives back the item passed to the constructor. Subclasses
 * pass only a type and an item, and may add assignment.
 */
package org.syrabex.glitter.script.general;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppExpressionI;
import org.syrabex.glitter.general.blueprint.BPItemI;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.script.access.AbstractAppVariable;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * Base of built-in variables that every object reads in app space as one fixed blueprint item,
 * such as "backdrop".
 */
abstract class AbstractAppItemVariable extends AbstractAppVariable implements AppExpressionI, CompiledAppExpressionI
{
	/**
	 * Kept here as well as passed to the super constructor, so access can report the same type.
	 */
	private final GTypeI type_;
	private final BPItemI item_;

	protected AbstractAppItemVariable(GTypeI type, BPItemI item)
	{
		super(type);
		type_ = type;
		item_ = item;
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		// The macro preference and scope are ignored, so these names are always given in app
		// space.
		target.setAppSpace(this, type_, usageError);
	}

	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return this;
	}

	@Override
	public CompiledAppExpressionI createAppExpressionFinal() throws ParsingException
	{
		return this;
	}

	@Override
	public BPItemI calculateBlueprintValue(ExecuteBlueprintGeneralData environment, AlgorithmCallback callback)
	{
		// The environment and callback go unused, and the same item instance is returned on every
		// call.
		return item_;
	}
}
