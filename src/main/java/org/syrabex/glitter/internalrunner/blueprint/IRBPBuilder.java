package org.syrabex.glitter.internalrunner.blueprint;

import org.syrabex.glitter.blueprint.BPProject;
import org.syrabex.glitter.internalrunner.IRAudioManager;
import org.syrabex.glitter.internalrunner.IRNetworkControl;
import org.syrabex.glitter.internalrunner.RunnerStage;
import org.syrabex.glitter.internalrunner.StageRunnerImpl;
import org.syrabex.glitter.internalrunner.StageRunnerThreadCallback;
import org.syrabex.solar.general.SimpleLogger;

/** Builds the running objects of a blueprint. It comes with the preview runner's run. */
public class IRBPBuilder {

  public IRBPBuilder(RunnerStage stage, BPProject project, int maxThreadEstimate, boolean useLatestEngine,
      IRNetworkControl netControl, IRAudioManager audioManager) {
  }

  public StageRunnerImpl buildFromFX(BPProject project, SimpleLogger debugLogger, StageRunnerThreadCallback callback) {
    throw new UnsupportedOperationException("The preview runner is not part of this build yet");
  }
}
