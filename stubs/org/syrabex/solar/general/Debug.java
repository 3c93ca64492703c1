// Stand-in for the base library's Debug: trace output to standard error.
package org.syrabex.solar.general;

import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Debug {

  private static final Set<String> REPORTED_UNFINISHED = ConcurrentHashMap.newKeySet();

  private Debug() {
  }

  /** Prints the parts on one line, arrays with their elements. */
  public static void println(Object... parts) {
    String text = Arrays.deepToString(parts);
    System.err.println(text.substring(1, text.length() - 1));
  }

  /**
   * Marks code that is not finished: says where once, and gives an exception for callers that
   * cannot go on (throw Debug.finishMeMarker()).
   */
  public static RuntimeException finishMeMarker() {
    StackTraceElement[] stack = new Throwable().getStackTrace();
    String where = stack.length > 1 ? stack[1].toString() : "unknown place";
    if (REPORTED_UNFINISHED.add(where)) {
      println("Not finished yet:", where);
    }
    return new UnsupportedOperationException("Not finished yet: " + where);
  }
}
