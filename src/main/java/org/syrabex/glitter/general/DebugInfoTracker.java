package org.syrabex.glitter.general;

import org.syrabex.solar.language.CompileObjectMark;

/** Shows a run's debug marks (tracking marks, breakpoints) while it runs. */
public interface DebugInfoTracker {
  public void setupFX(CompileObjectMark[] debugMarks);

  /**
   * Safe off the FX thread: the value a tracking mark, by its index among the marks, last had. A
   * tracker that shows only the marks ignores it.
   */
  public default void showTrackedValue(int markIndex, String value) {
  }
}
