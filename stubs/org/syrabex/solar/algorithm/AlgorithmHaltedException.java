// Stand-in for the base library's AlgorithmHaltedException: a task was asked to stop and stopped.
package org.syrabex.solar.algorithm;

public class AlgorithmHaltedException extends Exception {

  public AlgorithmHaltedException() {
    super("halted");
  }
}
