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

  /** The file as a whole: line 0, character 0. */
  @Override
  public CompileObjectMark createParseMark() {
    return new CompileObjectMark(fileName_, 0, 0);
  }

  @Override
  public void addError(String text) {
    addError(0, 0, text);
  }

  public void addError(int line, int character, String text) {
    baseErrorTracker_.addMessage(getErrorFormer().formError(text, new CompileObjectMark(fileName_, line, character)));
  }
}
