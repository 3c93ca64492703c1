package org.syrabex.glitter.blueprint.mpu;

import org.syrabex.solar.language.CompileObjectMark;

/**
 * The blueprint of an MPU build, as far as the MPU runner shows it: the board program's messages
 * and the places the build noticed (broadcasts) for the debug marks.
 */
public class BPMPUProject {
  private final int numberOfMessages_;
  private final CompileObjectMark[] debugMarks_;

  public BPMPUProject(int numberOfMessages, CompileObjectMark[] debugMarks) {
    numberOfMessages_ = numberOfMessages;
    debugMarks_ = debugMarks;
  }

  public int getNumberOfMessages() {
    return numberOfMessages_;
  }

  public CompileObjectMark[] getAllDebugMarks() {
    return debugMarks_.clone();
  }
}
