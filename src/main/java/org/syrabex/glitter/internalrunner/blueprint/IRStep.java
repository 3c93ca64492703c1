package org.syrabex.glitter.internalrunner.blueprint;

/** One command of a running script. Steps keep no state of their own: a run's state is in its process. */
public interface IRStep {
  /** Runs the command; false when the script yields until the next frame. */
  public boolean run(IRProcess process);
}
