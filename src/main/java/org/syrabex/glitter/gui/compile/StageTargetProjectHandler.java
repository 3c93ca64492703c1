package org.syrabex.glitter.gui.compile;

import onion.fx.support.FXUtil;

import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.project.StageOnlyProjectBundle;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler.MessageOutputI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/**
 * The compile pane's handler for a project whose target runs a stage alone (a C64 or an MPU
 * board). Compiling and making the blueprint run on workers; the target's runner starts on the FX
 * thread.
 *
 * @param <Q> the project
 * @param <B> the target's build
 * @param <P> the blueprint made from it
 */
abstract class StageTargetProjectHandler<Q extends StageOnlyProjectBundle, B, P> extends AbstractProjectHandler {

  /** How the target's build is compiled from its project. */
  protected static interface CompilerI<Q, B> {
    B compile(Q project, ErrorTracker errors, MessageOutputI messages, AlgorithmCallback callback)
        throws AlgorithmHaltedException;
  }

  private final Q project_;
  private final StageTargetPaneUserI<Q, B, P> user_;
  private final String targetName_;
  private final ApplicationHub hub_;
  private final CompilerI<Q, B> compiler_;
  /** Given when the pane makes its runner, before any compile ends. */
  private TargetRunnerI<P> runner_;
  /** The last compile's build, null until a compile succeeds; its blueprint, once generated. */
  private B currentBuild_;
  private P currentBlueprint_;
  private int spawnCount_ = 0;

  StageTargetProjectHandler(Q project, StageTargetPaneUserI<Q, B, P> user, String targetName, ApplicationHub hub,
      CompilerI<Q, B> compiler) {
    this.project_ = project;
    this.user_ = user;
    this.targetName_ = targetName;
    this.hub_ = hub;
    this.compiler_ = compiler;
  }

  /** Null, with the errors given to errors, when the target cannot run the build. */
  protected abstract P createBlueprint(B build, ErrorTracker errors, MessageOutputI messages, AlgorithmCallback callback)
      throws AlgorithmHaltedException;

  protected Q getProject() {
    return project_;
  }

  protected ApplicationHub getHub() {
    return hub_;
  }

  /** The pane's runner, which Generate starts. */
  protected <R extends RunnerPanelI> R useRunner(R pane, TargetRunnerI<P> runner) {
    runner_ = runner;
    return pane;
  }

  private static enum CompileOutcome {
    FINISHED, HALTED, FAILED, ERRORS_FOUND
  }

  /** The blueprint last generated, null when there is none for the current build. */
  protected P getCurrentBlueprint() {
    return currentBlueprint_;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    user_.compilationStarted(project_);
    parent.getErrorPanel().clearFX();
    currentBuild_ = null;
    currentBlueprint_ = null;
    final ErrorTracker errors = parent.getAsErrorTracker();
    return threads.doTask(callback -> {
      parent.appendMessage("Compiling " + project_.getName() + " for the " + targetName_);
      CompileOutcome outcome;
      B build = null;
      Exception failure = null;
      try {
        build = compiler_.compile(project_, errors, parent::appendMessage, callback);
        outcome = (build == null) ? CompileOutcome.ERRORS_FOUND : CompileOutcome.FINISHED;
      } catch (AlgorithmHaltedException e) {
        outcome = CompileOutcome.HALTED;
      } catch (RuntimeException e) {
        // A fault of the compiler itself, not of the script: the pane must not stay compiling.
        parent.appendMessage("The compile failed: " + e);
        outcome = CompileOutcome.FAILED;
        failure = e;
      }
      final CompileOutcome ending = outcome;
      final B built = build;
      final Exception failed = failure;
      FXUtil.fxRun(() -> endCompileFX(parent, ending, built, failed));
    });
  }

  private void endCompileFX(CompilePaneParentI parent, CompileOutcome outcome, B build, Exception failure) {
    currentBuild_ = build;
    switch (outcome) {
      case FINISHED:
        user_.compilationFinished(project_, build);
        parent.compileFinishedFX(isAutoGenerateFX());
        break;
      case HALTED:
        parent.compileFailedFX(CompileMainPane.BUILD_HALTED_HEADING_TEXT);
        user_.compilationHalted(project_);
        break;
      case FAILED:
        parent.compileFailedFX(CompileMainPane.BUILD_FAILED_HEADING_TEXT);
        user_.compilationFailed(project_, failure);
        break;
      default:
        parent.compileFailedFX(CompileMainPane.BUILD_ERRORS_HEADING_TEXT);
        user_.buildErrorsFound(project_);
    }
  }

  /** Makes the blueprint on a worker, then starts the runner with it. */
  @Override
  public void generateCurrentFX(CompilePaneParentI parent) {
    final B build = currentBuild_;
    if (build == null) {
      parent.appendMessage("Nothing has been built to generate yet");
      return;
    }
    final ErrorTracker errors = parent.getAsErrorTracker();
    hub_.getThreads().doTask(callback -> {
      final P blueprint = createBlueprint(build, errors, parent::appendMessage, callback);
      FXUtil.fxRun(() -> {
        if (blueprint == null) {
          parent.compileFailedFX(CompileMainPane.BUILD_ERRORS_HEADING_TEXT);
        } else if (build == currentBuild_) {
          currentBlueprint_ = blueprint;
          parent.makeRunnerPanelActiveFX();
          TargetRunnerI.startLoggedFX(runner_, blueprint, parent.getLogger(), parent.getErrorPanel(),
              isAutoFlagFX());
        }
      });
    });
  }

  /** Hands the blueprint, or the build when none was generated yet, to the pane user. */
  @Override
  public void spawnCurrentFX() {
    if (currentBlueprint_ != null) {
      user_.requestSpawnBPFX(currentBlueprint_, ++spawnCount_);
    } else if (currentBuild_ != null) {
      user_.requestSpawnFX(currentBuild_, ++spawnCount_);
    }
  }

  @Override
  public void spawnInfoFX(String text) {
    user_.requestSpawnTextCopyFX(targetName_ + " console of " + project_.getName(), text);
  }

  @Override
  public void buildClosedFX() {
    user_.buildClosedFX();
  }
}
