// Stand-in for the base library's SpecificCommonErrorOutput: the errors found at one line and
// character of a file, handed to that file's output.
package org.syrabex.solar.language;

public class SpecificCommonErrorOutput implements ErrorOutput {

  private final GeneralCommonErrorOutput base_;
  private final int line_;
  private final int character_;

  public SpecificCommonErrorOutput(GeneralCommonErrorOutput base, int line, int character) {
    this.base_ = base;
    this.line_ = line;
    this.character_ = character;
  }

  @Override
  public CompileObjectMark createParseMark() {
    return new CompileObjectMark(base_.getFileName(), line_, character_);
  }

  @Override
  public ErrorTextFormer getErrorFormer() {
    return base_.getErrorFormer();
  }

  @Override
  public void addError(String text) {
    base_.addError(line_, character_, text);
  }
}
