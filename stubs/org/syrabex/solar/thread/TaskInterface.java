// Stand-in for the base library's TaskInterface: a handle on a running task.
package org.syrabex.solar.thread;

public interface TaskInterface {
  public void stopTask();

  public boolean isFinished();
}
