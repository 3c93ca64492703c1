package org.syrabex.glitter.general;

/** Where a runner reports the errors its scripts meet while running. */
public interface RuntimeErrorTracker {
  public void addRuntimeError(SimpleAppError error);
}
