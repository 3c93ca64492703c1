package org.syrabex.glitter.script;

import org.syrabex.gjava.austenx.peg.base.JExpressionPeer;
import org.syrabex.gjava.austenx.peg.base.VariableReferencePeer;
import org.syrabex.glitter.general.index.MacroExScopeMark;
import org.syrabex.glitter.gscript.GSExpressionI;
import org.syrabex.glitter.gscript.GSExpressionNode;
import org.syrabex.glitter.gscript.GSExpressionResolvedI;
import org.syrabex.glitter.gscript.GSStatementBlock;
import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.access.GeneralVariableI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.GeneralExpressionI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

/**
 * The left side of an assignment and the parser's peer for it: a variable ("name") or a member
 * of an object ("object.name"). Building it gives the target's current access, in macro or app
 * space; the assignment then asks that access for the target its value is built into.
 */
public class VariableReferenceBlock implements VariableReferencePeer.Indirect, GSExpressionI, GSExpressionResolvedI,
		GSExpressionEndpointI {
	/**
	 * Leads to the statement list the assignment stands in, see GSStatementBlock.Scope.
	 */
	private final GSSettledExecutionSpaceUser spaceUser_;
	private final ErrorOutput parentError_;
	private final GExecutionSpaceType exSpace_;
	private String name_;
	/**
	 * At the name; null until the parser fills the reference.
	 */
	private ErrorOutput error_;
	/**
	 * Null for a plain variable.
	 */
	private GSExpressionNode objectOrNull_;
	private GeneralVariableI variable_;
	private MacroExScopeMark macroScope_;
	private ExpressionCompileEnvironmentI compileEnvironment_;
	private boolean isResolved_ = false;

	public VariableReferenceBlock(GSSettledExecutionSpaceUser spaceUser, ErrorOutput parentError,
			GExecutionSpaceType exSpace) {
		spaceUser_ = spaceUser;
		parentError_ = parentError;
		exSpace_ = exSpace;
	}

	@Override
	public void createVariable(String name, int line, int character) {
		name_ = name;
		error_ = GSStatementBlock.Scope.createError(spaceUser_, parentError_, line, character);
	}

	@Override
	public JExpressionPeer.Indirect createMemberAccess(String name, int line, int character) {
		name_ = name;
		error_ = GSStatementBlock.Scope.createError(spaceUser_, parentError_, line, character);
		objectOrNull_ = new GSExpressionNode(spaceUser_, error_, exSpace_);
		return objectOrNull_;
	}

	/**
	 * The name's position once the parser has filled the reference.
	 */
	public ErrorOutput getBestError() {
		return (error_ == null) ? parentError_ : error_;
	}

	/**
	 * A plain variable learns here that it is assigned, and whether in app space. A member is
	 * only known once its object is built.
	 */
	public GSExpressionResolvedI resolutionPass(ExpressionCompileEnvironmentI environment) {
		if(name_ == null) {
			parentError_.generalSemanticError("The target of the assignment is missing");
			return null;
		}
		compileEnvironment_ = environment;
		macroScope_ = environment.getMacroExecutionScope();
		if(objectOrNull_ != null) {
			isResolved_ = (objectOrNull_.resolutionPass(environment) != null);
			return isResolved_ ? this : null;
		}
		try {
			variable_ = GSStatementBlock.Scope.findVariable(spaceUser_, environment, name_);
		} catch(ParsingException e) {
			e.updateError(error_);
			return null;
		}
		variable_.queryExSpace(exSpace_);
		variable_.informBeingAssignedBeforeBuildPass(macroScope_);
		if(GSStatementBlock.Scope.isAppSpace(spaceUser_)) {
			variable_.informBeinAssignedInAppSpace(exSpace_);
		}
		isResolved_ = true;
		return this;
	}

	/**
	 * Valid only after resolutionPass returned this.
	 */
	public GSExpressionEndpointI getAsExpressionEndpointAfterResolution() throws ParsingException {
		if(!isResolved_) {
			throw ParsingException.createInvalidUsage("The target of the assignment was not resolved");
		}
		return this;
	}

	@Override
	public void buildPass(final ExpressionTargetI resultTarget, final boolean useMacroVersionIfAvailable,
			final GSExecutionEnvironmentI environment) {
		if(!isResolved_) {
			return;
		}
		if(objectOrNull_ == null) {
			variable_.createAccessExpression(resultTarget, error_, useMacroVersionIfAvailable, macroScope_, environment);
			return;
		}
		// The member is looked up on whatever the object turned out to be.
		objectOrNull_.buildPass(new AbstractGeneralExpressionTarget() {
			@Override
			public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
				useMember(result, type, resultTarget, useMacroVersionIfAvailable, environment);
			}

			@Override
			public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
				useMember(result, type, resultTarget, useMacroVersionIfAvailable, environment);
			}
		}, useMacroVersionIfAvailable, environment);
	}

	private void useMember(GeneralExpressionI object, GTypeI objectType, ExpressionTargetI resultTarget,
			boolean useMacroVersionIfAvailable, GSExecutionEnvironmentI environment) {
		try {
			object.useAsInstanceVariableAccess(name_, resultTarget, compileEnvironment_, error_, objectType,
					useMacroVersionIfAvailable, environment);
		} catch(ParsingException e) {
			e.updateError(error_);
		}
	}
}
