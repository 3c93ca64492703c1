// Stand-in for the base library's Debug: trace output to standard error.
package org.syrabex.solar.general;

import java.util.Arrays;

public final class Debug {

  private Debug() {
  }

  /** Prints the parts on one line, arrays with their elements. */
  public static void println(Object... parts) {
    String text = Arrays.deepToString(parts);
    System.err.println(text.substring(1, text.length() - 1));
  }
}
