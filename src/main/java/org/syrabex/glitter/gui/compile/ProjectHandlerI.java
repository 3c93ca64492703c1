package org.syrabex.glitter.gui.compile;

import onion.fx.FXElement;

import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.TaskInterface;
import org.syrabex.solar.thread.ThreadPool;

/** What the compile pane asks of the kind of project it compiles (app, C64 or MPU). */
public interface ProjectHandlerI {

  /** Starts the compile as a task on the threads; the pane keeps the task to stop it. */
  public TaskInterface startCompileFX(ThreadPool threads, CompilePaneParentI parent);

  public void generateCurrentFX(CompilePaneParentI parent);

  public void spawnCurrentFX();

  public void exportAllCurrentFX();

  public void spawnInfoFX(String text);

  public void buildClosedFX();

  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent);

  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent);

  public boolean isAutoGenerateFX();

  public void setIsAutoGenerateFX(boolean autoGenerate);

  public boolean isAutoFlagFX();

  public void setIsAutoFlagFX(boolean autoFlag);
}
