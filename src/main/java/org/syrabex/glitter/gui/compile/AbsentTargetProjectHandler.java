package org.syrabex.glitter.gui.compile;

import java.util.function.BiConsumer;

import onion.fx.FXElement;

import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/**
 * The compile pane's handler for a project whose target's compiler and runner are not part of
 * this build yet, so a compile reports that and ends. The pane user of each target has its own
 * type, so its calls are handed in.
 */
abstract class AbsentTargetProjectHandler extends AbstractProjectHandler {

  private final String targetName_;
  private final Runnable compilationStarted_;
  private final BiConsumer<String, String> spawnTextCopy_;
  private final Runnable buildClosed_;

  AbsentTargetProjectHandler(String targetName, Runnable compilationStarted,
      BiConsumer<String, String> spawnTextCopy, Runnable buildClosed) {
    this.targetName_ = targetName;
    this.compilationStarted_ = compilationStarted;
    this.spawnTextCopy_ = spawnTextCopy;
    this.buildClosed_ = buildClosed;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    compilationStarted_.run();
    parent.compileFailedFX("The " + targetName_ + " target is not part of this build");
    return null;
  }

  @Override
  public void generateCurrentFX(CompilePaneParentI parent) {
  }

  @Override
  public void spawnCurrentFX() {
  }

  @Override
  public void exportAllCurrentFX() {
  }

  @Override
  public void spawnInfoFX(String text) {
    spawnTextCopy_.accept("Console", text);
  }

  @Override
  public void buildClosedFX() {
    buildClosed_.run();
  }

  @Override
  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    return RunnerPanelI.NULL_RUNNER_PANEL;
  }

  @Override
  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    return ExportPanelI.NULL_EXPORT_PANEL;
  }
}
