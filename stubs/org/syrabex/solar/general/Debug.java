// Stand-in for the base library's Debug: trace output to standard error.
package org.syrabex.solar.general;

public final class Debug {

  private Debug() {
  }

  public static void println(Object o) {
    System.err.println(o);
  }
}
