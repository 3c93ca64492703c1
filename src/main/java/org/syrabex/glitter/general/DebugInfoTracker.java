package org.syrabex.glitter.general;

import org.syrabex.solar.language.CompileObjectMark;

/** Shows a run's debug marks (tracking marks, breakpoints) while it runs. */
public interface DebugInfoTracker {
  public void setupFX(CompileObjectMark[] debugMarks);

  /** Safe off the FX thread: the value a tracking mark, by its index among the marks, last had. */
  public void showTrackedValue(int markIndex, String value);
}
