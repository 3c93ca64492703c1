// Stand-in for the base library's SimpleLogger: where messages, errors and exceptions are logged.
package org.syrabex.solar.general;

public interface SimpleLogger {
  public void log(String toLog);

  /** The parts on one line, apart by spaces. */
  public default void log(Object... parts) {
    StringBuilder line = new StringBuilder();
    for (Object part : parts) {
      line.append(line.length() == 0 ? "" : " ").append(part);
    }
    log(line.toString());
  }

  public void logError(String message);

  public void logException(String message, Exception e);
}
