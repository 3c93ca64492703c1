// Stand-in for the base library's pretty printer: builds text in a buffer.
package org.syrabex.solar.pretty;

public class SimpleStringBufferBasedPrettyPrinter {

  private final StringBuilder buffer_ = new StringBuilder();

  public SimpleStringBufferBasedPrettyPrinter print(Object o) {
    buffer_.append(o);
    return this;
  }

  public SimpleStringBufferBasedPrettyPrinter println(Object o) {
    print(o);
    buffer_.append('\n');
    return this;
  }

  public void reset() {
    buffer_.setLength(0);
  }

  @Override
  public String toString() {
    return buffer_.toString();
  }
}
