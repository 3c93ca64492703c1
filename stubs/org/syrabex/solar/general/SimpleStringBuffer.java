// Stand-in for the base library's SimpleStringBuffer: a text buffer that can be cleared and reused.
package org.syrabex.solar.general;

public class SimpleStringBuffer {

  private final StringBuilder text_ = new StringBuilder();

  public SimpleStringBuffer append(String text) {
    text_.append(text);
    return this;
  }

  public SimpleStringBuffer append(char c) {
    text_.append(c);
    return this;
  }

  public int length() {
    return text_.length();
  }

  public void clear() {
    text_.setLength(0);
  }

  @Override
  public String toString() {
    return text_.toString();
  }
}
