// Stand-in for the base library's FailedException: an operation failed, with a readable reason.
package org.syrabex.solar.exceptions;

public class FailedException extends Exception {

  public FailedException(String message) {
    super(message);
  }

  public FailedException(String message, Throwable cause) {
    super(message, cause);
  }
}
