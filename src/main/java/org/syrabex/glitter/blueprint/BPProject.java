package org.syrabex.glitter.blueprint;

import org.syrabex.solar.language.CompileObjectMark;

/** The blueprint of an app build: what the preview runner plays. */
public interface BPProject {
  public int getFramesPerSecond();

  public CompileObjectMark[] getAllDebugMarks();

  public int getNumberOfBaseSprites();

  public int getWindowWidth();

  public int getWindowHeight();

  public int getNumberOfMessages();

  public int getNumberOfNetVariables();

  public BPSound[] getAllSounds();

  public int getMaxThreadEstimate();
}
