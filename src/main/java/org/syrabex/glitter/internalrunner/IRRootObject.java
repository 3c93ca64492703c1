package org.syrabex.glitter.internalrunner;

/** The root of a run: it hears the flag and stop, and advances every script one frame at a time. */
public interface IRRootObject {
  public void receiveGreenFlag();

  public void receiveStopAll();

  public void primaryTimestep() throws ObjectBreakpointReachedException;
}
