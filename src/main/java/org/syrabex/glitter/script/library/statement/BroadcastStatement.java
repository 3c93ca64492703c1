/*
 * Compiles a broadcast statement in two passes. resolutionPass looks up the message index by name
 * and reports a net broadcast that also waits. buildPass then registers the broadcast for tracking
 * and emits a BroadcastCompiled into the app-space target. buildPass uses the index set by
 * resolutionPass, so resolution must run first; if the lookup threw, the field stays null.
 * Root-level use is reported as an error and yields an empty statement. At blueprint time the
 * compiled form emits one of three commands: broadcast-and-wait, net broadcast or plain broadcast.
 */
package org.syrabex.glitter.script.library.statement;

import org.syrabex.glitter.blueprint.ExecuteBlueprintGeneralData;
import org.syrabex.glitter.compiled.CompiledAppStatementI;
import org.syrabex.glitter.general.GlitterCompileErrors;
import org.syrabex.glitter.general.index.MessageIndex;
import org.syrabex.glitter.gscript.GSStatementI;
import org.syrabex.glitter.script.env.CompileEnvironmentI;
import org.syrabex.glitter.script.env.FileBuildEnvironmentI;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.glitter.script.lang.statement.SimpleMacroStatementI;
import org.syrabex.glitter.script.lang.statement.StatementTargetI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.exceptions.ParsingException;
import org.syrabex.solar.language.CompileObjectMark;
import org.syrabex.solar.language.ErrorOutput;

public class BroadcastStatement implements GSStatementI {

	private final String messageID_;

	private final ErrorOutput messageIDError_;

	/**
	 * The only non-final field; written in resolutionPass and read in buildPass.
	 */
	private MessageIndex messageIDIndex_;

	private final boolean isWaitComplete_;

	private final CompileEnvironmentI environment_;

	private final boolean isNetMessage_;

	public BroadcastStatement(String messageID, boolean isWaitComplete, boolean isNetMessage,
			ErrorOutput messageIDError, CompileEnvironmentI environment) {
		messageID_ = messageID;
		isWaitComplete_ = isWaitComplete;
		isNetMessage_ = isNetMessage;
		messageIDError_ = messageIDError;
		environment_ = environment;
	}

	@Override
	public void resolutionPass() {
		// Get the message ID target
		try {
			messageIDIndex_ = environment_.getProjectEnvironment().getMessageIndex(messageID_);
		} catch (ParsingException e) {
			e.updateError(messageIDError_);
		}
		// Net broadcasts cannot wait for completion
		if (isNetMessage_ && isWaitComplete_) {
			// The lookup above always runs first, so both a failed message lookup and this flag
			// conflict can be reported on the same error output.
			GlitterCompileErrors.createCannotBroadcastNetAndWait(messageIDError_);
		}
	}

	@Override
	public void buildPass(final StatementTargetI target, FileBuildEnvironmentI buildEnvironment) {
		// Registration uses the same wait flag as the compiled statement and marks its location
		// with a parse mark taken from the message ID's error output.
		buildEnvironment.registerBroadcastTrack(messageIDIndex_, messageIDError_.createParseMark(), isWaitComplete_);
		target.setAppSpace(new BroadcastCompiled(messageIDIndex_, isWaitComplete_, isNetMessage_));
	}

	@Override
	public RootLevelMacroStatementI buildPassRoot(FileBuildEnvironmentI buildEnvironment, boolean isTopLevel) {
		// Error to have a simple build function
		GlitterCompileErrors.setRequiresAppSpace(messageIDError_);
		// After reporting the error, an empty statement is returned so the caller still receives a
		// root statement object.
		return SimpleMacroStatementI.EMPTY_STATEMENT;
	}

	private static final class BroadcastCompiled implements CompiledAppStatementI {
		private final MessageIndex messageIDIndex_;

		private final boolean isBroadcastAndWaitComplete_;

		private final boolean isNetMessage_;

		public BroadcastCompiled(MessageIndex messageIDIndex, boolean isBroadcastAndWaitComplete, boolean isNetMessage) {
			messageIDIndex_ = messageIDIndex;
			isNetMessage_ = isNetMessage;
			isBroadcastAndWaitComplete_ = isBroadcastAndWaitComplete;
		}

		@Override
		public void executeToBlueprint(ExecuteBlueprintGeneralData data, AlgorithmCallback algorithmCallback)
				throws AlgorithmHaltedException {
			// The wait flag is tested before the net flag, so it decides the command whenever it
			// is set.
			if (isBroadcastAndWaitComplete_) {
				data.addBroadcastAndWait(messageIDIndex_);
			} else {
				// For a net broadcast, the immediate command set is first set as a general app
				// target with NULL_MARK, and the net broadcast is then added to the object that
				// call returns.
				if(isNetMessage_) {
					// For NetBroadcast we don't care what the target is
					data.getCurrentImmedateCommandSet().setAsGeneralAppTarget(CompileObjectMark.NULL_MARK)
							.addNetBroadcast(messageIDIndex_);
				} else {
					// A plain broadcast is added to the current immediate command set without
					// changing its target.
					data.getCurrentImmedateCommandSet().addBroadcast(messageIDIndex_);
				}
				
			}
		}
	}
}
