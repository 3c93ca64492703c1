package org.syrabex.glitter.script.general;

import org.syrabex.glitter.compiled.CompiledMacroExpressionI;
import org.syrabex.glitter.compiled.GCostumeBuild;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.access.GSExecutionSpaceStateUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpression;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.library.StandardGTypes;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;

/**
 * "frames" (or "fs"): the numbers of an object's costumes by name, known while compiling, so
 * "costumeIndex = frames.walk2;" needs no lookup when the app runs. The first costume is number 1,
 * as for costumeIndex.
 */
public final class FramesVariable extends AbstractGeneralExpression implements GeneralVariableI, MacroExpressionI
{
	private static final int FIRST_COSTUME_NUMBER = 1;

	private final GCostumeBuild[] costumes_;
	/**
	 * A stage's costumes are its backdrops, which is what a missing name is reported as.
	 */
	private final boolean isStage_;

	/**
	 * The numbers are the same whichever object reads them, so the owner's index is not needed.
	 */
	public FramesVariable(ObjectIndex objectIndex, GCostumeBuild[] costumes, boolean isStage)
	{
		costumes_ = costumes;
		isStage_ = isStage;
	}

	/**
	 * The costumes are fixed by the project, so the notices given before the build pass need no
	 * bookkeeping.
	 */
	@Override
	public void informMethodCalledOn(String methodName, MacroExScopeMark myScope)
	{
	}

	@Override
	public void informBeingUsedAsAppVariableBeforeBuildPass()
	{
	}

	@Override
	public void informBeingAssignedBeforeBuildPass(MacroExScopeMark scope)
	{
	}

	@Override
	public void informBeinAssignedInAppSpace(GExecutionSpaceType assignmentExecutionSpace)
	{
	}

	@Override
	public final void queryExSpace(GSExecutionSpaceStateUser user)
	{
		user.setIsHardMacro();
	}

	@Override
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName)
	{
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	@Override
	public void createAccessExpression(ExpressionTargetI target, ErrorOutput usageError,
			boolean useMacroVersionIfAvailable, MacroExScopeMark variableUserMacroScope,
			GSExecutionEnvironmentI environment)
	{
		target.setMacroSpace(this, StandardGTypes.OBJECT_TYPE, usageError);
	}

	@Override
	public GeneralExpressionI createGeneralAccessExpression(MacroExScopeMark variableUserMacroScope,
			ErrorOutput usageError, GSExecutionEnvironmentI environment) throws ParsingException
	{
		return this;
	}

	@Override
	public void useAsInstanceVariableAccess(String name, ExpressionTargetI resultUser,
			ExpressionCompileEnvironmentI compileEnvironment, ErrorOutput usageError, GTypeI expressionResultType,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI executionEnvironment) throws ParsingException
	{
		for (int i = 0; i < costumes_.length; i++)
		{
			if (costumes_[i].getCostumeName().equals(name))
			{
				resultUser.setIntegerPrimitive(i + FIRST_COSTUME_NUMBER, usageError);
				return;
			}
		}
		throw ParsingException.createObjectNotFound(isStage_ ? "backdrop" : "costume", name);
	}

	/**
	 * Only the members are values, not the set of them.
	 */
	@Override
	public CompiledMacroExpressionI createMacroExpressionFinal() throws ParsingException
	{
		throw GlitterCompileErrors.createExpressionNotDirectAccess();
	}
}
