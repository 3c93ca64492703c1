// Stand-in for the base library's ThreadPool: runs tasks on daemon worker threads; a stopped task
// is halted at its next AlgorithmCallback.queryPleaseStop().
package org.syrabex.solar.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.syrabex.solar.algorithm.AlgorithmHaltedException;
import org.syrabex.solar.general.Debug;

public class ThreadPool {

  private final ExecutorService executor_ = Executors.newCachedThreadPool(r -> {
    Thread t = new Thread(r, "worker");
    t.setDaemon(true);
    return t;
  });

  public TaskInterface doTask(XRunnable task) {
    final AtomicBoolean stop = new AtomicBoolean();
    final AtomicReference<Thread> runner = new AtomicReference<>();
    // The task always starts, even when stopped before a worker picks it up, so that it halts
    // through its own callback and can report the halt.
    final Future<?> future = executor_.submit(() -> {
      runner.set(Thread.currentThread());
      try {
        task.run(() -> {
          if (stop.get()) {
            throw new AlgorithmHaltedException();
          }
        });
      } catch (AlgorithmHaltedException e) {
        Debug.println("task halted");
      } finally {
        runner.set(null);
        Thread.interrupted();
      }
    });
    return new TaskInterface() {
      @Override
      public void stopTask() {
        stop.set(true);
        Thread t = runner.get();
        if (t != null) {
          t.interrupt();
        }
      }

      @Override
      public boolean isFinished() {
        return future.isDone();
      }
    };
  }
}
