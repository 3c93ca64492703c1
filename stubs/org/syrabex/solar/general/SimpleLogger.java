// Stand-in for the base library's SimpleLogger: where messages, errors and exceptions are logged.
package org.syrabex.solar.general;

public interface SimpleLogger {
  public void log(String toLog);

  public void logError(String message);

  public void logException(String message, Exception e);
}
