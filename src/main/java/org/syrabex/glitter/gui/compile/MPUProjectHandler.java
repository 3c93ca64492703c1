package org.syrabex.glitter.gui.compile;

import onion.fx.FXElement;

import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.gui.compile.CompileMainPane.MPUPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/**
 * The compile pane's handler for a MPU project. The MPU target's compiler and runner are
 * not part of this build yet, so a compile reports that and ends.
 */
public class MPUProjectHandler extends AbstractProjectHandler {

  private final MPUGlitterProjectBundle project_;
  private final MPUPaneUserI user_;

  public MPUProjectHandler(MPUGlitterProjectBundle project, MPUPaneUserI user, ApplicationHub hub) {
    this.project_ = project;
    this.user_ = user;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    user_.compilationStarted(project_);
    parent.compileFailedFX("The MPU target is not part of this build");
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
    user_.requestSpawnTextCopyFX("Console", text);
  }

  @Override
  public void buildClosedFX() {
    user_.buildClosedFX();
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
