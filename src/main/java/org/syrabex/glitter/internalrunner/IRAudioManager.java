package org.syrabex.glitter.internalrunner;

import org.syrabex.glitter.blueprint.BPSound;

/** Plays a run's sounds. It comes with the preview runner's run. */
public class IRAudioManager {

  public IRAudioManager(BPSound[] sounds) {
  }

  public void disengage() {
  }
}
