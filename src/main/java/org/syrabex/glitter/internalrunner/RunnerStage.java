package org.syrabex.glitter.internalrunner;

import onion.fx.FXElement;

import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.solar.general.SimpleLogger;

/** The stage a run draws on. Drawing comes with the preview runner's run. */
public class RunnerStage {

  private final FXElement access_;

  public RunnerStage(FXElement access, int numberOfBaseSprites, int width, int height, SimpleLogger outputLogger,
      RuntimeErrorTracker errorLog, SayAskBox speechArea, DebugInfoTracker debugTracker) {
    this.access_ = access;
  }

  public void delatedRequestFocus(int delayMillis) {
    access_.requestFocusFX();
  }

  public void showDebugFX() {
  }
}
