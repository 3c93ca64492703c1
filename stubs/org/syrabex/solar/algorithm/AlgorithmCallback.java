// Stand-in for the base library's AlgorithmCallback: how a long task learns it should stop.
package org.syrabex.solar.algorithm;

public interface AlgorithmCallback {
  /** Never asks the task to stop. */
  public static final AlgorithmCallback NULL_CALLBACK = () -> {
  };

  /** Throws when the task has been asked to stop. */
  public void queryPleaseStop() throws AlgorithmHaltedException;
}
