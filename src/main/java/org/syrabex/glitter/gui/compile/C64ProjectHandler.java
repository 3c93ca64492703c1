package org.syrabex.glitter.gui.compile;

import onion.fx.FXElement;

import org.syrabex.glitter.c64project.C64GlitterProjectBundle;
import org.syrabex.glitter.gui.compile.CompileMainPane.C64PaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/**
 * The compile pane's handler for a C64 project. The C64 target's compiler and runner are
 * not part of this build yet, so a compile reports that and ends.
 */
public class C64ProjectHandler extends AbstractProjectHandler {

  private final C64GlitterProjectBundle project_;
  private final C64PaneUserI user_;

  public C64ProjectHandler(C64GlitterProjectBundle project, C64PaneUserI user, ApplicationHub hub) {
    this.project_ = project;
    this.user_ = user;
  }

  @Override
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent) {
    user_.compilationStarted(project_);
    parent.compileFailedFX("The C64 target is not part of this build");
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
