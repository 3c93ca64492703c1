package org.syrabex.glitter.internalrunner.analytics;

import org.syrabex.solar.pretty.SimpleStringBufferBasedPrettyPrinter;

/** The state of one running object, written out when a breakpoint is reached. */
public interface ObjectInfoI {
  public void appendTextInfo(SimpleStringBufferBasedPrettyPrinter target);
}
