package org.syrabex.glitter.gui.compile;

import onion.fx.FXElement;
import onion.fx.support.FXUtil;

import org.syrabex.glitter.blueprint.BPAppProject;
import org.syrabex.glitter.compiled.GAppBuild;
import org.syrabex.glitter.gui.compile.CompileMainPane.AppPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.internalrunner.AppPaneRunnerBP;
import org.syrabex.glitter.project.GlitterProjectBundle;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.ErrorTracker;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/** The compile pane's handler for an app project: sprites and a stage run by the preview runner. */
public class AppProjectHandler extends AbstractProjectHandler {

  private final GlitterProjectBundle project_;
  private final AppPaneUserI user_;
  private final ApplicationHub hub_;
  /** The last compile's build, kept for generating and spawning; null until a compile succeeds. */
  private GAppBuild currentBuild_;
  private AppPaneRunnerBP runner_;
  private static final String NO_EXPORTERS_TEXT = "This project has no exporters";
  /** The console, as the exporters tab is given it. */
  private SimpleLogger exportLogger_;

  public AppProjectHandler(GlitterProjectBundle project, AppPaneUserI user, ApplicationHub hub) {
    this.project_ = project;
    this.user_ = user;
    this.hub_ = hub;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    user_.compilationStarted(project_);
    parent.getErrorPanel().clearFX();
    currentBuild_ = null;
    final ErrorTracker errors = parent.getAsErrorTracker();
    return threads.doTask(callback -> {
      final GAppBuild build;
      try {
        parent.appendMessage("Compiling " + project_.getName());
        build = GAppProjectCompiler.compile(project_, errors, parent::appendMessage, callback);
      } catch (AlgorithmHaltedException e) {
        FXUtil.fxRun(() -> {
          parent.compileFailedFX(CompileMainPane.BUILD_HALTED_HEADING_TEXT);
          user_.compilationHalted(project_);
        });
        throw e;
      } catch (RuntimeException e) {
        // A fault of the compiler itself, not of the scripts: the pane must not stay compiling.
        parent.appendMessage("The compile failed: " + e);
        FXUtil.fxRun(() -> {
          parent.compileFailedFX(CompileMainPane.BUILD_FAILED_HEADING_TEXT);
          user_.compilationFailed(project_, e);
        });
        return;
      }
      FXUtil.fxRun(() -> {
        if (build == null) {
          parent.compileFailedFX(CompileMainPane.BUILD_ERRORS_HEADING_TEXT);
          user_.buildErrorsFound(project_);
        } else {
          currentBuild_ = build;
          user_.compilationFinished(project_, build);
          parent.compileFinishedFX(isAutoGenerateFX());
        }
      });
    });
  }

  /**
   * Makes a new blueprint of the kept build on a worker thread and starts it in the runner; errors
   * met while generating go to the error list, as compile errors do.
   */
  @Override
  public void generateCurrentFX(CompilePaneParentI parent) {
    final GAppBuild build = currentBuild_;
    if (build == null) {
      parent.appendMessage("Nothing has been built to generate yet");
      return;
    }
    parent.makeRunnerPanelActiveFX();
    final boolean autoFlag = isAutoFlagFX();
    hub_.getThreads().doTask(callback -> {
      parent.appendMessage("Generating " + project_.getName());
      final BPAppProject blueprint = build.createBlueprint(parent.getAsErrorTracker(), callback);
      if (blueprint == null) {
        parent.appendMessage("Generating found errors");
        return;
      }
      FXUtil.fxRun(() -> runner_.startFX(blueprint, parent.getLogger(), parent.getErrorPanel(), parent.getDebugPanel(),
          autoFlag));
    });
  }

  @Override
  public void spawnCurrentFX() {
    if (currentBuild_ != null) {
      user_.requestSpawnFX(currentBuild_);
    }
  }

  /** No file says what an app project's exporter makes, so an app project has none. */
  @Override
  public void exportAllCurrentFX() {
    exportLogger_.log(NO_EXPORTERS_TEXT);
  }

  @Override
  public void spawnInfoFX(String text) {
    user_.requestSpawnTextCopyFX("Console of " + project_.getName(), text);
  }

  @Override
  public void buildClosedFX() {
    user_.buildClosedFX();
  }

  @Override
  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    return runner_ = new AppPaneRunnerBP(target, new AppPaneRunnerBP.PaneRunnerUser() {
      @Override
      public void generateRequestedFX() {
        generateCurrentFX(parent);
      }

      @Override
      public void pauseStateChangedFX(boolean value) {
        parent.pauseStateChangedFX(value);
      }
    }, hub_.getThreads(), hub_);
  }

  @Override
  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    exportLogger_ = outputLogger;
    target.setAsLabel(NO_EXPORTERS_TEXT);
    return ExportPanelI.NULL_EXPORT_PANEL;
  }
}
