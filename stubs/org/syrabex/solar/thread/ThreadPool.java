// Stand-in for the base library's ThreadPool: runs tasks on daemon worker threads; a stopped task
// is halted at its next AlgorithmCallback.queryPleaseStop().
package org.syrabex.solar.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;

public class ThreadPool {

  private final ExecutorService executor_ = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "worker");
    t.setDaemon(true);
    return t;
  });

  public TaskInterface doTask(XRunnable task) {
    final boolean[] stop = {false};
    final Future<?> future = executor_.submit(() -> {
      try {
        task.run(() -> {
          if (stop[0] || Thread.currentThread().isInterrupted()) {
            throw new AlgorithmHaltedException();
          }
        });
      } catch (AlgorithmHaltedException e) {
        Debug.println("task halted");
      }
    });
    return new TaskInterface() {
      @Override
      public void stopTask() {
        stop[0] = true;
        future.cancel(true);
      }

      @Override
      public boolean isFinished() {
        return future.isDone();
      }
    };
  }
}
