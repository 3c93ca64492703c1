// Stand-in for the base library's XRunnable: a task body that can be asked to stop.
package org.syrabex.solar.thread;

import org.syrabex.solar.algorithm.AlgorithmCallback;
import org.syrabex.solar.algorithm.AlgorithmHaltedException;

public interface XRunnable {
  public void run(AlgorithmCallback callback) throws AlgorithmHaltedException;
}
