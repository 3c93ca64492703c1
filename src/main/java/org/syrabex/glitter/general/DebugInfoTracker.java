package org.syrabex.glitter.general;

import org.syrabex.solar.language.CompileObjectMark;

/** Shows a run's debug marks (tracking marks, breakpoints) while it runs. */
public interface DebugInfoTracker {
  public void setupFX(CompileObjectMark[] debugMarks);
}
