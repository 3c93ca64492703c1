// Stand-in for the base library's TaskScheduler: runs actions after a delay or at a fixed rate on
// one daemon thread (an emulator's frame clock, for example).
package org.syrabex.solar.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.syrabex.solar.general.Debug;

public class TaskScheduler {

  private final ScheduledExecutorService executor_ = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "scheduler");
    t.setDaemon(true);
    return t;
  });

  /** Runs the action once, delayMillis from now. */
  public TaskInterface scheduleOnce(Runnable action, long delayMillis) {
    return handle(executor_.schedule(guard(action), delayMillis, TimeUnit.MILLISECONDS));
  }

  /** Runs the action every periodMillis, the first time at once, until the task is stopped. */
  public TaskInterface scheduleRepeating(Runnable action, long periodMillis) {
    return handle(executor_.scheduleAtFixedRate(guard(action), 0, periodMillis, TimeUnit.MILLISECONDS));
  }

  /** Stops every scheduled action. */
  public void shutdown() {
    executor_.shutdownNow();
  }

  // A repeating action that throws would otherwise stop silently.
  private static Runnable guard(Runnable action) {
    return () -> {
      try {
        action.run();
      } catch (RuntimeException e) {
        Debug.println("scheduled action failed:", e);
        throw e;
      }
    };
  }

  private static TaskInterface handle(ScheduledFuture<?> future) {
    return new TaskInterface() {
      @Override
      public void stopTask() {
        future.cancel(false);
      }

      @Override
      public boolean isFinished() {
        return future.isDone();
      }
    };
  }
}
