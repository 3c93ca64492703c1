/*
 * Compiles a compound assignment: a variable reference combined with an adjustment expression
 * through an operator symbol. The parser fills the two parts through getVariableReferenceForTarget
 * and getJExpressionForAdjustment, and both parts share one ExecutionSpaceToAppCatcher built from
 * the caller's space user. resolutionPass resolves both parts and looks up the handler for the
 * symbol. buildPass then builds the reference first, turns the result into an op-assignment target
 * for whichever space it lands in, and builds the adjustment into that target.
 */
package org.syrabex.glitter.gscript;

import org.syrabex.gjava.austenx.peg.base.JExpressionPeer;
import org.syrabex.gjava.austenx.peg.base.VariableReferencePeer;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.script.GSExpressionEndpointI;
import org.syrabex.glitter.script.OpAssignmentHandler;
import org.syrabex.glitter.script.VariableReferenceBlock;
import org.syrabex.glitter.script.access.GSSettledExecutionSpaceUser;
import org.syrabex.glitter.script.access.GTypeI;
import org.syrabex.glitter.script.env.ExpressionCompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.exec.GSExecutionEnvironmentI;
import org.syrabex.glitter.script.lang.expression.AbstractGeneralExpressionTarget;
import org.syrabex.glitter.script.lang.expression.AppExpressionI;
import org.syrabex.glitter.script.lang.expression.ExpressionTargetI;
import org.syrabex.glitter.script.lang.expression.MacroExpressionI;
import org.syrabex.glitter.script.variable.GeneralVariableSpaceAccessI;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.ErrorTarget;

public class GSOpAssignBlock implements GSExpressionI, JExpressionPeer.OpAssignOperationPatternPeer,
        GSExpressionEndpointI, GSExpressionResolvedI {
	private final String symbol_;
	private final ErrorOutput symbolError_;
	private final VariableReferenceBlock variableRef_;
	/**
	 * The right-hand side, built into the target produced from the variable.
	 */
	private final GSExpressionNode adjustmentBlock_;
	/**
	 * Handler for symbol_, looked up in resolutionPass; it is null when the symbol is unknown.
	 */
	private OpAssignmentHandler operation_;
	private final ExecutionSpaceToAppCatcher spaceCatcher_;
	private GSExpressionResolvedI adjustmentResolved_;
	private GSExpressionResolvedI variableRefResolved_;

	public GSOpAssignBlock(String symbol, GSSettledExecutionSpaceUser spaceUser, ErrorOutput symbolError,
	        GExecutionSpaceType myExSpace) {
		symbol_ = symbol;
		symbolError_ = symbolError;
		// Shared by both parts, so their execution-space reports pass through the same catcher.
		spaceCatcher_ = new ExecutionSpaceToAppCatcher(spaceUser);
		adjustmentBlock_ = new GSExpressionNode(spaceCatcher_, symbolError, myExSpace);
		variableRef_ = new VariableReferenceBlock(spaceCatcher_, symbolError,
				myExSpace);
	}

	
	public GTypeI getEarlyTypeIfPossible() throws ParsingException {
		// The result type is known only after the build, so no type is offered early.
		throw GlitterCompileErrors.createExpressionCannotProvideEarlyType();
	}

	
	public GeneralVariableSpaceAccessI getInstanceVariableSpaceAccess(String variableName) {
		// Offers no instance variables: every lookup gets NULL_ACCESS.
		return GeneralVariableSpaceAccessI.NULL_ACCESS;
	}

	
	public String getExpressionDescription() {
		return "OpAssign[" + symbol_ + "]";
	}

	
	public GSExpressionResolvedI resolutionPass(ExpressionCompileEnvironmentI environment) {
		adjustmentResolved_ = adjustmentBlock_.resolutionPass(environment);
		variableRefResolved_ = variableRef_.resolutionPass(environment);
		// Both parts resolve before the symbol is checked, so their errors are still reported when
		// the symbol is unknown.
		this.operation_ = OpAssignmentHandler.getHandlerQuiet(symbol_);
		if (operation_ == null) {
			symbolError_.objectNotFoundError("assign operation", symbol_);
		}
		// Returns this only when the handler and both parts resolved; any failure yields null.
		return ((operation_ != null) && (adjustmentResolved_ != null) && (variableRefResolved_ != null)) ? this : null;
	}

	
	public void buildPass(final ExpressionTargetI resultTarget, boolean useMacroVersionIfAvailable,
	        final GSExecutionEnvironmentI environment) {
		try {
			// The variable is built first, and the target below receives it and drives the build
			// of the adjustment.
			final GSExpressionEndpointI refEndPoint = variableRef_.getAsExpressionEndpointAfterResolution();
			refEndPoint.buildPass(new AbstractGeneralExpressionTarget() {
				
				public void setMacroSpace(MacroExpressionI result, GTypeI type, ErrorTarget expressionError) {
					try {
						// For a macro variable, the macro result supplies the target, and a
						// failure is reported at the variable's expression position.
						adjustmentBlock_.buildPass(result.useAsOpAssignmentTargetForMacro(operation_, resultTarget,
						        environment), useMacroVersionIfAvailable, environment);
					} catch (ParsingException e) {
						e.updateError(expressionError);
					}
				}

				
				public void setAppSpace(AppExpressionI result, GTypeI type, ErrorTarget expressionError) {
					// For an app variable, the scratch target receives the expression error
					// position directly.
					adjustmentBlock_.buildPass(result.useAsOpAssignmentTargetForScratch(operation_, resultTarget,
					        environment, expressionError), useMacroVersionIfAvailable, environment);
				}
			}, useMacroVersionIfAvailable, environment);
		} catch (ParsingException e) {
			// Failures in getting or building the reference are reported at the reference's best
			// error position.
			e.updateError(variableRef_.getBestError());
		}
	}

	
	public GSExpressionEndpointI getAsExpressionEndpointAfterResolution() throws ParsingException {
		return this;
	}

	
	public void end() {
	}

	
	public VariableReferencePeer.Indirect getVariableReferenceForTarget() {
		// Handed to the parser, which fills in the variable part.
		return variableRef_;
	}

	
	public JExpressionPeer.Indirect getJExpressionForAdjustment() {
		return adjustmentBlock_;
	}
}
