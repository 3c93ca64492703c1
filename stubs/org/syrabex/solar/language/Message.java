// Stand-in for the base library's Message: one error or warning, with where it was found.
package org.syrabex.solar.language;

public class Message {

  private final boolean isError_;
  private final String text_;
  private final CompileObjectMark mark_;

  public Message(boolean isError, String text, CompileObjectMark mark) {
    this.isError_ = isError;
    this.text_ = text;
    this.mark_ = mark;
  }

  public boolean isError() {
    return isError_;
  }

  public String getText() {
    return text_;
  }

  public CompileObjectMark getMark() {
    return mark_;
  }

  public String getVerboseDescription() {
    return mark_.getFileName() + " line " + mark_.getLine() + ", character " + mark_.getCharacter() + ": " + text_;
  }
}
