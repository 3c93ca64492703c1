package org.syrabex.glitter.gui.compile;

import onion.fx.FXElement;

import org.syrabex.glitter.blueprint.mpu.BPMPUProject;
import org.syrabex.glitter.gui.compile.CompileMainPane.MPUPaneUserI;
import org.syrabex.glitter.hub.ApplicationHub;
import org.syrabex.glitter.mpu.compiled.GMPUBuild;
import org.syrabex.glitter.mpuproject.MPUGlitterProjectBundle;
import org.syrabex.glitter.mpurunner.MPUPaneRunnerBP;
import org.syrabex.glitter.project.compiling.GAppProjectCompiler.MessageOutputI;
import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.ErrorTracker;

/**
 * The compile pane's handler for an MPU project: the board's script compiled in the MPU
 * environment and generated into the MPU runner pane. An MPU project has no exporters.
 */
public class MPUProjectHandler extends StageTargetProjectHandler<MPUGlitterProjectBundle, GMPUBuild, BPMPUProject> {

  /** Given when the pane makes its exporters, before any compile ends. */
  private SimpleLogger logger_;

  public MPUProjectHandler(MPUGlitterProjectBundle project, MPUPaneUserI user, ApplicationHub hub) {
    super(project, user, "MPU", hub, GMPUBuild::compile);
  }

  @Override
  protected BPMPUProject createBlueprint(GMPUBuild build, ErrorTracker errors, MessageOutputI messages,
      AlgorithmCallback callback) {
    return build.createBlueprint();
  }

  @Override
  public ExportPanelI createExportPanel(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    logger_ = outputLogger;
    target.setAsLabel("This project has no exporters");
    return ExportPanelI.NULL_EXPORT_PANEL;
  }

  @Override
  public void exportAllCurrentFX() {
    logger_.log("An MPU project has no exporters");
  }

  @Override
  public RunnerPanelI createRunnerPane(FXElement target, SimpleLogger outputLogger, CompilePaneParentI parent) {
    final MPUPaneRunnerBP runner = new MPUPaneRunnerBP(target, () -> generateCurrentFX(parent), getHub(), outputLogger);
    return useRunner(runner, runner::startFX);
  }
}
