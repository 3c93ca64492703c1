package org.syrabex.glitter.project.compiling;

import org.syrabex.gjava.austenx.peg.base.JFilePatternPeer;
import org.syrabex.gjava.austenx.peg.base.JStatementPeer;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.gscript.GSImport;
import org.syrabex.glitter.gscript.GSStatementBlock;
import org.syrabex.glitter.general.index.ObjectIndex;
import org.syrabex.glitter.script.GeneralBuildEnvironment;
import org.syrabex.glitter.script.InterestPointTracker;
import org.syrabex.glitter.script.env.CompileEnvironmentI;
import org.syrabex.glitter.script.env.GExecutionSpaceBox;
import org.syrabex.glitter.script.env.GExecutionSpaceType;
import org.syrabex.glitter.script.env.GeneralFileEnvironment;
import org.syrabex.glitter.script.env.StandardProjectEnvironment;
import org.syrabex.glitter.script.general.BackdropIndexVariable;
import org.syrabex.glitter.script.general.BackdropNameVariable;
import org.syrabex.glitter.script.lang.statement.RootLevelMacroStatementI;
import org.syrabex.solar.general.SimpleVector;
import org.syrabex.solar.language.ErrorOutput;
import org.syrabex.solar.language.GeneralCommonErrorOutput;
import org.syrabex.solar.language.SpecificCommonErrorOutput;

/**
 * Compiles the stage's script into a StageBuild: the stage's counterpart of GSpriteCompilingFile.
 * The stage's file environment is the one the project environment made for it, since sprites see
 * the stage's names as globals. The calls come in the same order: parse, resolutionPass,
 * buildStage.
 */
public final class GStageCompilingFile implements JFilePatternPeer {
	private final GeneralCommonErrorOutput baseError_;
	private final ObjectIndex stageObjectIndex_;
	private final GeneralFileEnvironment fileEnvironment_;
	private final GCostumesCompiling backdrops_;
	private final int initialBackdropIndex_;
	private final GSStatementBlock statements_;
	/**
	 * Head of the chain of imports, as in GSpriteCompilingFile; null when there are none.
	 */
	private GSImport importList_;

	public GStageCompilingFile(GCostumesCompiling backdrops, int initialBackdropIndex,
			GeneralCommonErrorOutput baseError, StandardProjectEnvironment projectEnvironment) {
		this(backdrops, initialBackdropIndex, baseError, projectEnvironment.getStageEnvironment(),
				projectEnvironment.getStageObjectIndex());
	}

	/**
	 * For a project environment of another kind (an MPU board's), which makes the stage's file
	 * environment and object index as the app's does.
	 */
	public GStageCompilingFile(GCostumesCompiling backdrops, int initialBackdropIndex,
			GeneralCommonErrorOutput baseError, GeneralFileEnvironment stageEnvironment, ObjectIndex stageObjectIndex) {
		baseError_ = baseError;
		stageObjectIndex_ = stageObjectIndex;
		fileEnvironment_ = stageEnvironment;
		backdrops_ = backdrops;
		initialBackdropIndex_ = initialBackdropIndex;
		statements_ = new GSStatementBlock(createError(0, 0), fileEnvironment_.getRootCompileEnvironment(),
				new GExecutionSpaceBox(new GExecutionSpaceType()));
	}

	private ErrorOutput createError(int line, int character) {
		return new SpecificCommonErrorOutput(baseError_, line, character);
	}

	@Override
	public void addJImportForImports(String namespace, String fileName, int fileNameLine, int fileNameCharacter) {
		// Same rule as a sprite: a namespace may be imported once.
		final ErrorOutput error = createError(fileNameLine, fileNameCharacter);
		if(GSImport.getImportByNamespaceQuiet(namespace, importList_) != null) {
			error.repeatedObjectError("import namespace", namespace);
		} else {
			importList_ = new GSImport(namespace, fileName, error, importList_);
		}
	}

	@Override
	public JStatementPeer.Indirect getJStatementForStatements() {
		return statements_;
	}

	@Override
	public void end() {
	}

	/**
	 * The stage has no position, size or costume of a sprite, so of the system variables only the
	 * backdrop ones apply.
	 */
	public void resolutionPass() {
		if(importList_ != null) {
			importList_.resolutionPass();
		}
		fileEnvironment_.forceSystemVariable("backdrop", BackdropNameVariable.INSTANCE);
		fileEnvironment_.forceSystemVariable("backdropIndex", BackdropIndexVariable.INSTANCE);
		statements_.resolutionPassInFileRoot();
	}

	public GAppBuild.StageBuild buildStage(InterestPointTracker interestTracker, CompilingWorkspaces workspaces) {
		final GeneralBuildEnvironment buildEnvironment = new GeneralBuildEnvironment(
				stageObjectIndex_, false, fileEnvironment_.getContainerType(), interestTracker);

		final SimpleVector<RootLevelMacroStatementI> statementsStore = workspaces.allocateRootLevelStore();
		statements_.buildPassRoot(buildEnvironment, true, statementsStore);
		final RootLevelMacroStatementI statementsBuilder = RootLevelMacroStatementI.createSingle(statementsStore);
		workspaces.returnRootLevelStore(statementsStore);

		final CompileEnvironmentI rootCompileEnvironment = fileEnvironment_.getRootCompileEnvironment();
		return new GAppBuild.StageBuild(
				statementsBuilder, stageObjectIndex_,
				buildEnvironment.createPreElementGroup(), buildEnvironment.createPostElementGroup(),
				backdrops_.getBuilt(), initialBackdropIndex_,
				fileEnvironment_.getFileVariableCount(), fileEnvironment_.getScratchBlockCount(),
				fileEnvironment_.getNumberOfAllocatedEventBlocks(),
				rootCompileEnvironment.getNumberOfAllocatedLocalVariables(),
				rootCompileEnvironment.getVariableSpaceID());
	}
}
