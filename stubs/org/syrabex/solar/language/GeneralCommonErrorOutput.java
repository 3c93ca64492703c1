// Stand-in for the base library's GeneralCommonErrorOutput: the errors of one file, handed to a
// tracker.
package org.syrabex.solar.language;

public class GeneralCommonErrorOutput implements ErrorOutput {

  private final String fileName_;
  private final ErrorTracker baseErrorTracker_;

  public GeneralCommonErrorOutput(String fileName, ErrorTracker baseErrorTracker) {
    this.fileName_ = fileName;
    this.baseErrorTracker_ = baseErrorTracker;
  }

  public String getFileName() {
    return fileName_;
  }

  public ErrorTracker getBaseErrorTracker() {
    return baseErrorTracker_;
  }

  @Override
  public void addError(String text) {
    addError(0, 0, text);
  }

  public void addError(int line, int character, String text) {
    baseErrorTracker_.addMessage(new Message(true, text, new CompileObjectMark(fileName_, line, character)));
  }
}
