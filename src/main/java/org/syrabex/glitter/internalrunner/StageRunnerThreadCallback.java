package org.syrabex.glitter.internalrunner;

import org.syrabex.solar.language.CompileObjectMark;

/** How running code asks the runner thread to pause or break. */
public interface StageRunnerThreadCallback {
  public void codeRegistersPause(CompileObjectMark parseMark);

  public void codeRegistersBreakpoint(CompileObjectMark parseMark);
}
