// Stand-in for the base library's ErrorOutput: reports errors found at one place of one file.
package org.syrabex.solar.language;

public interface ErrorOutput {
  public void addError(String text);
}
