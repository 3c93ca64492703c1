package org.syrabex.glitter.general;

import org.syrabex.solar.language.CompileObjectMark;

/** An error or warning of a compile, import or run, with where it was found. */
public class SimpleAppError {

  private final boolean isError_;
  private final String message_;
  private final CompileObjectMark mark_;

  public SimpleAppError(boolean isError, String message, CompileObjectMark mark) {
    this.isError_ = isError;
    this.message_ = message;
    this.mark_ = mark;
  }

  public boolean isError() {
    return isError_;
  }

  public String getMessage() {
    return message_;
  }

  public CompileObjectMark getMark() {
    return mark_;
  }
}
