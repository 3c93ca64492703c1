package org.syrabex.glitter.internalrunner;

import org.syrabex.solar.general.SimpleLogger;
import org.syrabex.solar.thread.ThreadPool;

/** A run's network play (host, connect, net variables). It comes with network play. */
public class IRNetworkControl {

  public IRNetworkControl(ThreadPool threads, int numberOfNetVariables, int numberOfMessages, SimpleLogger outputLogger) {
  }

  public void closeNet() {
  }
}
