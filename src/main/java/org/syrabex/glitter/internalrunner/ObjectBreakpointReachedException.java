package org.syrabex.glitter.internalrunner;

/** A script reached a breakpoint during a timestep. */
public class ObjectBreakpointReachedException extends Exception {
}
