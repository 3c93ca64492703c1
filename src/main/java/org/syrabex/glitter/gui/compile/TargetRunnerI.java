package org.syrabex.glitter.gui.compile;

import org.syrabex.glitter.general.DebugInfoTracker;
import org.syrabex.glitter.general.RuntimeErrorTracker;
import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.language.CompileObjectMark;

/** How a C64 or MPU runner pane is started with a blueprint: its startFX. */
public interface TargetRunnerI<P> {
  public void startFX(P newBuild, SimpleLogger outputLogger, RuntimeErrorTracker errorLog, DebugInfoTracker debugTracker,
      boolean autoGreenFlag);

  /** Starts the runner with runtime errors and debug marks going to the log. */
  public static <P> void startLoggedFX(TargetRunnerI<P> runner, P blueprint, SimpleLogger log,
      RuntimeErrorTracker errorLog, boolean autoGreenFlag) {
    runner.startFX(blueprint, log, errorLog, marks -> {
      for (CompileObjectMark mark : marks) {
        log.log("Debug mark at " + mark.toSimpleString());
      }
    }, autoGreenFlag);
  }
}
